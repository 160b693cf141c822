/*
 * Robolectric tests for the pip page and the cut flow, driving SquareArtActivity through
 * EditorHost. The first test walks the pip list: three top-level entries, a folder entry that
 * swaps in its two images and shows back, an image that becomes the photo, and entry 0, which
 * starts a picker whose result replaces the photo only when it decodes. The second runs the cut
 * path in order: permission, picker, CutActivity, the saved cut-out, then that cut-out placed as a
 * centred sticker, and a later fromFrame -3 start that opens with a sticker. The item and asset
 * helpers supply the views and the expected bitmaps, and ShadowCutAssets keeps the folder counts
 * as Android lists them.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.blur.BlurView;
import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** The pip page and the cut flow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class PipCutTest {

    @Test
    public void pipPageListsTheFoldersAndTheirImagesBecomeThePhoto() throws Exception {
        // The second intent argument 2 opens the editor on the pip page, which the next line
        // checks as flipper child 5.
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(
                EditorHost.photo("pip.png", 100, 100, Color.GREEN).getPath(), 2));
        assertEquals(5, activity.toolFlipper.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.button_pip).isShown());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView_pattern_cut);
        View back = activity.findViewById(R.id.back_frame);
        // Top level: entry 0 starts the picker and entry 1 is a folder whose second image is
        // cut/animals/a2.png.
        assertEquals(3, list.getAdapter().getItemCount());
        assertThumbnails(list);
        assertFalse(back.isShown());

        // The click's work is posted, so idle() must run before the count changes from 3 to the
        // folder's 2.
        item(list, 1).performClick();
        EditorHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertThumbnails(list);
        assertTrue(back.isShown());
        item(list, 1).performClick();
        EditorHost.idle();
        // sameAs compares pixels and size, so the photo must be the asset decoded unscaled.
        assertTrue(asset("cut/animals/a2.png").sameAs(activity.sourceBitmap));

        back.performClick();
        EditorHost.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(back.isShown());

        item(list, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2607, pick.requestCode);
        // Bytes that no decoder accepts check that a failed pick keeps the current photo.
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // The reference is kept so that assertSame proves the same Bitmap object remains, not just
        // equal pixels.
        Bitmap shown = activity.sourceBitmap;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        EditorHost.idle();
        assertSame("a file that is no image leaves the photo", shown, activity.sourceBitmap);
        File picked = EditorHost.photo("picked.png", 80, 60, Color.YELLOW);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditorHost.idle();
        // (10, 30) lies in the left half of the 80x60 picture, the half that holds the given
        // colour.
        assertEquals(Color.YELLOW, activity.sourceBitmap.getPixel(10, 30));
    }

    @Test
    public void cutOutBecomesACentredStickerAndTheFromFrameStartUsesIt() throws Exception {
        // A count of 5 makes this the sixth launch, so the sticker gallery stays shut and the
        // container ends up with the cut-out as its only child.
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        File photo = EditorHost.photo("cut.png", 200, 200, Color.RED);
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(photo.getPath(), 2));
        ShadowActivity shadow = shadowOf(activity);
        // The cut button first asks for a permission; the test answers with GRANTED under the same
        // request code, 2407, that the picker then uses.
        activity.myClickHandler(activity.findViewById(R.id.button_pip_cut));
        activity.onRequestPermissionsResult(2407, shadow.getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(2407, pick.requestCode);
        // Returning the picked photo makes the editor at once start CutActivity with the photo's
        // path under "path".
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertEquals(2507, cut.requestCode);
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.intent.getStringExtra("path"));

        CutActivity cutActivity = Robolectric.buildActivity(CutActivity.class, cut.intent).setup().get();
        EditorHost.idle();
        // After one stroke on the blur view and save, the cut-out is expected transparent at its
        // centre and still red near the top left.
        EditorHost.stroke(EditorHost.blurView(cutActivity));
        cutActivity.findViewById(R.id.btnSave).performClick();
        assertTrue(cutActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cutActivity).getResultCode());
        // The cut-out arrives as the app's private file temp.png, readable through the editor's
        // context because both activities share the app's files.
        Bitmap cutOut = BitmapFactory.decodeStream(activity.openFileInput("temp.png"));
        int w = cutOut.getWidth(), h = cutOut.getHeight();
        assertEquals(0, Color.alpha(cutOut.getPixel(w / 2, h / 2)));
        assertEquals(Color.RED, cutOut.getPixel(w / 4, 5));

        // The result carries no data; the editor places the sticker from temp.png, not from the
        // intent.
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, null);
        EditorHost.idle();
        assertEquals(1, activity.stickerContainer.getChildCount());
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        // The bitmap's centre in sticker coordinates is left + w/2, top + h/2; mapping it through
        // the sticker matrix gives its screen point, which must be within 1 px of the container's
        // centre.
        float[] centre = {sticker.getStickerData().left + w / 2f, sticker.getStickerData().top + h / 2f};
        sticker.getData().getMatrix().mapPoints(centre);
        assertEquals(activity.stickerContainer.getWidth() / 2f, centre[0], 1);
        assertEquals(activity.stickerContainer.getHeight() / 2f, centre[1], 1);

        // No path and fromFrame -3 open the editor on asset cut/animals/a1.png with a sticker
        // already placed.
        SquareArtActivity fromCut = EditorHost.start(EditorHost.intent(null, -1).putExtra("fromFrame", -3));
        assertTrue(asset("cut/animals/a1.png").sameAs(fromCut.sourceBitmap));
        assertTrue(fromCut.stickerContainer.getChildAt(0) instanceof StickerView);
    }

    /**
     * Items are not the list's direct children: the helper goes into the first child's first child
     * and takes the index-th view there, so it depends on that nesting.
     */
    private static View item(RecyclerView list, int index) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    private static void assertThumbnails(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every entry on both levels must have a thumbnail drawable set.
            assertNotNull(((ImageView) item(list, i).findViewById(R.id.overlay_pattern_image)).getDrawable());
        }
    }

    private static Bitmap asset(String path) throws Exception {
        // Expected bitmaps are decoded straight from the assets; try-with-resources closes the
        // stream.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
