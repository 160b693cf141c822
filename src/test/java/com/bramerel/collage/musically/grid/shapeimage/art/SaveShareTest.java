/*
 * Tests for saving and sharing the framed picture from SquareArtActivity. start() launches on a
 * 400x400 photo with the launch count at 5, click() goes through the activity's click handler and
 * idles, and await() polls while the save task runs off the main thread so that what it posts back
 * to the looper gets delivered. The tests cover the JPEG written to the save directory and
 * SaveActivity opening, sharing to a fixed package with a fallback when nothing resolves it, a
 * failed write that reports an error, and the three buttons of the leave dialog. near() compares
 * colours loosely because JPEG compression shifts pixels.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Supplier;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;
import photo.editor.square.art.lib.util.SavePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class SaveShareTest {

    /**
     * Count 5 keeps the sticker gallery from opening by itself, so tests open it only when they
     * ask for it.
     */
    private static SquareArtActivity start() throws Exception {
        LaunchCounter.saveCount(RuntimeEnvironment.getApplication(), 5);
        return EditorHost.start(EditorHost.intent(EditorHost.photo("save.png", 400, 400, Color.RED).getAbsolutePath(), -1));
    }

    /**
     * Calls myClickHandler directly instead of performClick, then idles so that posted work runs.
     */
    private static void click(SquareArtActivity activity, int id) {
        activity.myClickHandler(activity.findViewById(id));
        EditorHost.idle();
    }

    /** Idles the main looper while the save task works in the background, until poll gives non-null (20 s at most). */
    private static <T> T await(Supplier<T> poll) throws Exception {
        // nanoTime is monotonic, so a change of wall clock cannot move the 20 s deadline.
        long end = System.nanoTime() + 20_000_000_000L;
        T result;
        // Polls before sleeping, so a ready result returns at once; after the deadline result
        // stays null and the assertion below fails with "timed out".
        while ((result = poll.get()) == null && System.nanoTime() < end) {
            Thread.sleep(20);
            EditorHost.idle();
        }
        assertNotNull("timed out", result);
        return result;
    }

    /**
     * Sums the absolute RGB differences and ignores alpha; (250, 5, 5) against red gives 5 + 5 + 5
     * = 15, under 40, so it passes.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void saveWritesTheFramedPictureAndOpensSaveActivity() throws Exception {
        SquareArtActivity activity = start();
        // The first gallery item becomes sticker child 0, and the text "Hello" becomes child 1.
        click(activity, R.id.button_mirror_sticker);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        click(activity, R.id.button_mirror_text);
        ((EditText) activity.findViewById(R.id.canvas_text_input)).setText("Hello");
        activity.findViewById(R.id.canvas_text_done).performClick();
        EditorHost.idle();
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        // The text, placed over the sticker, is dragged 200 px down.
        View text = activity.stickerContainer.getChildAt(1);
        float cx = text.getWidth() / 2f, cy = text.getHeight() / 2f;
        // All three events use down and event time 0 and no meta state; only y changes, by 200 px,
        // between DOWN and MOVE.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx, cy + 200, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy + 200, 0));

        // The save runs in the background, so the started activity is polled rather than read at
        // once.
        click(activity, R.id.button_save_square_image);
        IntentForResult started = await(shadowOf(activity)::getNextStartedActivityForResult);
        assertEquals(SaveActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1346, started.requestCode);
        String path = started.intent.getStringExtra("imagePath");
        // The path must be the save directory string plus the file name, so the directory string
        // ends in a separator.
        assertEquals(SavePaths.getSaveDirectory(activity) + new File(path).getName(), path);
        assertEquals("SquareArt", started.intent.getStringExtra("folder"));
        assertTrue(started.intent.getBooleanExtra("should_show_ads", false));
        // The written file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap out = BitmapFactory.decodeFile(path, options);
        // outMimeType shows the file is a JPEG whatever its name says.
        assertEquals("image/jpeg", options.outMimeType);
        // The output side comes from getMaxSide with a 2048 cap; the ±1 tolerance allows for
        // rounding.
        int side = (int) CollageUtils.getMaxSide(activity, 2048f);
        assertEquals(side, out.getWidth(), 1);
        assertEquals(side, out.getHeight(), 1);
        // The photo's red left and white right half either side of its centre.
        assertTrue(near(Color.RED, out.getPixel(side / 4, side / 2)));
        assertTrue(near(Color.WHITE, out.getPixel(side * 3 / 4, side / 2)));
        // The sticker stands at the centre (cx, cy) of the screen, the text 200 px below. A screen point
        // lands in the picture minus the frame's offset, times the output scale.
        SquareArtActivity.CollageCanvasView canvas = activity.canvasView;
        // fitWidth is the frame's on-screen width in px, so scale turns screen px into output px:
        // with fitWidth 720 and side 2048, a point 100 px right of offsetX lands at x ≈ 284.
        float scale = (float) side / canvas.fitWidth;
        int px = (int) ((cx - canvas.offsetX) * scale), py = (int) ((cy - canvas.offsetY) * scale);
        Bitmap sb = sticker.originalBitmap;
        assertTrue(near(sb.getPixel(sb.getWidth() / 2, sb.getHeight() / 2), out.getPixel(px, py)));
        int textColor = activity.getResources().getColor(R.color.canvas_text_color), textPixels = 0;
        // Rows span 140 to 260 screen px below the sticker centre, 60 either side of the 200 px
        // drag, scaled; columns span ±200 output px, unscaled. More than 200 text-coloured pixels
        // must lie there.
        for (int y = py + (int) (140 * scale); y < py + 260 * scale; y++) {
            for (int x = px - 200; x < px + 200; x++) textPixels += near(textColor, out.getPixel(x, y)) ? 1 : 0;
        }
        assertTrue("the text is drawn where it stands", textPixels > 200);

        // A SaveActivity built from the same intent must show the image, and the banner too, since
        // should_show_ads is true.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, started.intent).setup().get();
        assertNotNull(((ImageView) save.findViewById(R.id.save_activity_image)).getDrawable());
        assertEquals(View.VISIBLE, save.findViewById(R.id.save_activity_banner).getVisibility());
    }

    @Test
    public void shareGoesToInstagramOrSaysItIsMissing() throws Exception {
        SquareArtActivity activity = start();
        // Without activity checking the share intent starts even though no app has that package;
        // it goes out with request code 470 and a stream Uri to a file that exists.
        click(activity, R.id.button_save_square_instagram);
        IntentForResult sent = await(shadowOf(activity)::getNextStartedActivityForResult);
        assertEquals(470, sent.requestCode);
        assertEquals("com.instagram.android", sent.intent.getPackage());
        assertTrue(new File(((Uri) sent.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        // checkActivities(true) makes starting an activity that nothing resolves fail, so the
        // second share shows the missing-app toast and opens SaveActivity instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.button_save_square_instagram);
        IntentForResult opened = await(shadowOf(activity)::getNextStartedActivityForResult);
        assertEquals(activity.getString(R.string.no_instagram_app), ShadowToast.getTextOfLatestToast());
        assertEquals(SaveActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Both clicks wrote and scanned a file, hence two saved paths.
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void aFailedWriteSaysSoAndOpensNothing() throws Exception {
        SquareArtActivity activity = start();
        // A plain file created at the save directory's path makes the write fail.
        File folder = new File(SavePaths.getSaveDirectory(activity));
        folder.getParentFile().mkdirs();
        assertTrue("a file stands where the folder goes", folder.createNewFile());
        click(activity, R.id.button_save_square_image);
        String error = activity.getString(R.string.save_image_lib_save_error);
        // The toast is the only sign of failure, so await polls its text and returns the message
        // once it matches.
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? error : null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void leavingAsksWhetherToSave() throws Exception {
        SquareArtActivity activity = start();
        // Cancel opens the leave dialog; its negative button dismisses it and the editor stays
        // open.
        click(activity, R.id.button_cancel_square_image);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse("cancel stays", activity.isFinishing());

        // Back on the main page opens the same dialog.
        activity.onBackPressed();
        EditorHost.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("back on the main page asks", dialog.isShowing());
        // Positive saves and then finishes; finishing comes after the background write, so it is
        // awaited before the folder is listed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.isFinishing() ? activity : null);
        File folder = new File(SavePaths.getSaveDirectory(activity));
        assertEquals(1, folder.list().length);
        assertEquals(activity.getString(R.string.save_image_lib_image_saved_message, "SquareArt"), ShadowToast.getTextOfLatestToast());
        assertNull("save and leave opens no SaveActivity", shadowOf(activity).getNextStartedActivity());

        // A second activity shares the same save folder, so the file count carries over from the
        // first half.
        SquareArtActivity other = start();
        click(other, R.id.button_cancel_square_image);
        // Neutral finishes without saving, leaving the folder at one file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        EditorHost.idle();
        assertTrue("no leaves", other.isFinishing());
        assertEquals("without saving", 1, folder.list().length);
    }
}
