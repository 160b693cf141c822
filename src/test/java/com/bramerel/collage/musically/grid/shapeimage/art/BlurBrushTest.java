/*
 * Opens the blur brush on a 720x720 photo, blue on the left and white on the right. It checks what
 * saving, undo, back and a start with OpenTab 1 leave in the activity's sourceBitmap. startEditor
 * runs before each test and keeps path, so the second test can start a new editor on the same
 * file.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.blur.BlurView;
import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** The blur brush opened from the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class BlurBrushTest {
    private static final int SIZE = 720; // the display's width, so the brush works on the photo as it is
    private SquareArtActivity activity;
    private String path;

    @Before
    public void startEditor() throws Exception {
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        path = EditorHost.photo("blur.png", SIZE, SIZE, Color.BLUE).getPath();
        activity = EditorHost.start(EditorHost.intent(path, -1));
    }

    @Test
    public void strokeThenStrongerBlurThenSaveBlursThePhotoAlongTheStroke() {
        BlurView blurView = open();
        EditorHost.stroke(blurView);
        // Copies the mask at once, so the save below cannot change the pixels read afterwards.
        Bitmap mask = blurView.getMaskBitmap().copy(Bitmap.Config.ARGB_8888, false);

        View root = fragment().getView();
        // Two taps of the toggle switch the mode to 2 and back to 1, so the mode is 1 again before
        // saving.
        root.findViewById(R.id.btn_toggle).performClick();
        assertEquals(2, blurView.getMode());
        root.findViewById(R.id.btn_toggle).performClick();
        assertEquals(1, blurView.getMode());

        ViewGroup tabs = (ViewGroup) root.findViewById(R.id.tablayout_cut);
        // Tab 1 shows the blur strength bar, which is set to its top value of 100 before saving.
        tabs.getChildAt(1).performClick();
        EditorHost.idle();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_blur_cut);
        assertTrue(bar.isShown());
        bar.setProgress(100);
        root.findViewById(R.id.btnSave).performClick();
        EditorHost.idle();
        assertNull(fragment());

        Bitmap photo = activity.sourceBitmap;
        assertEquals(SIZE, photo.getWidth());
        // Finds the row the stroke covered most: the first y in the middle column with the highest
        // mask alpha, which must then be fully opaque.
        int row = 0;
        for (int y = 0; y < SIZE; y++) {
            if (Color.alpha(mask.getPixel(SIZE / 2, y)) > Color.alpha(mask.getPixel(SIZE / 2, row))) row = y;
        }
        assertEquals(255, Color.alpha(mask.getPixel(SIZE / 2, row)));
        // 15 px from the colour edge is only reached by a strong blur.
        assertNotEquals(Color.BLUE, photo.getPixel(SIZE / 2 - 15, row));
        assertNotEquals(Color.WHITE, photo.getPixel(SIZE / 2 + 15, row));
        // Samples every seventh pixel. Wherever the mask is clear, the saved photo must keep its
        // original colour, which shows the blur stays inside the stroke.
        for (int y = 0; y < SIZE; y += 7) {
            for (int x = 0; x < SIZE; x += 7) {
                if (Color.alpha(mask.getPixel(x, y)) == 0) {
                    assertEquals(x < SIZE / 2 ? Color.BLUE : Color.WHITE, photo.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void undoBeforeSaveKeepsThePhotoBackClosesAndOpenTabOneOpens() {
        BlurView blurView = open();
        EditorHost.stroke(blurView);
        View undo = activity.findViewById(R.id.cut_editor_undo);
        // The stroke enables undo and one undo disables it, so the save has no stroke to apply.
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertTrue(!undo.isEnabled());
        fragment().getView().findViewById(R.id.btnSave).performClick();
        EditorHost.idle();
        assertNull(fragment());
        Bitmap photo = activity.sourceBitmap;
        // Every fifth pixel of the middle row, where the stroke ran, still has its original
        // colour.
        for (int x = 0; x < SIZE; x += 5) {
            assertEquals(x < SIZE / 2 ? Color.BLUE : Color.WHITE, photo.getPixel(x, SIZE / 2));
        }

        EditorHost.stroke(open());
        activity.onBackPressed();
        EditorHost.idle();
        assertNull(fragment());
        // Back after a new stroke discards it: sourceBitmap is still the same object.
        assertSame(photo, activity.sourceBitmap);

        // OpenTab 1 starts a new editor with the blur fragment already visible, without any click.
        activity = EditorHost.start(EditorHost.intent(path, 1));
        assertTrue(fragment().isVisible());
    }

    private Fragment fragment() {
        // Returns null once the fragment is closed, which the tests use to check that save or back
        // removed it.
        return activity.getFragmentManager().findFragmentByTag("blur_fragment");
    }

    private BlurView open() {
        // Idles after the click so the fragment transaction has run before visibility is checked.
        activity.myClickHandler(activity.findViewById(R.id.button_square_blur));
        EditorHost.idle();
        assertTrue(fragment().isVisible());
        return EditorHost.blurView(activity);
    }
}
