/*
 * Keeps a photo-sized mask that touch strokes paint, and combines it with the photo on every draw.
 * Touches are mapped through the inverse of the view matrix into bitmap pixels. Each one builds a
 * Stroke while the finger is down; on lift the stroke is drawn into the mask and pushed onto a
 * bounded undo list. drawResult serves two callers: the screen, after the view matrix and optional
 * overlay, and getOriginalBitmap, at the bitmap's own size. Undo rebuilds the mask from baseMask
 * plus the remaining strokes in order, and release recycles the bitmaps.
 */
package app.blur;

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
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bramerel.collage.musically.grid.squareartlibrary.EffectProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo with a mask that finger strokes paint. In blur mode the masked area shows a blurred copy
 * of the photo; otherwise it is cut out to transparency, showing the overlay (if any) beneath.
 */
public class BlurView extends View {

    /** Told whether there is a stroke to undo. */
    public interface OnUndoStateListener {
        void onUndoStateChanged(boolean canUndo);
    }

    /**
     * Undo depth: the eleventh committed stroke pushes the oldest into baseMask, where it can no
     * longer be undone.
     */
    private static final int MAX_UNDO = 10;

    private final Bitmap source;
    private final Bitmap overlay;
    private final boolean blurMode;
    /**
     * Stays null in cut mode, since setBlurBitmap returns before making it; drawResult reads it
     * only in blur mode.
     */
    private Bitmap blurred;
    /**
     * Starts at 0, below the lowest radius of 1, so in blur mode the constructor's first
     * setBlurBitmap call always builds the blurred copy.
     */
    private int blurRadius;
    /**
     * Same size as the photo; only its alpha matters, because resultPaint's SRC_IN or SRC_OUT
     * blend reads the destination alpha.
     */
    private final Bitmap mask;
    /** Strokes that fell off the undo history, drawn once and kept. */
    private Bitmap baseMask;
    /**
     * Committed strokes on top of baseMask, oldest first, never more than MAX_UNDO.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke under the finger, drawn live by drawResult but not yet in the mask; null between
     * touches.
     */
    private Stroke current;

    /**
     * Maps bitmap to view coordinates; placePicture resets it, while pinches and pans post changes
     * on top.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Refreshed on each painting touch before createStrokePaint reads it.
     */
    private final Matrix inverse = new Matrix();
    private float scale = 1f, dx, dy;
    private final ScaleGestureDetector scaleDetector;
    private boolean stateZoom, panning;
    private float lastX, lastY;

    private final Paint resultPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float strokeWidth = 50;
    private int hardness = 50;
    private boolean restore;
    private int mode = 1;
    private OnUndoStateListener undoStateListener;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /** Blur mode: the masked area shows the photo blurred. */
    public BlurView(Context context, Bitmap bitmap, boolean blur) {
        this(context, bitmap, null, blur);
    }

    /** Cut mode: the masked area becomes transparent, showing the overlay (may be null). */
    public BlurView(Context context, Bitmap bitmap, Bitmap overlay) {
        this(context, bitmap, overlay, false);
    }

