/*
 * Drives the editor activity under Robolectric through the sticker gallery, the sticker handles
 * and drags of the canvas. Each test starts the editor on a generated blue photo, opens the
 * gallery, picks grid items with clickItem, confirms with OK and then inspects
 * activity.stickerContainer. Touches are synthetic MotionEvents sent straight to the sticker or
 * canvas view. Their points come from mapping bitmap coordinates through the sticker's matrix, so
 * they land wherever the sticker sits. The looper is idled after each click so that views and
 * dialogs update before the next check.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** The sticker gallery, placing stickers, and stickers moving with the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox with the other tests: the native library loads once
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class StickersTest {
    private SquareArtActivity activity;

    private void start() throws Exception {
        activity = EditorHost.start(EditorHost.intent(
                EditorHost.photo("p.png", 200, 200, Color.BLUE).getAbsolutePath(), -1));
    }

    private void openGallery() {
        activity.myClickHandler(activity.findViewById(R.id.button_mirror_sticker));
        drawerDelay();
    }

    private void drawerDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // its drawer opens after 600 ms
        // Fails if the gallery grid was not added within the 700 ms, which is 100 ms past the
        // drawer's delay.
        assertNotNull(activity.findViewById(R.id.gridView));
    }

    private static void clickItem(android.widget.AbsListView list, int position) {
        // getChildAt counts only the views on screen, so the first visible position is subtracted:
        // position 12 with position 4 first visible is child 8.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        EditorHost.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are in the view's own space, because the event goes straight to its
        // dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedStickersArePlacedAndMoveWithThePhoto() throws Exception {
        // A stored count of 5 marks a later launch, so the gallery must not open on start.
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        start();
        assertNull("no gallery by itself after the 5th launch", activity.findViewById(R.id.gridView));
        openGallery();
        ListView groups = activity.findViewById(R.id.sticker_nav_drawer);
        assertEquals("header, catalogue and 11 groups", 13, groups.getAdapter().getCount());
        assertEquals("Cat faces", ((NavItem) groups.getItemAtPosition(3)).title);
        clickItem(groups, 3); // cat face
        GridView grid = activity.findViewById(R.id.gridView);
        clickItem(grid, 0);
        clickItem(grid, 1);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        EditorHost.idle();
        assertNull("OK closes the gallery", activity.findViewById(R.id.gridView));
        // Both picks are placed, and child 1 must hold the bitmap of the drawable
        // stickerIds[1][1].
        assertEquals(2, activity.stickerContainer.getChildCount());
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(1);
        assertTrue(sticker.originalBitmap.sameAs(BitmapFactory.decodeResource(activity.getResources(),
                StickerData.stickerIds[1][1])));

        // Mapping the bitmap's centre through the sticker's matrix gives a view point on the
        // sticker's body, wherever it was placed.
        float[] c = {sticker.originalBitmap.getWidth() / 2f, sticker.originalBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(c);
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sticker, MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 10);
        touch(sticker, MotionEvent.ACTION_UP, c[0] + 30, c[1] + 10);
        assertTrue(sticker.isViewSelected());
        float[] before = values(sticker.getStickerData().getMatrix());
        // With no rotation, the centre's x is MTRANS_X plus half the width times MSCALE_X:
        // translation 50, width 100 and scale 1 give 100, so after the 30 px drag it must read
        // 130.
        assertEquals(c[0] + 30, before[Matrix.MTRANS_X] + sticker.originalBitmap.getWidth() / 2f * before[0], 1);

        // The mapped corner (width, height) is grabbed as the scale handle; far reflects the
        // dragged centre through that corner, so centre x 130 and corner x 180 give far x 230.
        float[] corner = {sticker.originalBitmap.getWidth(), sticker.originalBitmap.getHeight()};
        sticker.getStickerData().getMatrix().mapPoints(corner);
        float[] far = {2 * corner[0] - c[0] - 30, 2 * corner[1] - c[1] - 10}; // twice as far from the centre
        touch(sticker, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(sticker, MotionEvent.ACTION_MOVE, far[0], far[1]);
        touch(sticker, MotionEvent.ACTION_UP, far[0], far[1]);
        before = values(sticker.getStickerData().getMatrix());
        assertEquals("the scale handle doubles it", 2, before[Matrix.MSCALE_X], 0.01);

        View canvas = activity.canvasView;
        // Drags the photo canvas, not the sticker, from its centre by (40, -25); the sticker's
        // translation must shift by just that amount.
        float px = canvas.getWidth() / 2f, py = canvas.getHeight() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, px, py);
        touch(canvas, MotionEvent.ACTION_MOVE, px + 40, py - 25);
        touch(canvas, MotionEvent.ACTION_UP, px + 40, py - 25);
        float[] after = values(sticker.getStickerData().getMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 25, after[Matrix.MTRANS_Y], 0.01);

        // Corner (0, 0) mapped to the view is where the remove handle sits; a down alone removes
        // the sticker.
        corner = new float[] {0, 0};
        sticker.getStickerData().getMatrix().mapPoints(corner);
        touch(sticker, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        assertEquals("the remove handle takes it away", 1, activity.stickerContainer.getChildCount());

        openGallery();
        assertEquals("the placed sticker counts at once", "1 of 12 selected",
                ((TextView) activity.findViewById(R.id.textView_header)).getText().toString());
        activity.onBackPressed();
        EditorHost.idle();
        assertNull("back closes the gallery", activity.findViewById(R.id.gridView));
    }

    @Test
    public void atMostTwelveStickersCountingThosePlaced() throws Exception {
        start(); // a first launch: the gallery opens by itself
        // start() does not wait for the drawer, so its delay is idled here.
        drawerDelay();
        GridView grid = activity.findViewById(R.id.gridView);
        for (int i = 0; i < 12; i++) clickItem(grid, i);
        assertNull(ShadowDialog.getLatestDialog());
        // The 13th pick must show an AlertDialog; getLatestDialog gives the last dialog shown in
        // this test.
        clickItem(grid, 12);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a 13th is refused", limit.isShowing());
        limit.dismiss();
        clickItem(grid, 11); // a pick taps off again
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        EditorHost.idle();
        assertEquals(11, activity.stickerContainer.getChildCount());

        openGallery();
        grid = activity.findViewById(R.id.gridView);
        // With 11 placed, position 20 is the 12th and is accepted, which leaves the old dialog as
        // the latest; position 21 would be a 13th and shows a new one.
        clickItem(grid, 20);
        assertSame(limit, ShadowDialog.getLatestDialog());
        clickItem(grid, 21);
        assertNotSame("the 11 placed count toward 12", limit, ShadowDialog.getLatestDialog());
    }

    /**
     * Copies the matrix row by row: index 0 is MSCALE_X, 2 is MTRANS_X and 5 is MTRANS_Y.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }
}
