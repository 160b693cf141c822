/*
 * Draws one sticker through DecorateView's hooks while keeping an effect chain: each setter stores
 * its parameters and clears savedBitmap, and the next draw rebuilds it once as colour or original,
 * then box blur, then motion blur, then focal zoom. Each stage is a new bitmap of the same size.
 * The content size always comes from originalBitmap. Edit mode is a flag, and the listener hears
 * about it only when it flips.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectProcessor;

/**
 * A placed sticker. The drawn image is originalBitmap (or the coloured bitmap when one is set)
 * with the blur, motion blur and focal zoom applied; stickerPaint carries its opacity. A tap on
 * the selected sticker enters edit mode, deselecting (or removing) it leaves edit mode.
 */
public class StickerView extends DecorateView {

    public interface StickerViewEditModeListener {
        void onEnterEditMode(StickerView v);

        void onExitEditMode(StickerView v);
    }

    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Bitmap originalBitmap;

    private final StickerData data;
    private StickerViewEditModeListener editModeListener;
    private boolean editMode;

    private Bitmap colorBitmap;
    private int colorIndex;
    private int blurRadius;
    private float motionDistance, motionAngle;
    private int focalHorizontal, focalVertical;
    /** The image with its effects; null when it must be rebuilt. */
    private Bitmap savedBitmap;

