/*
 * Checks how the layout page's buttons and finger gestures place a 400x300 photo in the 720 px
 * square frame, by mapping the photo's corner and top edge through canvas.imageMatrix. The test
 * builds its own multi-pointer MotionEvents with a clock that advances 16 ms per event. Helpers
 * turn the matrix into screen rectangles, corners and an angle. A fit scales the photo by 1.8 to
 * 720x540, so the fitted photo spans (ox, oy + 90) to (ox + 720, oy + 630).
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** The layout page's buttons and the canvas gestures, on a 400x300 photo fitted in the 720 px frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class LayoutPageTest {
    private SquareArtActivity activity;
    private SquareArtActivity.CollageCanvasView canvas;
    /**
     * Event time in ms. It starts at 0 in each test, because JUnit makes a new instance per test,
     * and grows by 16 per event.
     */
    private long time;

    @Before
    public void start() throws Exception {
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        activity = EditorHost.start(EditorHost.intent(EditorHost.photo("p.png", 400, 300, Color.RED).getPath(), -1));
        canvas = activity.canvasView;
    }

    @Test
    public void layoutButtonsPlaceThePhotoAndScreenModeSwitchesTheFrame() {
        click(R.id.button_square_layout);
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        // Every expected point in this test is measured from offsetX and offsetY.
        float ox = canvas.offsetX, oy = canvas.offsetY;

        click(R.id.nocrop_center);
        // Center fills the frame's height: a scale of 720 / 300 = 2.4 makes the photo 960 wide,
        // centred from ox - 120 to ox + 840.
        assertRect(ox - 120, oy, ox + 840, oy + 720);
        click(R.id.nocrop_fit);
        // Fit uses a scale of 720 / 400 = 1.8, giving 720x540 centred from oy + 90 to oy + 630.
        assertRect(ox, oy + 90, ox + 720, oy + 630);
        click(R.id.button_straighten_rotate_right);
        assertCorner(ox + 630, oy); // the top-left corner turned clockwise to the top right
        click(R.id.button_straighten_rotate_left);
        assertCorner(ox, oy + 90);
        click(R.id.button_straighten_flip_horizontal);
        // A horizontal flip moves the photo's (0, 0) corner to the right side of the fitted box.
        assertCorner(ox + 720, oy + 90);
        click(R.id.button_straighten_flip_vertical);
        // Adding a vertical flip moves that corner to the bottom right.
        assertCorner(ox + 720, oy + 630);

        Button mode = activity.findViewById(R.id.button_square_screen_mode);
        click(R.id.button_square_screen_mode);
        // The first click sizes the frame to the photo's ratio: 720 x 300 / 400 = 540.
        assertEquals(720, canvas.fitWidth);
        assertEquals(540, canvas.fitHeight);
        // The button names the mode the next click selects, and the toast names the mode just
        // entered.
        assertEquals("Instagram", mode.getText().toString());
        assertEquals("Original", ShadowToast.getTextOfLatestToast());
        click(R.id.button_square_screen_mode);
        assertEquals(720, canvas.fitHeight);
        assertEquals("Original", mode.getText().toString());
        assertEquals("Instagram 1:1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingersPanPinchAndTurnThePhoto() {
        float ox = canvas.offsetX, oy = canvas.offsetY, cx = ox + 360, cy = oy + 360;
        // The fitted photo starts 90 px down, so a touch at 40 px misses it and dispatchTouchEvent
        // returns false.
        assertFalse(touch(MotionEvent.ACTION_DOWN, cx, oy + 40)); // above the photo
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // A drag of (30, 20) moves the fitted corner from (ox, oy + 90) to (ox + 30, oy + 110).
        assertCorner(ox + 30, oy + 110);

        click(R.id.nocrop_fit);
        float x0 = cx - 150; // the first finger stays; the second spreads away from it
        touch(MotionEvent.ACTION_DOWN, x0, cy);
        // The fingers start 300 px apart and end 450 px apart, a ratio of 1.5. The check allows a
        // width from 1.2 to 1.5 times 720, plus 1 px.
        touch(pointerDown(), x0, cy, x0 + 300, cy);
        for (int x = 320; x <= 450; x += 10) touch(MotionEvent.ACTION_MOVE, x0, cy, x0 + x, cy);
        lift(x0, cy);
        RectF r = mapped();
        assertEquals(cx, r.centerX(), 0.5f);
        assertEquals(cy, r.centerY(), 0.5f);
        assertTrue(r.width() > 720 * 1.2f && r.width() <= 720 * 1.5f + 1);

        click(R.id.nocrop_fit);
        turn(x0, cy, 2);
        // A 2 degree turn stays on 0 degrees and is marked as snapped.
        assertTrue(canvas.isRotationSnapped);
        assertEquals(0, topEdgeAngle(), 0.01f); // held on the right angle
        // Turning on to 30 degrees without lifting leaves the snap.
        turn(x0, cy, 10, 20, 30);
        assertFalse(canvas.isRotationSnapped);
        assertEquals(30, topEdgeAngle(), 0.5f);
        lift(x0, cy);

        click(R.id.nocrop_fit);
        turn(x0, cy, -30, -60, -88);
        assertEquals(-90, topEdgeAngle(), 0.01f); // pulled onto the right angle
        lift(x0, cy);
        click(R.id.nocrop_fit);
        turn(x0, cy, 30, 60, 88);
        assertTrue(canvas.isRotationSnapped);
        assertEquals(90, topEdgeAngle(), 0.01f);
        lift(x0, cy);
        click(R.id.nocrop_fit);
        turn(x0, cy, 88); // in one step from the right angle it sits on
        assertEquals(90, topEdgeAngle(), 0.01f);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        EditorHost.idle();
    }

    /** Two fingers: one stays at (x, y), the other starts 300 px right of it and turns about it. */
    private void turn(float x, float y, float... degrees) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(pointerDown(), x, y, x + 300, y);
        for (float d : degrees) {
            double a = Math.toRadians(d);
            touch(MotionEvent.ACTION_MOVE, x, y, x + 300 * (float) Math.cos(a), y + 300 * (float) Math.sin(a));
        }
    }

    private static int pointerDown() {
        // Pointer-down for the pointer at index 1, with the index placed in the action's index
        // bits.
        return MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** The second finger lifts (where the gesture left it does not matter here), then the first. */
    private void lift(float x, float y) {
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 300, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Builds one event from (x, y) pairs, giving the pointers ids 0 and 1 in order. The down time
     * is 0 and the time is advanced 16 ms. Returns whether the canvas consumed the event.
     */
    private boolean touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 16;
        MotionEvent e = MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        return canvas.dispatchTouchEvent(e);
    }

    private RectF mapped() {
        // Maps the photo's own 400x300 bounds to canvas coordinates.
        RectF r = new RectF(0, 0, 400, 300);
        canvas.imageMatrix.mapRect(r);
        return r;
    }

    private void assertRect(float l, float t, float r, float b) {
        RectF m = mapped();
        assertArrayEquals(new float[] {l, t, r, b}, new float[] {m.left, m.top, m.right, m.bottom}, 0.01f);
    }

    private void assertCorner(float x, float y) {
        // Maps the photo's (0, 0) corner, so flips and turns show up as where that corner lands.
        float[] p = {0, 0};
        canvas.imageMatrix.mapPoints(p);
        assertEquals(x, p[0], 0.01f);
        assertEquals(y, p[1], 0.01f);
    }

    /** Direction of the photo's top edge on screen in degrees, clockwise positive. */
    private float topEdgeAngle() {
        // After a quarter turn clockwise the top edge runs straight down, giving 90 degrees; a
        // quarter turn counter-clockwise gives -90.
        float[] p = {0, 0, 400, 0};
        canvas.imageMatrix.mapPoints(p);
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
