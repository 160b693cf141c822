/*
 * Draws the source scaled to the view. Outside TiltType.NONE it first draws the blend bitmap, then
 * the source in an offscreen layer masked by a gradient, so the source shows only around the
 * focus. The Controller edits the TiltConfig in place and invalidates, and touches reach it as
 * fractions of the view size, so the config does not depend on the view's pixel size.
 */
package app.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the source fitted in width x height, sharp inside the focus region (a circle for RADIAL,
 * a horizontal band for LINEAR) and fading into the blend bitmap outside it. A finger moves the
 * focus.
 */
public class TiltView extends View {
    public final Controller controller;
    private final Bitmap source;
    private final Bitmap blend;
    private final int maxWidth;
    private final int maxHeight;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final RectF bounds = new RectF();

    public TiltView(Context context, Bitmap source, Bitmap blend, int width, int height, TiltConfig config) {
        super(context);
        this.source = source;
        this.blend = blend;
        this.maxWidth = width;
        this.maxHeight = height;
        // A given config is used and changed directly, not copied; without one, TiltConfig's
        // defaults apply.
        controller = new Controller(config != null ? config : new TiltConfig());
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** Holds the live config and changes it. */
    public class Controller {
        public final TiltConfig config;

        Controller(TiltConfig config) {
            this.config = config;
        }

        public void setType(TiltConfig.TiltType type) {
            config.type = type;
            invalidate();
        }

        /** Puts the focus centre at these fractions of the image. */
        void moveFocus(float fx, float fy) {
            config.centerX = Math.max(0f, Math.min(1f, fx));
            config.centerY = Math.max(0f, Math.min(1f, fy));
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (source == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Fits the source within the caps: a 2000 x 1000 source in 1000 x 1000 gives a 1000 x 500
        // view.
        float scale = Math.min(available(widthMeasureSpec, maxWidth) / (float) source.getWidth(),
                available(heightMeasureSpec, maxHeight) / (float) source.getHeight());
        setMeasuredDimension(Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    private static int available(int spec, int max) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? max : Math.min(max, MeasureSpec.getSize(spec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || source.isRecycled()) {
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        TiltConfig config = controller.config;
        // Without a usable blend there is nothing to fade into, so the plain source is drawn.
        if (config.type == TiltConfig.TiltType.NONE || blend == null || blend.isRecycled()) {
            canvas.drawBitmap(source, null, bounds, bitmapPaint);
            return;
        }
        canvas.drawBitmap(blend, null, bounds, bitmapPaint);
        float cx = config.centerX * getWidth(), cy = config.centerY * getHeight();
        // Radius from the shorter view side, at least 1 so the gradient radius stays positive.
        float r = Math.max(1f, config.radius * Math.min(getWidth(), getHeight()));
        Shader mask;
        if (config.type == TiltConfig.TiltType.RADIAL) {
            // Opaque to 60% of r and clear at r: in a 1000 x 600 view with radius 0.3, r = 180 and
            // the image is fully sharp out to 108 pixels.
            mask = new RadialGradient(cx, cy, r, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP);
        } else {
            // Vertical gradient across 2r, clear at both ends and opaque from 30% to 70%, so the
            // sharp band is 0.4 * 2r tall; CLAMP keeps it clear above and below.
            mask = new LinearGradient(0, cy - r, 0, cy + r,
                    new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, 0.3f, 0.7f, 1f}, Shader.TileMode.CLAMP);
        }
        maskPaint.setShader(mask);
        int layer = canvas.saveLayer(bounds, null);
        canvas.drawBitmap(source, null, bounds, bitmapPaint);
        // DST_IN keeps the layer's source only where the mask is opaque; restoring then lays the
        // layer over the blend.
        canvas.drawRect(bounds, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // moveFocus clamps the fractions, so dragging past an edge pins the focus there.
            controller.moveFocus(event.getX() / getWidth(), event.getY() / getHeight());
        }
        // Every event is consumed once the view has a size, so move events keep arriving.
        return true;
    }
}
