/*
 * Covers the crop page opened from the editor, and the tilt-shift fragment in a bare host. The
 * crop test runs cancel, a 1:1 pick with a drag, apply, back, and an edge drag in turn on one
 * photo, reading CropView's edges and the activity's sourceBitmap after each step. The tilt test
 * adds TiltFragment to a plain FragmentActivity, then checks the selected mode button, the drawn
 * picture and the listener calls.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.crop.CropView;
import app.tilt.TiltConfig;
import app.tilt.TiltFragment;
import app.tilt.TiltView;
import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** Crop from the editor; tilt-shift hosted the way a caller would host it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class CropTiltTest {

    private static View openCrop(SquareArtActivity a) {
        // Opens the crop fragment and returns its view. button2, the apply and cancel buttons and
        // the CropView container are looked up in that view.
        a.myClickHandler(a.findViewById(R.id.button_crop));
        EditorHost.idle();
        assertTrue(a.cropFragment.isVisible());
        return a.cropFragment.getView();
    }

    /**
     * Sends down at (x, y), then move and up at (x + dx, y), all with one timestamp, so the whole
     * drag is a single jump of dx. It idles afterwards so anything the view posts is in place.
     */
    private static void drag(View v, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], x + (i > 0 ? dx : 0), y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        EditorHost.idle();
    }

    @Test
    public void cropRatioDragApplyCancelBack() throws Exception {
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        String photo = EditorHost.photo("crop.png", 200, 160, Color.GREEN).getAbsolutePath();
        SquareArtActivity a = EditorHost.start(EditorHost.intent(photo, -1));
        Bitmap original = a.sourceBitmap;

        // Cancel leaves the photo.
        View page = openCrop(a);
        // The ratio is picked before cancelling, so the test shows that cancel also drops a chosen
        // ratio.
        page.findViewById(R.id.button2).performClick();
        page.findViewById(R.id.button_cancel_action).performClick();
        EditorHost.idle();
        assertNull(a.getFragmentManager().findFragmentByTag("crop_fragment"));
        // assertSame proves that cancel leaves the very same bitmap object, not an equal copy.
        assertSame(original, a.sourceBitmap);

        // It opens again: 1:1 fits a 160 square, centred; a drag far left stops at the photo's edge.
        page = openCrop(a);
        page.findViewById(R.id.button2).performClick();
        CropView crop = (CropView) ((ViewGroup) page.findViewById(R.id.crop_view_container)).getChildAt(0);
        // The 200x160 photo gives a 160 square centred across the width: left is (200 - 160) / 2 =
        // 20, and right is 20 + 160 = 180.
        assertEquals(20, crop.getLeftPos());
        assertEquals(180, crop.getRightPos());
        // Dragging from the centre by the view's whole width would pass the left edge, so left
        // stops at 0.
        drag(crop, crop.getWidth() / 2f, crop.getHeight() / 2f, -crop.getWidth());
        int left = crop.getLeftPos(), top = crop.getTopPos(), right = crop.getRightPos(), bottom = crop.getBottomPos();
        assertEquals(0, left);
        page.findViewById(R.id.button_apply_action).performClick();
        EditorHost.idle();
        assertNull(a.getFragmentManager().findFragmentByTag("crop_fragment"));
        // The applied bitmap has exactly the size of the crop box last read.
        assertEquals(right - left, a.sourceBitmap.getWidth());
        assertEquals(bottom - top, a.sourceBitmap.getHeight());
        assertEquals(160, a.sourceBitmap.getWidth());
        assertEquals(160, a.sourceBitmap.getHeight());
        // The photo turns white at x 100, so a crop starting at x 0 keeps column 99 green and
        // column 100 white.
        assertEquals(Color.GREEN, a.sourceBitmap.getPixel(99, 80));
        assertEquals(Color.WHITE, a.sourceBitmap.getPixel(100, 80));

        // Back while it shows cancels it.
        Bitmap square = a.sourceBitmap;
        openCrop(a);
        a.onBackPressed();
        EditorHost.idle();
        assertNull(a.getFragmentManager().findFragmentByTag("crop_fragment"));
        assertSame(square, a.sourceBitmap);

        // A fixed ratio holds to the pixel when an edge is dragged.
        page = openCrop(a);
        page.findViewById(R.id.button2).performClick();
        crop = (CropView) ((ViewGroup) page.findViewById(R.id.crop_view_container)).getChildAt(0);
        // Grabs the right edge one pixel inside the view and pulls it 38 px left. Both sides come
        // out at 151, so the height followed the width exactly.
        drag(crop, crop.getWidth() - 1, crop.getHeight() / 2f, -38);
        page.findViewById(R.id.button_apply_action).performClick();
        EditorHost.idle();
        assertEquals(151, a.sourceBitmap.getWidth());
        assertEquals(151, a.sourceBitmap.getHeight());
    }

    @Test
    public void tiltHostRadialOkAndCancel() {
        // setup() brings the host to the resumed state before the content view is set.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(host);
        // The FrameLayout needs an id so the fragment transaction can add the fragment into it.
        content.setId(View.generateViewId());
        host.setContentView(content);
        // sharp is all red and blurred is all blue, so any drawn pixel shows which source it came
        // from.
        Bitmap sharp = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.RED);
        Bitmap blurred = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        blurred.eraseColor(Color.BLUE);
        // Records each listener call in order: a TiltConfig for apply, and "cancel" for cancel.
        final List<Object> calls = new ArrayList<>();
        TiltFragment tilt = new TiltFragment();
        tilt.setBitmaps(sharp, blurred);
        tilt.setTiltConfig(null);
        tilt.setListener(new TiltFragment.TiltListener() {
            @Override
            public void onApply(TiltConfig t) {
                calls.add(t);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(content.getId(), tilt, "tilt").commit();
        EditorHost.idle();

        View root = tilt.getView();
        View none = root.findViewById(R.id.tilt_button_none);
        View radial = root.findViewById(R.id.tilt_button_radial);
        // The selected mode button is the one with a ColorDrawable background. none starts
        // selected, and a tap on radial takes the selection over.
        assertTrue(none.getBackground() instanceof ColorDrawable);
        radial.performClick();
        assertTrue(radial.getBackground() instanceof ColorDrawable);
        assertFalse(none.getBackground() instanceof ColorDrawable);

        // Radial: sharp source at the focus, the blend at the corners.
        TiltView view = (TiltView) ((ViewGroup) root.findViewById(R.id.tilt_view_container)).getChildAt(0);
        // Renders TiltView at its laid-out size so its pixels can be read.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // Pixel (1, 1) lies far from the focus, so only the blurred source shows there.
        assertEquals(Color.BLUE, shown.getPixel(1, 1));

        root.findViewById(R.id.tilt_ok).performClick();
        // OK calls onApply once, with a config whose type is RADIAL.
        assertEquals(1, calls.size());
        assertEquals(TiltConfig.TiltType.RADIAL, ((TiltConfig) calls.get(0)).type);
        root.findViewById(R.id.tilt_cancel).performClick();
        assertEquals("cancel", calls.get(1));
    }
}