    /**
     * data null starts a new StickerData. resId (-1 for none) and path (null for none) name where
     * the bitmap came from; the view itself needs only the bitmap.
     */
    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap remove, Bitmap scale,
                       int resId, String path) {
        super(context);
        this.originalBitmap = bitmap;
        // A given StickerData is kept by reference, so the caller and this view see the same
        // placement.
        this.data = data != null ? data : new StickerData();
        setHandleBitmaps(remove, scale);
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public StickerData getData() {
        return data;
    }

    public void setStickerViewEditModeListener(StickerViewEditModeListener listener) {
        editModeListener = listener;
    }

    @Override
    protected float getContentWidth() {
        return originalBitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return originalBitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas c) {
        // Drawn at the placement's left and top with stickerPaint, whose alpha sets the opacity;
        // the effect chain runs here when the cache is empty.
        c.drawBitmap(getSavedStickerBitmap(), data.left, data.top, stickerPaint);
    }

    @Override
    protected void onTapWhileSelected() {
        // A repeated tap while already editing does not call the listener again.
        if (!editMode) {
            editMode = true;
            if (editModeListener != null) editModeListener.onEnterEditMode(this);
        }
    }

    @Override
    protected void onSelectionChanged(boolean selected) {
        // Becoming selected leaves edit mode as it is; only losing selection ends it.
        if (!selected) exitEditMode();
    }

    @Override
    protected void onRemoved() {
        exitEditMode();
    }

    private void exitEditMode() {
        if (editMode) {
            editMode = false;
            if (editModeListener != null) editModeListener.onExitEditMode(this);
        }
    }

    /** The sticker as drawn (without the paint's alpha): the base image with every effect. */
    public Bitmap getSavedStickerBitmap() {
        // Built lazily: several setter calls between draws cost a single rebuild.
        if (savedBitmap == null) {
            Bitmap result = colorBitmap != null ? colorBitmap : originalBitmap;
            if (blurRadius > 0) {
                // Each stage reads the previous stage's bitmap, so the blur comes before the
                // motion and the zoom.
                result = EffectProcessor.blur(result, blurRadius);
            }
            if (motionDistance > 0) {
                // Up to a tenth of the longer side; the angle's 0..5.0 covers 0..180 degrees.
                double length = motionDistance * Math.max(result.getWidth(), result.getHeight()) / 50.0;
                double radians = Math.toRadians(motionAngle * 36);
                // At least 2 copies and at most 24: a 400px sticker at distance 2.5 has length 20
                // and gets 22 copies, spaced just under a pixel apart.
                int copies = Math.min(24, 2 + (int) length);
                result = averageCopies(result, copies, (float) (length * Math.cos(radians)),
                        (float) (length * Math.sin(radians)), 0, 0, 0);
            }
            if (focalHorizontal != 0 || focalVertical != 0) {
                // Twelve copies scaled from 1 to 1.1 about a point given in percent of the size:
                // horizontal 50 on a 200px-wide sticker centres the zoom at x 100.
                result = averageCopies(result, 12, 0, 0, 0.1f,
                        result.getWidth() * focalHorizontal / 100f, result.getHeight() * focalVertical / 100f);
            }
            savedBitmap = result;
        }
        return savedBitmap;
    }

    /**
     * Averages n copies of src (premultiplied, so transparent pixels do not darken the result):
     * copy k, t = k / (n - 1), is shifted by (t - 0.5) * (dx, dy) and scaled by 1 + zoom * t about
     * (cx, cy). Samples are nearest-neighbour; samples outside src count as transparent.
     */
    private static Bitmap averageCopies(Bitmap src, int n, float dx, float dy, float zoom, float cx, float cy) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] sa = new int[w * h], sr = new int[w * h], sg = new int[w * h], sb = new int[w * h];
        for (int k = 0; k < n; k++) {
            // t runs from 0 to 1 across the copies; n is 2 or more at both call sites, so the
            // divisor is never 0.
            float t = k / (float) (n - 1);
            float s = 1 + zoom * t, ox = (t - 0.5f) * dx, oy = (t - 0.5f) * dy;
            for (int y = 0; y < h; y++) {
                // Maps each output pixel back to the source, undoing the shift and then the scale
                // about the centre; a whole row is skipped when it falls outside.
                int sy = Math.round((y - oy - cy) / s + cy);
                if (sy < 0 || sy >= h) continue;
                for (int x = 0; x < w; x++) {
                    int sx = Math.round((x - ox - cx) / s + cx);
                    if (sx < 0 || sx >= w) continue;
                    // Colours are summed weighted by alpha, so a half-transparent pixel adds half
                    // as much colour as an opaque one.
                    int p = in[sy * w + sx], a = p >>> 24, i = y * w + x;
                    sa[i] += a;
                    sr[i] += ((p >> 16) & 0xff) * a;
                    sg[i] += ((p >> 8) & 0xff) * a;
                    sb[i] += (p & 0xff) * a;
                }
            }
        }
        for (int i = 0; i < in.length; i++) {
            int a = sa[i];
            // Alpha is averaged over all n copies, with missed samples counted as 0, while colour
            // is divided by the summed alpha: a pixel opaque in 6 of 12 copies gets about half
            // alpha but full colour.
            in[i] = a == 0 ? 0 : (a / n) << 24 | (sr[i] / a) << 16 | (sg[i] / a) << 8 | sb[i] / a;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(in, 0, w, 0, 0, w, h);
        return out;
    }

    private void effectsChanged() {
        // Only drops the cache; the rebuild waits for the next draw.
        savedBitmap = null;
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    /** radius 0..25, 0 for none. */
    public void setBlurSticker(int radius) {
        // An unchanged radius keeps the cached bitmap.
        if (radius != blurRadius) {
            blurRadius = radius;
            effectsChanged();
        }
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    /** distance and angle 0..5.0 each; distance 0 is no motion blur. */
    public void setMotionBlur(float distance, float angle) {
        motionDistance = distance;
        motionAngle = angle;
        // Always rebuilds, even for the same values.
        effectsChanged();
    }

    public float getMotionBlurDistance() {
        return motionDistance;
    }

    public float getMotionBlurAngle() {
        return motionAngle;
    }

    /** A zoom blur about (horizontal %, vertical %) of the sticker; (0, 0) is none. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalHorizontal = horizontal;
        focalVertical = vertical;
        effectsChanged();
    }

    public int getFocalZoomHorizontal() {
        return focalHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalVertical;
    }

    /** Sets every effect at once. */
    public void updateEffects(float motionDistance, float motionAngle, int blur, int focalHorizontal, int focalVertical) {
        this.motionDistance = motionDistance;
        this.motionAngle = motionAngle;
        this.blurRadius = blur;
        this.focalHorizontal = focalHorizontal;
        this.focalVertical = focalVertical;
        effectsChanged();
    }

    /**
     * Replaces the original image, e.g. with the eraser's result, which already holds the colour
     * and effects it was made from: the colour is dropped (index 0).
     */
    public void setStickerSource(Bitmap bitmap) {
        originalBitmap = bitmap;
        colorBitmap = null;
        colorIndex = 0;
        effectsChanged();
    }

    /** The hair colour list's position: 0 is no colour. */
    public void setColorStickerIndex(int index) {
        // Only records the index; the image changes through setColorBitmap.
        colorIndex = index;
    }

    public int getColorStickerIndex() {
        return colorIndex;
    }

    /** The coloured original that the effects start from (originalBitmap itself for no colour). */
    public void setColorBitmap(Bitmap bitmap) {
        // Null makes originalBitmap the chain's base again.
        colorBitmap = bitmap;
        effectsChanged();
    }
}
