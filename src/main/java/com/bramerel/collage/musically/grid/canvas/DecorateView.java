/*
 * Turns one-finger touches into changes of the overlay's placement matrix, which lives in the
 * subclass's data and is shared with anything else that holds that data. ACTION_DOWN picks a mode
 * by hit-testing the remove handle, then the scale handle, then the content. Moves then either
 * translate the matrix or scale and turn it about the content centre, and the end of the gesture
 * reports the data to the touch-up listener. Drawing and hit-testing both map the content
 * rectangle (left, top, content width and height) through the same matrix, so the frame, the
 * handles and the touch area always agree.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A full-size child of the sticker container that draws one overlay through its data's matrix.
 * A finger inside the content drags it and selects it; while selected, the handle at the top-left
 * corner removes the view and the one at the bottom-right scales and turns the content about its
 * centre. Touches that hit none of these pass through to the views underneath.
 */
public abstract class DecorateView extends View {

    public interface TouchUpListener {
        void onTouchUp(DecorateData data);
    }

    public interface SelectedListener {
        void onSelected(DecorateView view);
    }

    /**
     * Touch state of the current gesture: NONE between gestures or after a down that hit nothing,
     * DRAG after a down on the content, SCALE after a down on the scale handle.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private Bitmap removeBitmap, scaleBitmap;
    private TouchUpListener touchUpListener;
    private SelectedListener selectedListener;
    /**
     * wasSelected keeps the selection as it stood before this gesture's down, so a first tap only
     * selects and a second tap counts as a tap while selected; moved turns true once the finger
     * goes further than touchSlop from the down point.
     */
    private boolean viewSelected, wasSelected, moved;
    private int mode = NONE;
    /**
     * downX/downY are the gesture's first point, used for the slop test; lastX/lastY are the
     * previous event's point, used for the per-move delta.
     */
    private float downX, downY, lastX, lastY;

    public DecorateView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // The frame line is 2 dp wide, so it keeps the same look on every screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public abstract DecorateData getData();

    protected abstract float getContentWidth();

    protected abstract float getContentHeight();

    /** Draws the content in content coordinates; the data's matrix is already applied. */
    protected abstract void drawContent(Canvas c);

