/*
 * Static helpers shared by the editor screens: an output size taken from the free heap, dismissing
 * the one static progress dialog, and centring a sticker in its container by building a matrix and
 * handing it to the sticker. progressDialog is a single static slot, and hideProgress always
 * empties it.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateMatrix;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

/**
 * Small helpers of the editor: output size, the progress dialog, sticker placement.
 */
public class CollageUtils {

    /** The progress dialog held while a long job runs; null when none is held. */
    static ProgressDialog progressDialog;

    /**
     * The longest side, in pixels, of a square ARGB image that fits in a quarter of the heap still
     * free, capped at max. Example: 64 MB free allows 2048 (2048 * 2048 * 4 bytes = 16 MB).
     */
    public static float getMaxSide(Context context, float max) {
        Runtime runtime = Runtime.getRuntime();
        // Free heap is the most the runtime allows minus what is in use now, so it counts memory
        // the runtime has not yet claimed.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // Divides by 4 to take a quarter and again by 4 bytes per pixel, then takes the square
        // root.
        float side = (float) Math.sqrt(free / 4.0 / 4.0);
        return Math.min(max, side);
    }

    /** Dismisses the held progress dialog if it shows, and lets it go. */
    public static void hideProgress(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The slot is cleared even when the dialog is not showing, so a finished dialog is never
        // held.
        progressDialog = null;
    }

    /**
     * Places the sticker's content with its centre on the container's centre, scaled down to fit
     * when it is larger. A container not yet laid out leaves the matrix as it is (the sticker then
     * centres itself when first laid out).
     */
    public static void centerSticker(StickerView stickerView, FrameLayout container) {
        Bitmap bitmap = stickerView.originalBitmap;
        float cw = container.getWidth(), ch = container.getHeight();
        if (bitmap == null || cw <= 0 || ch <= 0) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Never scales up: a 1000 x 500 bitmap in a 500 x 500 container gets 0.5.
        float scale = Math.min(1f, Math.min(cw / w, ch / h));
        DecorateMatrix matrix = new DecorateMatrix();
        // Moves the bitmap centre to the origin, scales it there, then moves it to the container
        // centre.
        matrix.setTranslate(-stickerView.getStickerData().left - w / 2, -stickerView.getStickerData().top - h / 2);
        matrix.postScale(scale, scale);
        matrix.postTranslate(cw / 2, ch / 2);
        stickerView.setMatrix(matrix);
    }
}
