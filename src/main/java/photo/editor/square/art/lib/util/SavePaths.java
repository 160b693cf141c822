/*
 * Builds the save folder's path from the app's own pictures folder and a name from resources.
 */
package photo.editor.square.art.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import insta.photo.editor.R;

/**
 * Where saved pictures go.
 */
public class SavePaths {

    /**
     * The folder named by R.string.directory under the app's pictures folder, ending with a
     * separator, e.g. ".../files/Pictures/PhotoEditor/". Falls back to the app's internal files
     * when external storage is not available. The folder is not created here.
     */
    public static String getSaveDirectory(Context context) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available; the same
        // subfolder under the internal files folder is then used.
        if (pictures == null) {
            pictures = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The trailing separator lets callers append a file name directly.
        return new File(pictures, context.getString(R.string.directory)).getAbsolutePath() + File.separator;
    }
}
