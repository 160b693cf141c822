/*
 * Launches SquareArtActivity on the photo at -Dphoto, opening tab -DopenTab or -1 by default,
 * draws the window's decor view into an ARGB bitmap and writes it as PNG under target/. It makes
 * no assertions and reports the file's absolute path on standard output.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: opens the editor on the photo named by -Dphoto (and -DopenTab) and writes a PNG of the
 * screen to target/start-editor.png. The normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCutAssets.class)
public class StartEditor {
    @Test
    public void start() throws Exception {
        // Without -Dphoto this is null, and new File(null) throws NullPointerException.
        String photo = System.getProperty("photo");
        // An openTab value that is not a number makes parseInt throw.
        int openTab = Integer.parseInt(System.getProperty("openTab", "-1"));
        SquareArtActivity activity = EditorHost.start(EditorHost.intent(new File(photo).getAbsolutePath(), openTab));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, so the activity must already be laid
        // out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream cannot open.
        File out = new File("target/start-editor.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Editor started on " + photo + "; screen written to " + out.getAbsolutePath());
    }
}
