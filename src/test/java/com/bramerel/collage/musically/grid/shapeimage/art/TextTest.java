/*
 * Drives the editor activity under Robolectric to check text placed on the photo and kept across
 * recreation. The test starts the editor on a generated blue photo, enters text with enterText,
 * drags the placed TextDecorateView with synthetic touches and reopens its entry with a tap. It
 * then compares the text's matrix after recreate() and again after a save and restore through a
 * Parcel. It reads the matrix back with place(), which uses texts() to pick TextDecorateViews by
 * type out of activity.stickerContainer's children. Each click is followed by EditorHost.idle() so
 * the entry opens or closes before the next check.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.TextDecorateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class TextTest {

    /** Opens the entry with the text button, types text and, when done is true, taps done. */
    private static void enterText(SquareArtActivity activity, String text, boolean done) {
        // Taps the text button through the activity's click handler; idling lets the entry be
        // added before it is looked up.
        activity.myClickHandler(activity.findViewById(R.id.button_mirror_text));
        EditorHost.idle();
        EditText input = (EditText) activity.findViewById(R.id.canvas_text_input);
        assertNotNull("the entry opens", input);
        input.setText(text);
        if (done) {
            activity.findViewById(R.id.canvas_text_done).performClick();
            EditorHost.idle();
        }
    }

    private static List<TextDecorateView> texts(FrameLayout container) {
        List<TextDecorateView> texts = new ArrayList<>();
        // Keeps only the TextDecorateView children, in child order, and skips any other view in
        // the container.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextDecorateView) texts.add((TextDecorateView) container.getChildAt(i));
        }
        return texts;
    }

    private static void touch(TextDecorateView view, int action, float x, float y) {
        // Both times are 0, so a down followed by an up has no time between them; the coordinates
        // are in the view's own space.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void textIsPlacedDraggedAndKeptAcrossRecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As in StickersTest, a stored count of 5 keeps the gallery from opening by itself on
        // start.
        LaunchCounter.saveCount(app, 5);
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(
                EditorHost.photo("text.png", 300, 300, Color.BLUE).getAbsolutePath(), -1));

        enterText(activity, "Hello", true);
        List<TextDecorateView> placed = texts(activity.stickerContainer);
        assertEquals(1, placed.size());
        assertEquals("Hello", placed.get(0).getTextData().text);
        assertNull("done closes the entry", activity.findViewById(R.id.canvas_text_input));

        // Two spaces count as empty: done adds nothing, yet it still closes the entry.
        enterText(activity, "  ", true);
        assertEquals("an empty text adds nothing", 1, texts(activity.stickerContainer).size());
        assertNull(activity.findViewById(R.id.canvas_text_input));

        enterText(activity, "Bye", false);
        // Back with an entry open only closes it: no text is added and the activity keeps running.
        activity.onBackPressed();
        EditorHost.idle();
        assertNull("back closes the open entry", activity.findViewById(R.id.canvas_text_input));
        assertEquals(1, texts(activity.stickerContainer).size());
        assertFalse(activity.isFinishing());

        // Drag the text from the container's centre, where it was placed, by (40, 60).
        TextDecorateView text = placed.get(0);
        // Indices 2 and 5 of the row-major values are MTRANS_X and MTRANS_Y, which are compared
        // after the drag.
        float[] where = new float[9];
        text.getTextData().getMatrix().getValues(where);
        float cx = activity.stickerContainer.getWidth() / 2f, cy = activity.stickerContainer.getHeight() / 2f;
        touch(text, MotionEvent.ACTION_DOWN, cx, cy);
        touch(text, MotionEvent.ACTION_MOVE, cx + 40, cy + 60);
        touch(text, MotionEvent.ACTION_UP, cx + 40, cy + 60);
        assertTrue(text.isViewSelected());
        float[] moved = new float[9];
        text.getTextData().getMatrix().getValues(moved);
        assertEquals(where[2] + 40, moved[2], 0.01f);
        assertEquals(where[5] + 60, moved[5], 0.01f);

        // A tap on the selected text reopens the entry on it; back closes it keeping the words.
        touch(text, MotionEvent.ACTION_DOWN, cx + 40, cy + 60);
        touch(text, MotionEvent.ACTION_UP, cx + 40, cy + 60);
        EditorHost.idle();
        EditText input = (EditText) activity.findViewById(R.id.canvas_text_input);
        assertEquals("Hello", input.getText().toString());
        input.setText("Changed");
        activity.onBackPressed();
        EditorHost.idle();
        assertNull(activity.findViewById(R.id.canvas_text_input));
        assertEquals("Hello", text.getTextData().text);
        assertTrue(text.isViewSelected());
        activity.onBackPressed();
        EditorHost.idle();
        assertFalse("back deselects the text", text.isViewSelected());
        // A null latest dialog means no alert dialog was shown at any point in the test.
        assertNull("and shows no exit dialog", ShadowAlertDialog.getLatestAlertDialog());

        List<Activity> created = new ArrayList<>();
        // Records each activity created from here on, so the instance that recreate() makes can be
        // fetched.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        activity.recreate();
        EditorHost.idle();
        assertEquals(1, created.size());
        SquareArtActivity again = (SquareArtActivity) created.get(0);
        // The matrix must match the dragged one value for value, within 0.01.
        assertArrayEquals("the text stays where it stood", moved, place(again), 0.01f);

        // When the process was gone, the kept state comes back parcelled.
        Bundle state = new Bundle();
        // Saves the recreated activity's state and round-trips it through a Parcel, so only what
        // survives parcelling comes back.
        again.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // Rewinds the parcel so that reading starts at the bundle just written.
        parcel.setDataPosition(0);
        // setup with the bundle creates the activity with it as saved state and brings it to
        // resumed and visible; the class loader lets the bundle's own classes be unparcelled.
        SquareArtActivity restored = Robolectric.buildActivity(SquareArtActivity.class, again.getIntent())
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        EditorHost.idle();
        assertArrayEquals(moved, place(restored), 0.01f);
    }

    /** The matrix of the one text, "Hello", on the activity's canvas. */
    private static float[] place(SquareArtActivity activity) {
        List<TextDecorateView> kept = texts(activity.stickerContainer);
        // Checking the count and the words here makes each restore check also prove that no text
        // was lost or doubled.
        assertEquals(1, kept.size());
        assertEquals("Hello", kept.get(0).getTextData().text);
        float[] values = new float[9];
        kept.get(0).getTextData().getMatrix().getValues(values);
        return values;
    }
}
