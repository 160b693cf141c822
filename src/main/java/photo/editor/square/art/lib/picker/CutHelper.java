/*
 * Resolves a picker result to a local path in imagePath. File URIs keep their own path. Other URIs
 * are copied into one fixed cache file, picked_image, which each new pick overwrites. onCutReady
 * runs only after a bounds-only decode of that path reports a positive width.
 */
package photo.editor.square.art.lib.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an image picker's result into a readable file: a file URI is used as it is, a content
 * URI's stream is copied into the app's cache. The file's path is then in imagePath and, when
 * the file decodes as an image, the callback's onCutReady runs.
 */
public class CutHelper {

    public interface CutCallback {
        void onCutReady();
    }

    public String imagePath;
    private final Activity activity;
    private CutCallback callback;

    public CutHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(CutCallback callback) {
        this.callback = callback;
    }

    /** Does nothing when the result holds no URI or the image can't be read. */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            imagePath = uri.getPath();
        } else {
            File file = new File(activity.getCacheDir(), "picked_image");
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    // With no stream the pick is dropped and imagePath keeps its earlier value.
                    return;
                }
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read reports no more bytes, so memory use doesn't
                // depend on the image's size.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            imagePath = file.getAbsolutePath();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        // outWidth stays -1 when the file is not an image, so the callback is skipped, though
        // imagePath already holds the path.
        if (callback != null && bounds.outWidth > 0) {
            callback.onCutReady();
        }
    }
}
