/*
 * Blurs by reading pixels into an int array and box-blurring the rows while writing them
 * transposed, twice in each direction, which weights neighbours as a tent rather than a flat box.
 * applyEffect reuses its two buffers across calls until release drops them; the static blur
 * allocates fresh ones on every call.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Blurs backgrounds in plain Java (a box blur run twice in each direction, alpha included) and
 * keeps its pixel buffers between calls.
 */
public class EffectProcessor {
    private static final int MAX_RADIUS = 25;
    private int lastRadius;
    private int[] pixels;
    private int[] work;

    /** A new bitmap of the source's size blurred with radius (clamped to 0..25; 0 a plain copy). */
    public Bitmap applyEffect(Context context, Bitmap src, int radius) {
        // A radius of 40 becomes 25, and -3 becomes 0.
        lastRadius = Math.max(0, Math.min(MAX_RADIUS, radius));
        if (lastRadius == 0) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        int size = src.getWidth() * src.getHeight();
        // Buffers only grow: a smaller image after a larger one reuses the longer arrays, and
        // getPixels fills only their first w * h entries.
        if (pixels == null || pixels.length < size) {
            pixels = new int[size];
            work = new int[size];
        }
        return blur(src, lastRadius, pixels, work);
    }

    /** The radius last applied. */
    public int getRadius() {
        return lastRadius;
    }

    /** Frees the pixel buffers. */
    public void release() {
        pixels = null;
        work = null;
    }

    /** A same-size blurred copy of src. */
    public static Bitmap blur(Bitmap src, int radius) {
        int size = src.getWidth() * src.getHeight();
        return blur(src, radius, new int[size], new int[size]);
    }

    /** A cropped copy of src; the source is recycled when recycleSource is set. */
    public static Bitmap cropBitmapCompat(Bitmap src, int x, int y, int width, int height, boolean recycleSource) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, new Rect(x, y, x + width, y + height), new Rect(0, 0, width, height), null);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }

    private static Bitmap blur(Bitmap src, int radius, int[] pixels, int[] work) {
        int w = src.getWidth(), h = src.getHeight();
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            // Rows, then columns, on each pass: the first call turns w x h into h x w and the
            // second turns it back, so pixels holds the upright result after each pass.
            for (int pass = 0; pass < 2; pass++) {
                blurRowsTransposed(pixels, work, w, h, radius);
                blurRowsTransposed(work, pixels, h, w, radius);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Box-blurs each row of in (w x h) with a window of 2 * r + 1, edges repeated, and writes the
     * result transposed into out (h x w), so two calls blur both directions.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // The first window centres on x 0, with indices below 0 clamped to 0: for r 2 it
                // sums in[0] three times plus in[1] and in[2].
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Integer division truncates, so each pass can lower a channel by up to one step.
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                // Slides the window one step: the pixel at x + r + 1 enters and the one at x - r
                // leaves, both clamped to the row, so each output costs the same whatever r is.
                int pin = in[row + Math.min(w - 1, x + r + 1)];
                int pout = in[row + Math.max(0, x - r)];
                a += (pin >>> 24) - (pout >>> 24);
                red += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                green += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                blue += (pin & 0xff) - (pout & 0xff);
            }
        }
    }
}
