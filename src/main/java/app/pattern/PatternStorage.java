/*
 * Maps group names to folders under the app's private files, and orders file listings by name.
 */
package app.pattern;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Where pattern groups live: one folder per group under the app's files, each holding a
 * pattern_icon image and its patterns.
 */
public class PatternStorage {

    /** The group folder of that name ("" for the root of all groups), created when missing. */
    public static File getDirectory(Context context, String name) {
        File dir = new File(new File(context.getFilesDir(), "patterns"), name);
        // The result of mkdirs is ignored, so the folder is returned even when it could not be
        // created.
        dir.mkdirs();
        return dir;
    }

    /** Sorts the files in place by name. */
    public static void sortFiles(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Case-sensitive: "B.png" sorts before "a.png".
                return a.getName().compareTo(b.getName());
            }
        });
    }
}
