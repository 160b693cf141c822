/*
 * Helpers shared by the editor tests. They write test photos to the cache directory, build the
 * launch intent, start SquareArtActivity under Robolectric, run the main looper, and find and
 * stroke the BlurView. Callers make a photo, pass its path to intent, then start the editor. After
 * each click they call idle so that posted work is done before their checks.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.blur.BlurView;
import insta.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of the start: launches the editor with the extras that the app's photo picker gives.
 */
public final class EditorHost {
    private EditorHost() {}

    /** Writes a PNG photo of the given size: left half the colour, right half white. */
    public static File photo(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap with the colour, then paints the columns from width / 2 onwards
        // white. For width 301, the colour covers columns 0 to 149 and white covers 150 to 300.
        new Canvas(bitmap).drawColor(color);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) bitmap.setPixel(x, y, Color.WHITE);
        }
        // Reusing a name overwrites the earlier file in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back match exactly in the tests' pixel checks;
            // the quality value has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static Intent intent(String path, int openTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class);
        intent.putExtra("fromFrame", 0);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("MAX_SIZE", 1024);
        intent.putExtra("orientationImage", 0);
        // A negative openTab leaves the extra out; BlurBrushTest passes 1 to start on the blur
        // brush.
        if (openTab >= 0) intent.putExtra("OpenTab", openTab);
        return intent;
    }

    public static SquareArtActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and idle then runs
        // whatever those steps posted.
        SquareArtActivity activity = Robolectric.buildActivity(SquareArtActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The blur brush's picture inside a shown BlurEraserFragment. */
    public static BlurView blurView(Activity activity) {
        // Throws an AssertionError rather than returning null when no child of R.id.linear is a
        // BlurView.
        ViewGroup picture = (ViewGroup) activity.findViewById(R.id.linear);
        for (int i = 0; i < picture.getChildCount(); i++) {
            if (picture.getChildAt(i) instanceof BlurView) return (BlurView) picture.getChildAt(i);
        }
        throw new AssertionError("no BlurView");
    }

    /** A finger across the middle of the picture. */
    public static void stroke(BlurView view) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Starts at x 1 and moves in ten steps, 10 ms apart, to (width - 2) * i / 10, then lifts
        // at width - 1. For width 720, the moves land at 71.8, 143.6 and so on up to 718, all on
        // the middle row.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    (view.getWidth() - 2) * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, view.getWidth() - 1, y, 0));
    }
}
