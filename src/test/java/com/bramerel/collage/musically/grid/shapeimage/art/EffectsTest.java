/*
 * Walks the effect page through one photo. A red frame is applied and kept in
 * canvasView.overlayBitmap, and brightness changes that result live. Back and cancel return to the
 * kept result, and a crop rebuilds the frame on the cropped photo. Checks read pixel (0, 80) for
 * the frame and pixel (50, 80) for the photo under it.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** Frames, adjust, apply, cancel and back in the effect page (flipper child 3); the kept result after a crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class EffectsTest {
    /**
     * The colour expected at the frame's left edge after a red pick, compared against pixel (0,
     * 80).
     */
    private static final int RED_FRAME = 0xFFE53935;

    /**
     * Routes the click through the activity's myClickHandler with the found view, then idles.
     */
    private static void click(SquareArtActivity a, int id) {
        a.myClickHandler(a.findViewById(id));
        EditorHost.idle();
    }

    @Test
    public void frameApplyAdjustBackAndCancel() throws Exception {
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        String photo = EditorHost.photo("fx.png", 200, 160, Color.GREEN).getAbsolutePath();
        SquareArtActivity a = EditorHost.start(EditorHost.intent(photo, -1));

        click(a, R.id.button_square_frame);
        assertEquals(3, a.toolFlipper.getDisplayedChild());
        assertTrue(a.findViewById(R.id.effect_frame_row).isShown());
        click(a, R.id.effect_frame_red);
        click(a, R.id.button_apply_filter);
        // Applying leaves the page, so the flipper shows child 6.
        assertEquals(6, a.toolFlipper.getDisplayedChild());
        Bitmap kept = a.canvasView.overlayBitmap;
        assertEquals(200, kept.getWidth());
        assertEquals(160, kept.getHeight());
        assertEquals(RED_FRAME, kept.getPixel(0, 80));
        // Pixel (50, 80) lies inside the frame and in the photo's green half, which ends at x 100.
        assertEquals(Color.GREEN, kept.getPixel(50, 80));

        // Adjust: a drag on the brightness bar brightens the framed photo at once.
        click(a, R.id.button_square_adj);
        assertEquals(3, a.toolFlipper.getDisplayedChild());
        SeekBar bar = a.findViewById(R.id.effect_seek_brightness);
        assertTrue(bar.isShown());
        // A down and an up at the bar's far right end move it there in one tap, after which its
        // progress is over 150.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);
        Bitmap bright = a.canvasView.overlayBitmap;
        assertTrue(bar.getProgress() > 150);
        assertNotEquals(Color.GREEN, bright.getPixel(50, 80));
        // Pure green has a red channel of 0, so a red channel over 100 shows the brightening
        // reached the photo, while the frame pixel keeps its colour.
        assertTrue(Color.red(bright.getPixel(50, 80)) > 100);
        assertEquals(RED_FRAME, bright.getPixel(0, 80));

        // Back on the adjust panel returns to the frames tab and stays on the page.
        a.onBackPressed();
        EditorHost.idle();
        assertEquals(3, a.toolFlipper.getDisplayedChild());
        assertTrue(a.findViewById(R.id.effect_frame_row).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.effect_adjust_panel).getVisibility());

        // A new pick previews; cancel hands back the kept overlay and returns to the main page.
        click(a, R.id.button_square_frame);
        click(a, R.id.effect_frame_blue);
        // A blue pick shows at once at the left edge, before any apply.
        assertEquals(0xFF1E88E5, a.canvasView.overlayBitmap.getPixel(0, 80));
        click(a, R.id.button_lib_cancel);
        // Cancel hands back the kept object itself, and the flipper returns to child 6.
        assertSame(kept, a.canvasView.overlayBitmap);
        assertEquals(RED_FRAME, kept.getPixel(0, 80));
        assertEquals(6, a.toolFlipper.getDisplayedChild());

        // A crop redoes the kept frame on the cropped photo.
        click(a, R.id.button_crop);
        // button2 followed by apply crops the 200x160 photo to its centred 160 square.
        a.cropFragment.getView().findViewById(R.id.button2).performClick();
        a.cropFragment.getView().findViewById(R.id.button_apply_action).performClick();
        EditorHost.idle();
        Bitmap cropped = a.canvasView.overlayBitmap;
        assertEquals(160, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
        assertEquals(RED_FRAME, cropped.getPixel(0, 80));
        // Pixel (50, 80) of the crop is x 70 of the original photo, which is still green.
        assertEquals(Color.GREEN, cropped.getPixel(50, 80));
    }

    /**
     * Sends one event at the bar's vertical middle, recycles it after dispatch, then idles.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        EditorHost.idle();
    }
}
