/*
 * Drives the editor's background tools end to end on a 300x100 photo, in this order: cascade, a
 * picked background image, the blur bar, then the colour and pattern groups of the background
 * page. Checks read the activity's fields and render the canvas view before and after each step,
 * so a step passes only if it sets the state and also changes the drawn pixels. The steps share
 * one test because each builds on what the previous one left: the cascade mode, the picked image
 * and the blur radius last applied.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.pattern.PatternStorage;
import insta.photo.editor.R;
import photo.editor.square.art.lib.pattern.PatternManager;
import photo.editor.square.art.lib.prefs.LaunchCounter;
import photo.editor.square.art.lib.util.ColorTable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class BackgroundPageTest {

    @Test
    public void coloursPatternsImageAndBlurBarsChangeTheBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LaunchCounter.saveCount(context, 5);
        // The pattern directory for group1 gets two 8x8 files, pattern_icon.png and p1.png. The
        // later check that this group lists one item shows that only p1.png counts as a pattern.
        File group = PatternStorage.getDirectory(context, "group1");
        EditorHost.photo("icon.png", 8, 8, Color.BLUE).renameTo(new File(group, "pattern_icon.png"));
        EditorHost.photo("p.png", 8, 8, Color.GREEN).renameTo(new File(group, "p1.png"));
        // Passing -1 makes the intent carry no OpenTab extra.
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(
                EditorHost.photo("photo.png", 300, 100, Color.RED).getAbsolutePath(), -1));
        SquareArtActivity.CollageCanvasView canvas = activity.canvasView;

        // Cascade: nested cells of the blurred photo; the number and blur bars redraw them.
        activity.myClickHandler(activity.findViewById(R.id.button_square_cascade));
        EditorHost.idle();
        assertEquals(4, activity.toolFlipper.getDisplayedChild());
        assertEquals(2, canvas.backgroundMode);
        assertBlurred(activity.sourceBitmap, canvas.effectBitmap);
        Bitmap before = draw(canvas);
        // Progress 1 gives two cells, so the count here is one more than the progress.
        activity.cascadeNumberSeekBar.setProgress(1);
        assertEquals(2, canvas.cascadeCount);
        Bitmap twoCells = draw(canvas);
        assertFalse(before.sameAs(twoCells));
        // Releasing the cascade's own blur bar at 20 also moves the main blur bar to 20, so the
        // two bars hold one radius.
        release(activity, activity.cascadeBlurSeekBar, 20);
        assertEquals(20, activity.blurSeekBar.getProgress());
        assertEquals(2, canvas.backgroundMode);
        assertFalse(twoCells.sameAs(draw(canvas)));

        // A picked image (request 244) becomes the blurred background and the blur page opens;
        // a file that is no image changes nothing.
        activity.myClickHandler(activity.findViewById(R.id.button_square_background));
        activity.myClickHandler(activity.findViewById(R.id.button_collage_pattern_image));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty file holds no image data, so it is a pick that decodes to nothing.
        File notImage = new File(context.getCacheDir(), "note.txt");
        new FileOutputStream(notImage).close();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        assertNull(activity.patternManager.backgroundBitmap);
        assertEquals(2, canvas.backgroundMode);
        // The picked image is 120x80. The width check below shows the kept background is this
        // bitmap at its own size.
        File image = EditorHost.photo("bg.png", 120, 80, Color.BLUE);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        EditorHost.idle();
        Bitmap background = activity.patternManager.backgroundBitmap;
        assertEquals(120, background.getWidth());
        // After the pick, the flipper shows child 2 and backgroundMode is 1, as asserted.
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        assertEquals(1, canvas.backgroundMode);
        assertBlurred(background, canvas.effectBitmap);

        // The blur bar: 0 shows the picked image as it is, the full bar blurs it again.
        before = draw(canvas);
        // Radius 0 makes effectBitmap the very same object as the background, not a copy, as
        // assertSame shows.
        release(activity, activity.blurSeekBar, 0);
        assertSame(background, canvas.effectBitmap);
        assertFalse(before.sameAs(draw(canvas)));
        // Cascade rebuilds from the radius last applied, so the image stays unblurred.
        activity.myClickHandler(activity.findViewById(R.id.button_square_cascade));
        assertSame(background, canvas.effectBitmap);
        // At 100, the full bar, the result again keeps the background's size but not its pixels.
        release(activity, activity.blurSeekBar, 100);
        assertBlurred(background, canvas.effectBitmap);

        // Background page, item 1: the colours; a picked one fills the frame and is marked.
        activity.myClickHandler(activity.findViewById(R.id.button_square_background));
        EditorHost.idle();
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        // row holds the page items 0 to 3 that are tapped below. colors lists the entries of
        // whichever item is open in color_container.
        RecyclerView row = (RecyclerView) activity.findViewById(R.id.recyclerView_pattern);
        View container = activity.findViewById(R.id.color_container);
        RecyclerView colors = (RecyclerView) activity.findViewById(R.id.recyclerView_color);
        before = draw(canvas);
        click(row, 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(ColorTable.colors.length, colors.getAdapter().getItemCount());
        // The tap on entry 9 is checked three ways: the mode turns to 0, fillPaint takes
        // ColorTable.colors[9], and the tapped cell's background becomes activity.redColor.
        click(colors, 9);
        assertEquals(0, canvas.backgroundMode);
        assertEquals(ColorTable.colors[9], canvas.fillPaint.getColor());
        assertEquals(activity.redColor, ((ColorDrawable) item(colors, 9).getBackground()).getColor());
        assertFalse(before.sameAs(draw(canvas)));

        // Item 2: the group found on disk; item 3: built-in group g1.
        click(row, 2);
        // The group from disk lists one entry: p1.png, not pattern_icon.png.
        assertEquals(1, colors.getAdapter().getItemCount());
        click(colors, 0);
        assertTrue(canvas.fillPaint.getShader() instanceof BitmapShader);
        // The 8x8 file's left half is green, so a green pixel (0, 0) in patternBitmap shows that
        // the file from disk is the one in use.
        assertEquals(Color.GREEN, canvas.patternBitmap.getPixel(0, 0));
        click(row, 3);
        assertEquals(16, colors.getAdapter().getItemCount());
        click(colors, 0);
        // patternBitmap must match the decoded pattern_g1_01 drawable pixel for pixel.
        assertTrue(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern_g1_01).sameAs(canvas.patternBitmap));

        // Back closes the container first; item 0 then goes back to plain white.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        // With the container already closed, handleBack returns false.
        assertFalse(PatternManager.handleBack(activity));
        click(row, 0);
        // Item 0 clears the shader set by the pattern taps and restores plain white.
        assertNull(canvas.fillPaint.getShader());
        assertEquals(Color.WHITE, canvas.fillPaint.getColor());
    }

    /**
     * A blur must keep the size and change at least one pixel. The photos from EditorHost.photo
     * have a hard colour edge down the middle, which a blur softens.
     */
    private static void assertBlurred(Bitmap source, Bitmap blurred) {
        assertEquals(source.getWidth(), blurred.getWidth());
        assertEquals(source.getHeight(), blurred.getHeight());
        assertFalse(source.sameAs(blurred));
    }

    /**
     * setProgress does not call onStopTrackingTouch, so the release is sent by hand. The looper is
     * then idled so that work posted by the listener finishes.
     */
    private static void release(SquareArtActivity activity, SeekBar bar, int progress) {
        bar.setProgress(progress);
        activity.seekBarListener.onStopTrackingTouch(bar);
        EditorHost.idle();
    }

    /**
     * Reaches an item through the recycler's first child, then that child's first child. All items
     * must therefore sit inside that one first row; an index past its children returns null and
     * the click fails.
     */
    private static View item(RecyclerView recycler, int index) {
        return ((ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    /**
     * Idles after the click so that work the tap posts to the main looper is done before the next
     * check.
     */
    private static void click(RecyclerView recycler, int index) {
        item(recycler, index).performClick();
        EditorHost.idle();
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its laid-out size. A view that is not laid
     * out has a width or height of 0, which createBitmap rejects.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
