/*
 * Keeps one int in a private preferences file: getCount reads it (0 when absent) and saveCount
 * stores the given value plus one.
 */
package photo.editor.square.art.lib.prefs;

import android.content.Context;

/**
 * Counts the editor's launches in SharedPreferences, so the sticker panel opens by itself only on
 * the first few of them.
 */
public class LaunchCounter {
    private static final String PREFS = "launch_counter";
    private static final String KEY = "open_count";

    /** How many launches have been recorded; 0 before the first. */
    public static int getCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0);
    }

    /** Records this launch after count earlier ones: the stored count becomes count + 1. */
    public static void saveCount(Context context, int count) {
        // Callers pass what getCount returned, so a stored 2 becomes 3; apply writes it to disk in
        // the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, count + 1).apply();
    }
}
