/*
 * A single test that drives edit mode of one placed sticker through its panels in order: opacity,
 * blur, motion blur, eraser with undo, redo, done and back, then hair colour, and finally back out
 * of edit mode. The activity and sticker fields are set inside the test and read by the helpers,
 * so the helpers work only after placement. touch() and edit() advance the main looper by one 20
 * ms frame after every step so posted UI work lands before the next assertion. onSticker() turns a
 * point relative to the sticker bitmap's centre into screen coordinates, which erase() uses to
 * draw short horizontal strokes on the eraser view.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;
import com.bramerel.collage.musically.grid.stickerlibrary.eraser.EraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import insta.photo.editor.R;

/** Editing a placed sticker (opacity, blurs, eraser, hair colour). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class StickerEditTest {
    /**
     * Set by the test before any helper that reads it runs.
     */
    private SquareArtActivity activity;
    private StickerView sticker;

    /**
     * Advances the main looper clock by 20 ms, running delayed posts that fall within it.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Down time and event time are both now, and each event is followed by a frame.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frame();
    }

    private void edit(int buttonId) {
        activity.onEditStickerBtnClick(activity.findViewById(buttonId));
        frame();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** The sticker's centre on screen plus (dx, dy). */
    private float[] onSticker(float dx, float dy) {
        // Starts from the bitmap's centre in sticker coordinates plus the offset; with a 100x100
        // bitmap and dx = 10 that is (60, 50) before the sticker matrix maps it to the screen.
        float[] p = {sticker.originalBitmap.getWidth() / 2f + dx, sticker.originalBitmap.getHeight() / 2f + dy};
        sticker.getStickerData().getMatrix().mapPoints(p);
        return p;
    }

    /**
     * The eraser view is the first child of fl_eraser_sticker; the stroke runs 20 px across the
     * sticker at height dy from its centre.
     */
    private void erase(float dy) {
        View eraser = ((ViewGroup) activity.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        float[] a = onSticker(-10, dy), b = onSticker(10, dy);
        touch(eraser, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(eraser, MotionEvent.ACTION_UP, b[0], b[1]);
    }

    @Test
    public void editsAPlacedSticker() throws Exception {
        // First launch: the gallery opens by itself; pick one sticker and tap it twice for edit mode.
        activity = EditorHost.start(EditorHost.intent(
                EditorHost.photo("p.png", 200, 200, Color.BLUE).getAbsolutePath(), -1));
        // 700 ms gives the gallery time to open by itself on this launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        GridView grid = activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        frame();
        sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        // Two taps on the centre put the sticker into edit mode.
        for (int i = 0; i < 2; i++) {
            float[] c = onSticker(0, 0);
            touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
            touch(sticker, MotionEvent.ACTION_UP, c[0], c[1]);
        }
        assertTrue(shown(R.id.ll_sticker_edit_option));
        int w = sticker.originalBitmap.getWidth(), h = sticker.originalBitmap.getHeight();

        edit(R.id.btn_sticker_transparent);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        // Progress 100 becomes paint alpha 100, so the bar sets alpha directly.
        assertEquals(100, sticker.stickerPaint.getAlpha());
        edit(R.id.btn_transparent_sticker_done);

        // A snapshot before blurring, compared against the blurred bitmap below.
        Bitmap plain = sticker.getSavedStickerBitmap();
        edit(R.id.btn_sticker_blur);
        SeekBar blur = activity.findViewById(R.id.seekbar_sticker_blur);
        blur.setProgress(40);
        // Progress 40 gives blur 10, a quarter of the bar value.
        assertEquals(10, sticker.getBlurSticker());
        Bitmap blurred = sticker.getSavedStickerBitmap();
        assertFalse(blurred.sameAs(plain));
        activity.onBackPressed(); // back steps out of the panel
        assertTrue(shown(R.id.ll_sticker_edit_option));

        edit(R.id.btn_sticker_motion_blur);
        SeekBar distance = activity.findViewById(R.id.seekbar_sticker_motion_blur_distance);
        // A tap at the bar's middle sets its progress; the distance must equal progress / 10.
        touch(distance, MotionEvent.ACTION_DOWN, distance.getWidth() / 2f, distance.getHeight() / 2f);
        touch(distance, MotionEvent.ACTION_UP, distance.getWidth() / 2f, distance.getHeight() / 2f);
        assertEquals(distance.getProgress() / 10f, sticker.getMotionBlurDistance(), 0.001);
        assertFalse(sticker.getSavedStickerBitmap().sameAs(blurred));
        edit(R.id.btn_motion_blur_sticker_done);

        // Eraser: a stroke clears the centre, undo restores it, redo and done keep the erased image.
        edit(R.id.btn_sticker_eraser);
        // Opening the eraser sets the sticker's alpha to 0; done later restores the 100 set
        // earlier.
        assertEquals(0, sticker.getBitmapAlpha());
        erase(0);
        Bitmap erased = ((EraserView) ((ViewGroup) activity.findViewById(R.id.fl_eraser_sticker)).getChildAt(0))
                .getSourceBitmap();
        // erased is the eraser's own bitmap; undo changes it in place, so the same reference shows
        // the restored alpha.
        assertEquals(0, Color.alpha(erased.getPixel(w / 2, h / 2)));
        edit(R.id.btn_eraser_undo);
        assertEquals(255, Color.alpha(erased.getPixel(w / 2, h / 2)));
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        edit(R.id.btn_eraser_redo);
        edit(R.id.btn_eraser_sticker_done);
        // Done hands the very same bitmap to the sticker.
        assertSame(erased, sticker.originalBitmap);
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(w / 2, h / 2)));
        assertEquals(100, sticker.getBitmapAlpha());
        edit(R.id.btn_sticker_blur);
        assertEquals("reopening shows the sticker's reset blur", 0, blur.getProgress());
        edit(R.id.btn_blur_sticker_done);

        // Back out of the eraser keeps the old image and alpha.
        edit(R.id.btn_sticker_eraser);
        // A stroke at h/2 − h/4 = h/4, then back: that row of the kept bitmap must stay opaque.
        erase(-h / 4f);
        activity.onBackPressed();
        assertSame(erased, sticker.originalBitmap);
        assertEquals(255, Color.alpha(erased.getPixel(w / 2, h / 4)));
        assertEquals(100, sticker.getBitmapAlpha());
        assertTrue(shown(R.id.ll_sticker_edit_option));

        // Hair colour 5 (red): opaque pixels are tinted, transparent ones stay so.
        edit(R.id.btn_frame_hair_color);
        ViewGroup rcv = activity.findViewById(R.id.rcv_frame_hair_color);
        ((ViewGroup) ((ViewGroup) rcv.getChildAt(0)).getChildAt(0)).getChildAt(5).performClick();
        // (w/2, h/5) lies away from the erased centre line and stays opaque, so it shows the tint.
        int before = erased.getPixel(w / 2, h / 5), after = sticker.getSavedStickerBitmap().getPixel(w / 2, h / 5);
        assertNotEquals(before, after);
        assertEquals(255, Color.alpha(after));
        assertTrue(Color.red(after) > Color.green(after) && Color.red(after) > Color.blue(after));
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(0, 0)));
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(w / 2, h / 2)));
        // The first back closes the hair-colour panel.
        activity.onBackPressed();
        activity.onBackPressed(); // from the option row, back leaves edit mode
        assertFalse(shown(R.id.fl_sticker_edit));
    }
}