    public void setMatrix(DecorateMatrix m) {
        // Copies the values into the data's own matrix instead of keeping m, so later changes to m
        // do not move the overlay.
        getData().getMatrix().set(m);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListener(SelectedListener listener) {
        selectedListener = listener;
    }

    protected void setHandleBitmaps(Bitmap remove, Bitmap scale) {
        removeBitmap = remove;
        scaleBitmap = scale;
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    public void setViewSelected(boolean selected) {
        // Setting the same state again does nothing, so onSelectionChanged and the listener run
        // only on a real change.
        if (viewSelected == selected) {
            return;
        }
        viewSelected = selected;
        onSelectionChanged(selected);
        if (selected && selectedListener != null) {
            selectedListener.onSelected(this);
        }
        invalidate();
    }

    protected void onSelectionChanged(boolean selected) {
    }

    /** A tap without a drag on a view that was already selected. */
    protected void onTapWhileSelected() {
    }

    /** Called just before the remove handle takes the view out of its parent. */
    protected void onRemoved() {
    }

    /** Content that has not been placed yet is centred in the parent once that has a size. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An identity matrix is taken as never placed, so content whose placement is exactly
        // identity is centred again as well.
        if (getData().getMatrix().isIdentity()) {
            centreInParent();
        }
    }

    /** Centres the content in the parent, scaled down to fit it when it is larger. */
    private void centreInParent() {
        View parent = (View) getParent();
        float cw = getContentWidth(), ch = getContentHeight();
        // Before the parent is laid out, or while the content has no size, the matrix stays
        // identity and a later size change of this view tries again.
        if (parent == null || parent.getWidth() <= 0 || parent.getHeight() <= 0 || cw <= 0 || ch <= 0) {
            return;
        }
        float pw = parent.getWidth(), ph = parent.getHeight();
        // Content never grows beyond its own size. Example: 400 x 200 content in a 200 x 400
        // parent gives min(1, min(0.5, 2)) = 0.5.
        float scale = Math.min(1f, Math.min(pw / cw, ph / ch));
        Matrix m = getData().getMatrix();
        // Moves the content centre to the origin, scales it there, then moves it to the parent
        // centre. With left = top = 0, the example's centre (200, 100) goes to (0, 0), stays there
        // when scaled, and lands on (100, 200).
        m.setTranslate(-getData().left - cw / 2, -getData().top - ch / 2);
        m.postScale(scale, scale);
        m.postTranslate(pw / 2, ph / 2);
        invalidate();
    }

    /** The content's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] mappedCorners() {
        DecorateData d = getData();
        float r = d.left + getContentWidth(), b = d.top + getContentHeight();
        // The corners run clockwise as x, y pairs, so pts[0..1] is top-left and pts[4..5] is
        // bottom-right, where the two handles sit.
        float[] pts = {d.left, d.top, r, d.top, r, b, d.left, b};
        d.getMatrix().mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // restore drops the matrix again, so the frame and handles are drawn in view coordinates
        // and keep their size when the content is scaled.
        canvas.concat(getData().getMatrix());
        drawContent(canvas);
        canvas.restore();
        if (viewSelected) {
            float[] p = mappedCorners();
            for (int i = 0; i < 8; i += 2) {
                // The (i + 2) % 8 wrap joins the last corner back to the first and closes the
                // frame; because it uses mapped corners, the frame follows any rotation.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            drawHandle(canvas, removeBitmap, p[0], p[1]);
            drawHandle(canvas, scaleBitmap, p[4], p[5]);
        }
    }

    private static void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
        if (handle != null) {
            // Centres the handle bitmap on the corner point; a null handle draws nothing and can
            // never be hit.
            canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, null);
        }
    }

    /**
     * A circle test around the corner: the radius is half the larger bitmap side plus touchSlop,
     * so a 48 px handle with a 16 px slop answers within 40 px.
     */
    private boolean hitsHandle(Bitmap handle, float hx, float hy, float x, float y) {
        return handle != null
                && Math.hypot(x - hx, y - hy) <= Math.max(handle.getWidth(), handle.getHeight()) / 2f + touchSlop;
    }

    private boolean hitsContent(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into content coordinates with the inverse matrix; a matrix that
        // cannot be inverted, for example one scaled to zero, is never hit.
        if (!getData().getMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        DecorateData d = getData();
        return p[0] >= d.left && p[0] <= d.left + getContentWidth()
                && p[1] >= d.top && p[1] <= d.top + getContentHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = mappedCorners();
                // The remove handle is tested first, so it wins where it overlaps the content; the
                // view leaves its parent during this same event, right after onRemoved.
                if (viewSelected && hitsHandle(removeBitmap, p[0], p[1], x, y)) {
                    onRemoved();
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                // The scale handle works only on a selected view and does not change the
                // selection.
                if (viewSelected && hitsHandle(scaleBitmap, p[4], p[5], x, y)) {
                    mode = SCALE;
                } else if (hitsContent(x, y)) {
                    mode = DRAG;
                    wasSelected = viewSelected;
                    // Selection changes on the down itself, before any move, so a drag also
                    // selects.
                    setViewSelected(true);
                } else {
                    // Returning false on the down gives the rest of the gesture to the views
                    // underneath, and this view gets no more events from it.
                    return false;
                }
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return false;
                }
                if (mode == DRAG) {
                    // The delta is applied after the current matrix, so the content follows the
                    // finger in screen pixels whatever its scale or rotation.
                    getData().getMatrix().postTranslate(x - lastX, y - lastY);
                } else {
                    scaleAndRotate(x, y);
                }
                // With |= the flag stays true even if the finger comes back within slop of the
                // down point.
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == NONE) {
                    return false;
                }
                // A cancelled gesture, a scale gesture, or any gesture that moved past slop is
                // never a tap.
                boolean tap = mode == DRAG && !moved && wasSelected
                        && event.getActionMasked() == MotionEvent.ACTION_UP;
                mode = NONE;
                if (touchUpListener != null) {
                    // The listener hears every gesture that ended, whether a drag or a scale,
                    // moved or not, before the tap callback runs.
                    touchUpListener.onTouchUp(getData());
                }
                if (tap) {
                    onTapWhileSelected();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are claimed only while a gesture is under
                // way.
                return mode != NONE;
        }
    }

    /** Scales and turns about the content's centre as the finger moves from (lastX, lastY) to (x, y). */
    private void scaleAndRotate(float x, float y) {
        DecorateData d = getData();
        // The content centre on screen is the fixed point of both steps and is worked out again
        // from the current matrix on every move.
        float[] c = {d.left + getContentWidth() / 2, d.top + getContentHeight() / 2};
        d.getMatrix().mapPoints(c);
        float ox = lastX - c[0], oy = lastY - c[1], nx = x - c[0], ny = y - c[1];
        float oldLength = (float) Math.hypot(ox, oy), newLength = (float) Math.hypot(nx, ny);
        // Within 1 px of the centre the length ratio and the angle are unstable, so that move is
        // skipped; onTouchEvent still advances lastX/lastY.
        if (oldLength < 1 || newLength < 1) {
            return;
        }
        // Example: the finger goes from (100, 0) to (0, 200) relative to the centre, so the scale
        // is 200 / 100 = 2 and the turn is 90 - 0 = 90 degrees.
        float scale = newLength / oldLength;
        float degrees = (float) Math.toDegrees(Math.atan2(ny, nx) - Math.atan2(oy, ox));
        d.getMatrix().postScale(scale, scale, c[0], c[1]);
        d.getMatrix().postRotate(degrees, c[0], c[1]);
    }
}
