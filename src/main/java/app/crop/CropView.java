/*
 * Fits the bitmap into the view and keeps a crop rectangle in bitmap pixels, converting touches by
 * dividing by the fit scale that onMeasure computes. ACTION_DOWN decides what is grabbed: edges
 * within a touch slop, or the whole rectangle when the finger is inside and no edge is near. Later
 * moves either shift the rectangle within the bitmap or pass to resize, which clamps the edges
 * and, for a fixed ratio, rebuilds the rectangle around an anchor. setMode recentres it at the
 * largest size of its ratio, and the get*Pos methods report it in whole bitmap pixels.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in width x height with a crop rectangle, kept in the bitmap's own pixels,
 * that a finger drags from inside and sizes from its edges and corners. A mode fixes its ratio.
 */
public class CropView extends View {
    /** Width / height for each mode, in the order of CropFragment's buttons; 0 is free. */
    private static final float[] RATIOS = {0f, 1f, 3f / 4, 4f / 3, 9f / 16, 16f / 9, 2f / 3, 3f / 2, 4f / 5, 5f / 4, 1f / 2};
    /**
     * Smallest crop side, in bitmap pixels, while an edge is dragged.
     */
    private static final float MIN_SIZE = 16f;
    private final Bitmap bitmap;
    private final int maxWidth;
    private final int maxHeight;
    private final RectF crop = new RectF();
    /**
     * Reused each frame as the destination of the scaled bitmap.
     */
    private final RectF draw = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private float ratio;
    /** View pixels per bitmap pixel, known once measured. */
    private float scale = 1f;
    private boolean moveLeft, moveTop, moveRight, moveBottom, dragging;
    private float lastX, lastY;

    /**
     * @param key  unused: CropFragment always passes null and the bitmap itself
     * @param mode the starting mode, as for setMode
     */
    public CropView(Context context, String key, int width, int height, Bitmap bitmap, int mode) {
        super(context);
        this.bitmap = bitmap;
        this.maxWidth = width;
        this.maxHeight = height;
        float density = context.getResources().getDisplayMetrics().density;
        // A 24 dp grab distance around the edges, turned into bitmap pixels on each touch.
        touchSlop = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        setMode(mode);
    }

    /** Sets the ratio of that mode (0 free) and refits the rectangle, as large as fits, centred. */
    public void setMode(int mode) {
        // mode must be a valid index of RATIOS, 0 to 10.
        ratio = RATIOS[mode];
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float w = bw, h = bh;
        if (ratio > 0) {
            // Example: a 1000 x 500 bitmap at ratio 1 is wider than the ratio, so w = 500 and the
            // crop is (250, 0, 750, 500); a 500 x 1000 bitmap keeps w = 500 and gets h = 500.
            if (bw / bh > ratio) {
                w = bh * ratio;
            } else {
                h = bw / ratio;
            }
        }
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(crop.left);
    }

    public int getTopPos() {
        return Math.round(crop.top);
    }

    public int getRightPos() {
        // Built from the rounded left and width, so right minus left always equals the rounded
        // width.
        return getLeftPos() + Math.round(crop.width());
    }

    public int getBottomPos() {
        return getTopPos() + Math.round(crop.height());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Example: a 2000 x 1000 bitmap in 1000 x 1000 gives scale min(0.5, 1) = 0.5 and a 1000 x
        // 500 view; a smaller bitmap is enlarged the same way.
        scale = Math.min(available(widthMeasureSpec, maxWidth) / (float) bitmap.getWidth(),
                available(heightMeasureSpec, maxHeight) / (float) bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    private static int available(int spec, int max) {
        // UNSPECIFIED leaves only the given maximum; EXACTLY and AT_MOST both cap it by the spec
        // size.
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? max : Math.min(max, MeasureSpec.getSize(spec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        draw.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, draw, null);
        // Crop corners in view pixels; the four dim rectangles cover everything outside them
        // without overlapping.
        float l = crop.left * scale, t = crop.top * scale, r = crop.right * scale, b = crop.bottom * scale;
        canvas.drawRect(0, 0, getWidth(), t, dimPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, t, l, b, dimPaint);
        canvas.drawRect(r, t, getWidth(), b, dimPaint);
        canvas.drawRect(l, t, r, b, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = event.getX() / scale, y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Slop in bitmap pixels: at scale 0.5, a 48-pixel screen slop spans 96 bitmap
                // pixels.
                float tol = touchSlop / scale;
                boolean inY = y > crop.top - tol && y < crop.bottom + tol;
                boolean inX = x > crop.left - tol && x < crop.right + tol;
                moveLeft = inY && Math.abs(x - crop.left) < tol;
                // When the rectangle is narrower than two slops both edges are in reach and the
                // left one wins, as top does over bottom; a corner grabs one edge on each axis.
                moveRight = inY && !moveLeft && Math.abs(x - crop.right) < tol;
                moveTop = inX && Math.abs(y - crop.top) < tol;
                moveBottom = inX && !moveTop && Math.abs(y - crop.bottom) < tol;
                dragging = !(moveLeft || moveRight || moveTop || moveBottom) && crop.contains(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a down with nothing grabbed keeps the rest of that gesture
                // from reaching this view.
                return dragging || moveLeft || moveRight || moveTop || moveBottom;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The step is clamped so the rectangle stops at the bitmap's borders: with
                    // crop.left at 10, a step of -30 becomes -10.
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and every other action drop the grab.
                dragging = moveLeft = moveTop = moveRight = moveBottom = false;
                return true;
        }
    }

    /** Moves the grabbed edges to (x, y) within the bitmap, then restores a fixed ratio about the fixed sides. */
    private void resize(float x, float y) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (moveLeft) crop.left = Math.max(0, Math.min(crop.right - MIN_SIZE, x));
        if (moveRight) crop.right = Math.min(bw, Math.max(crop.left + MIN_SIZE, x));
        if (moveTop) crop.top = Math.max(0, Math.min(crop.bottom - MIN_SIZE, y));
        if (moveBottom) crop.bottom = Math.min(bh, Math.max(crop.top + MIN_SIZE, y));
        if (ratio <= 0) {
            return;
        }
        // Width leads when a side edge is grabbed, corners included; otherwise height leads.
        boolean horizontal = moveLeft || moveRight;
        float w = horizontal ? crop.width() : crop.height() * ratio;
        float h = w / ratio;
        // Anchor: the side opposite a grabbed edge, or the centre on an axis that no edge moves.
        float ax = moveLeft ? crop.right : moveRight ? crop.left : crop.centerX();
        float ay = moveTop ? crop.bottom : moveBottom ? crop.top : crop.centerY();
        float maxW = moveLeft ? ax : moveRight ? bw - ax : 2 * Math.min(ax, bw - ax);
        float maxH = moveTop ? ay : moveBottom ? bh - ay : 2 * Math.min(ay, bh - ay);
        // One factor shrinks both sides, so the ratio holds while the rectangle stays inside the
        // bitmap. Example: a 1000 x 800 bitmap at ratio 1, right edge dragged to 700 with left at
        // 200 and centre y at 400, gives w = h = 500, maxW = 800, maxH = 800, fit 1 and crop (200,
        // 150, 700, 650).
        float fit = Math.min(1f, Math.min(maxW / w, maxH / h));
        w *= fit;
        h *= fit;
        crop.left = moveLeft ? ax - w : moveRight ? ax : ax - w / 2;
        crop.top = moveTop ? ay - h : moveBottom ? ay : ay - h / 2;
        crop.right = crop.left + w;
        crop.bottom = crop.top + h;
    }
}
