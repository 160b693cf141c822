/*
 * Draws the sticker's bitmap through its on-screen matrix and turns touches into DST_OUT strokes
 * in bitmap coordinates. A stroke in progress exists only in onDraw's layer. On finger-up it is
 * burned into erasedBitmap and added to the undo list, and the redo list is emptied. Undo rebuilds
 * erasedBitmap from baseBitmap by replaying the remaining strokes, while redo draws the popped
 * stroke again. Each history change reports the state of both lists to the listener.
 */
package com.bramerel.collage.musically.grid.stickerlibrary.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size view that shows a sticker's image where the sticker stands and erases it to
 * transparent along the finger. Strokes are kept in bitmap space, so undo and redo replay them
 * on the untouched image.
 */
public class EraserView extends View {

    public interface EraserHistoryListener {
        void onUndoAvailable();

        void onUndoEmpty();

        void onRedoAvailable();

        void onRedoEmpty();
    }

    private final Bitmap baseBitmap;
    private final Bitmap erasedBitmap;
    private final Canvas erasedCanvas;
    private final Matrix drawMatrix = new Matrix();
    /**
     * Maps screen touch points back to bitmap pixels; it is computed once in the constructor, so
     * later moves of the sticker are not reflected.
     */
    private final Matrix inverse = new Matrix();
    private final int bitmapAlpha;
    private final Paint layerPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** A stroke in bitmap space with the paint it was made with. */
    private static class Stroke {
        final Path path = new Path();
        /**
         * Each stroke keeps the paint it was made with, so later width or blur changes affect only
         * new strokes and undo replays look exactly as first drawn.
         */
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke current;

    /** Screen pixels. */
    private float strokeWidth = 40;
    private float blurRadius;
    private EraserHistoryListener historyListener;

    /** Reads the sticker's image, placement and alpha as they are now. */
    public EraserView(Context context, StickerView sticker) {
        super(context);
        StickerData data = sticker.getStickerData();
        drawMatrix.set(data.getMatrix());
        // preTranslate offsets bitmap points by the sticker's left/top before its matrix applies,
        // so bitmap pixel (0,0) lands where the sticker's content starts on screen.
        drawMatrix.preTranslate(data.left, data.top);
        drawMatrix.invert(inverse);
        bitmapAlpha = sticker.getBitmapAlpha();
        layerPaint.setAlpha(bitmapAlpha);
        baseBitmap = sticker.getSavedStickerBitmap();
        // A mutable ARGB_8888 copy gives an alpha channel to erase into and leaves baseBitmap
        // unchanged as the clean source that undo rebuilds from.
        erasedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        erasedCanvas = new Canvas(erasedBitmap);
    }

    public void setUndoRedoStageChangeListener(EraserHistoryListener listener) {
        historyListener = listener;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Softness of the stroke's edge in screen pixels, 0 for a hard edge. */
    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    /** The erased image, the sticker's size. */
    public Bitmap getSourceBitmap() {
        return erasedBitmap;
    }

    /** The sticker's alpha when the eraser opened. */
    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A layer lets the running stroke erase without touching the bitmap until the finger lifts.
        int count = canvas.saveLayer(null, layerPaint);
        canvas.concat(drawMatrix);
        canvas.drawBitmap(erasedBitmap, 0, 0, bitmapPaint);
        if (current != null) {
            // Inside the layer the DST_OUT path clears only the layer's own pixels, so the live
            // stroke shows as erased without cutting through what was drawn beneath this view.
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newStrokePaint());
                current.path.moveTo(p[0], p[1]);
                // A tiny extra segment makes a tap with no movement still leave a round-capped dot
                // instead of an empty path.
                current.path.lineTo(p[0] + 0.01f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    erasedCanvas.drawPath(current.path, current.paint);
                    strokes.add(current);
                    // A new stroke empties the redo list, because redo only replays on top of the
                    // latest state.
                    redoStrokes.clear();
                    current = null;
                    notifyHistory();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** Width and softness are taken to bitmap space through the sticker's scale. */
    private Paint newStrokePaint() {
        // mapRadius(1) on the inverse gives bitmap pixels per screen pixel; e.g. a sticker shown
        // at twice its bitmap size gives 0.5, so a 40 px stroke is drawn 20 bitmap px wide and
        // still looks 40 px on screen.
        float scale = inverse.mapRadius(1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth * scale);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius * scale, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        // DST_OUT cannot be reversed, so undo clears the bitmap, copies baseBitmap back and
        // replays every remaining stroke in order; the cost grows with the number of strokes.
        erasedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        erasedCanvas.drawBitmap(baseBitmap, 0, 0, null);
        for (Stroke stroke : strokes) {
            erasedCanvas.drawPath(stroke.path, stroke.paint);
        }
        notifyHistory();
        invalidate();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) return;
        Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
        // The popped stroke is the last one undone, so drawing it onto the current bitmap gives
        // the same result as a full replay.
        erasedCanvas.drawPath(stroke.path, stroke.paint);
        strokes.add(stroke);
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (historyListener == null) return;
        if (strokes.isEmpty()) historyListener.onUndoEmpty(); else historyListener.onUndoAvailable();
        if (redoStrokes.isEmpty()) historyListener.onRedoEmpty(); else historyListener.onRedoAvailable();
    }
}
