/*
 * Tests for how SquareArtActivity opens on the photo from its intent. They check the square frame
 * fitted on the main page and its drawing, decoding capped by MAX_SIZE and turned by
 * orientationImage, the fromFrame path that decodes "background" instead, paths that cannot be
 * read, which finish with a toast before any canvas exists, and LaunchCounter, which lets the
 * sticker gallery open by itself up to the fifth launch only. Each test builds its photo with
 * EditorHost.photo, whose left half is the given colour and right half white, as the pixel checks
 * show.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import insta.photo.editor.R;
import photo.editor.square.art.lib.prefs.LaunchCounter;

/** The start job: the editor opens on the photo that the picker hands over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class StartJobTest {
    /**
     * The application context is shared by the tests for strings, files and the launch counter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoOpensFittedInTheSquareFrameOnTheMainPage() throws Exception {
        File photo = EditorHost.photo("start.png", 400, 300, Color.RED);
        // Tab -1 opens the main page, flipper child 6.
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(photo.getPath(), -1));
        SquareArtActivity.CollageCanvasView canvas = activity.canvasView;

        assertSame(activity.findViewById(R.id.nocrop_main_layout), canvas.getParent());
        assertEquals(6, activity.toolFlipper.getDisplayedChild());
        // 360 dp at xhdpi is 720 px, and the frame is square.
        assertEquals(720, canvas.fitWidth);
        assertEquals(720, canvas.fitHeight);
        // The 400x300 photo fits the 720 width: scale 1.8 gives height 540, centred as (720 − 540)
        // / 2 = 90, so it spans offsetY + 90 to offsetY + 630.
        RectF shown = new RectF(0, 0, 400, 300);
        canvas.imageMatrix.mapRect(shown);
        assertEquals(new RectF(canvas.offsetX, canvas.offsetY + 90, canvas.offsetX + 720, canvas.offsetY + 630), shown);

        // 720x1280 is the whole screen, 360x640 dp at xhdpi.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));
        int y = (int) shown.centerY();
        // Points 20 px inside each edge avoid blending at the edges and the line between the
        // halves.
        assertEquals(Color.RED, screen.getPixel((int) shown.left + 20, y));
        assertEquals(Color.WHITE, screen.getPixel((int) shown.right - 20, y));
    }

    @Test
    public void photoIsDecodedWithinMaxSizeAndTurnedByItsOrientation() throws Exception {
        Intent intent = EditorHost.intent(EditorHost.photo("big.png", 1000, 500, Color.RED).getPath(), -1);
        // With MAX_SIZE 300 the 1000x500 photo decodes at 300x150, and the 90° turn makes it
        // 150x300.
        intent.putExtra("MAX_SIZE", 300);
        intent.putExtra("orientationImage", 90);
        Bitmap source = EditorHost.start(intent).sourceBitmap;

        assertEquals(150, source.getWidth());
        assertEquals(300, source.getHeight());
        // Turned clockwise: the red left half is now on top.
        assertEquals(Color.RED, source.getPixel(75, 60));
        assertEquals(Color.WHITE, source.getPixel(75, 240));
    }

    @Test
    public void otherFramesDecodeBackgroundAndUnreadablePathsFinishWithTheError() throws Exception {
        Intent framed = EditorHost.intent(null, -1);
        // With fromFrame 7 the photo comes from "background", decoded at full size 64x48.
        framed.putExtra("fromFrame", 7);
        framed.putExtra("background", EditorHost.photo("bg.png", 64, 48, Color.BLUE).getPath());
        SquareArtActivity activity = EditorHost.start(framed);
        assertEquals(64, activity.sourceBitmap.getWidth());
        assertEquals(48, activity.sourceBitmap.getHeight());

        File notImage = new File(context.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        // A missing file and a file that does not decode both fail the same way.
        for (String path : new String[] {"/no/such/photo.png", notImage.getPath()}) {
            // Resetting the toasts makes the latest one belong to this attempt.
            ShadowToast.reset();
            // Only create() runs, because the activity finishes inside onCreate, before any canvas
            // is made.
            SquareArtActivity failed = Robolectric.buildActivity(SquareArtActivity.class,
                    EditorHost.intent(path, -1)).create().get();
            assertTrue(failed.isFinishing());
            assertNull(failed.canvasView);
            assertEquals(context.getString(R.string.square_lib_load_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stickerPanelOpensByItselfOnTheFirstFiveLaunchesOnly() throws Exception {
        String path = EditorHost.photo("count.png", 40, 40, Color.RED).getPath();
        LaunchCounter.saveCount(context, 3); // four launches so far
        // After this launch the count reads 5 and the gallery fragment is attached.
        SquareArtActivity fifth = EditorHost.start(EditorHost.intent(path, -1));
        assertEquals(1, ((ViewGroup) fifth.findViewById(R.id.sticker_grid_fragment_container)).getChildCount());
        assertEquals(5, LaunchCounter.getCount(context));

        // The next launch leaves the container empty and the count stays at 5, so counting stops
        // there.
        SquareArtActivity sixth = EditorHost.start(EditorHost.intent(path, -1));
        assertEquals(0, ((ViewGroup) sixth.findViewById(R.id.sticker_grid_fragment_container)).getChildCount());
        assertEquals(5, LaunchCounter.getCount(context));
    }
}