    private BlurView(Context context, Bitmap bitmap, Bitmap overlay, boolean blur) {
        super(context);
        source = bitmap;
        this.overlay = overlay;
        blurMode = blur;
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // SRC_IN keeps the drawn bitmap only where the mask layer is opaque, so the blur covers
        // the strokes; SRC_OUT keeps it only where the layer is transparent, so painted areas
        // become holes.
        resultPaint.setXfermode(new PorterDuffXfermode(blur ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.SRC_OUT));
        // The blur bar starts at 10.
        setBlurBitmap(10);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Scales about the fingers' focus, so the point between them stays put.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /** Blur strength from the bar's 0..100 (radius 1..25); the cut mode has no blurred copy. */
    public void setBlurBitmap(int amount) {
        // Example: the bar's 10 gives 10 / 4 = 2; 0 to 7 give the floor of 1, and 100 gives 25.
        int radius = Math.max(1, Math.min(25, amount / 4));
        // Returning on an unchanged radius skips a full-image blur while the bar moves within one
        // step of four.
        if (!blurMode || radius == blurRadius) return;
        blurRadius = radius;
        // The old copy is recycled before the new one is made, so at most one blurred copy is
        // held.
        if (blurred != null) blurred.recycle();
        blurred = EffectProcessor.blur(source, radius);
        invalidate();
    }

    /** Stroke width in screen pixels. */
    public void setStrokeWidth(int width) {
        // Floor of 5 screen pixels; createStrokePaint converts it to bitmap pixels for each
        // stroke.
        strokeWidth = Math.max(5, width);
    }

    /** Soft edge from the hardness bar (0..100): 100 is hard, 0 blurs half the stroke width. */
    public void setBlurRadius(int hardness) {
        this.hardness = hardness;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /** When on, one finger pans and two fingers zoom the picture instead of painting. */
    public void setStateZoom(boolean zoom) {
        stateZoom = zoom;
    }

    public int getMode() {
        return mode;
    }

    /** 1 shows the result, 2 the photo without it. */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        placePicture();
    }

    /** Horizontal padding. */
    public void setHorizontalPadding(float dx) {
        this.dx = dx;
        placePicture();
    }

    /** Vertical padding. */
    public void setVerticalPadding(float dy) {
        this.dy = dy;
        placePicture();
    }

    private void placePicture() {
        // Rebuilds the matrix from scale and padding alone, discarding any pinch zoom or pan made
        // since.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    public void setOnUndoStateListener(OnUndoStateListener listener) {
        undoStateListener = listener;
        // Reports the current state at once, so a newly attached listener starts in step.
        notifyUndoState();
    }

    public View.OnClickListener getOnUndoClick() {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only strokes still in the list can be undone; those folded into baseMask stay.
                if (strokes.isEmpty()) return;
                strokes.remove(strokes.size() - 1);
                // The mask is rebuilt rather than patched because restore strokes erase pixels
                // that the mask itself cannot give back; replay order matters for the same reason.
                mask.eraseColor(Color.TRANSPARENT);
                Canvas c = new Canvas(mask);
                if (baseMask != null) c.drawBitmap(baseMask, 0, 0, null);
                for (Stroke s : strokes) c.drawPath(s.path, s.paint);
                notifyUndoState();
                invalidate();
            }
        };
    }

    /** The result at the bitmap's own size: blur composited, or the transparent cut-out. */
    public Bitmap getOriginalBitmap() {
        // No overlay and no view matrix are applied here, so the cut area stays transparent and
        // the output matches the photo pixel for pixel.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        drawResult(new Canvas(out));
        return out;
    }

    /** The stroke mask, in the bitmap's coordinates. */
    public Bitmap getMaskBitmap() {
        // The live mask, not a snapshot: later strokes and undo change it, and release recycles
        // it.
        return mask;
    }

    public void release() {
        if (blurred != null) blurred.recycle();
        if (baseMask != null) baseMask.recycle();
        mask.recycle();
        strokes.clear();
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        // Any mode other than 1 shows the untouched photo.
        if (mode != 1) {
            canvas.drawBitmap(source, 0, 0, null);
            return;
        }
        if (overlay != null) canvas.drawBitmap(overlay, 0, 0, null);
        drawResult(canvas);
    }

    /** Photo and mask (plus the stroke in progress) composited in bitmap coordinates. */
    private void drawResult(Canvas c) {
        // Blur mode paints the photo first so the masked blur lands on it; in cut mode only what
        // onDraw drew lies beneath.
        if (blurMode) c.drawBitmap(source, 0, 0, null);
        // The offscreen layer confines the mask to resultPaint's blend, so the mask itself never
        // shows.
        int save = c.saveLayer(0, 0, source.getWidth(), source.getHeight(), null);
        c.drawBitmap(mask, 0, 0, null);
        // A restore stroke's DST_OUT clears the layer's mask here too, so erasing shows while the
        // finger moves.
        if (current != null) c.drawPath(current.path, current.paint);
        c.drawBitmap(blurMode ? blurred : source, 0, 0, resultPaint);
        c.restoreToCount(save);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (stateZoom) {
            // The pinch detector sees every event; one-finger moves pan below.
            scaleDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (panning && action == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                invalidate();
            }
            // Set after the move is applied, so the first event of a gesture only records lastX
            // and lastY, and two-finger moves only scale.
            panning = event.getPointerCount() == 1 && action != MotionEvent.ACTION_UP;
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        // Screen point to bitmap pixels: with scale 2 and padding (100, 0), a touch at (300, 50)
        // lands at (100, 25).
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Width, softness and erase or restore are fixed when the stroke starts; setting
                // changes affect the next stroke.
                current = new Stroke(createStrokePaint());
                current.path.moveTo(p[0], p[1]);
                // The zero-length segment lets a tap without movement paint a round dot.
                current.path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel commits like a lift, so a stroke cut short still counts.
                if (current != null) commit(current);
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** Width and soft edge in bitmap pixels, so the brush keeps its size on screen. */
    private Paint createStrokePaint() {
        // Example: at twice the zoom a width of 50 becomes 25 bitmap pixels, and hardness 50 gives
        // a soft edge of 25 * 50 / 200 = 6.25.
        float width = inverse.mapRadius(strokeWidth);
        float radius = width * (100 - hardness) / 200f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        // Hardness 100 gives radius 0, and then no mask filter is set.
        if (radius > 0) paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        // DST_OUT removes mask alpha along the stroke, taking back earlier painting.
        if (restore) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return paint;
    }

    private void commit(Stroke stroke) {
        // Drawing into the mask once on commit keeps each frame from replaying the whole history.
        new Canvas(mask).drawPath(stroke.path, stroke.paint);
        strokes.add(stroke);
        // On overflow the oldest stroke moves into baseMask, created on first need; the mask
        // already holds it, so only undo's rebuild reads baseMask.
        if (strokes.size() > MAX_UNDO) {
            if (baseMask == null) {
                baseMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Stroke oldest = strokes.remove(0);
            new Canvas(baseMask).drawPath(oldest.path, oldest.paint);
        }
        notifyUndoState();
    }

    private void notifyUndoState() {
        if (undoStateListener != null) undoStateListener.onUndoStateChanged(!strokes.isEmpty());
    }
}
