/*
 * Describes one pattern as either a drawable id or a file path, with the other field left at 0 or
 * null. decode picks the loader by which one is set, and getGroupPatterns expands a group icon
 * into its patterns.
 */
package app.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * One entry of a pattern list: a built-in drawable or an image file of a group folder on disk.
 */
public class PatternItem {
    /** The drawable, or 0 for a file item. */
    public final int resId;
    /** The image file, or null for a drawable item. */
    public final String path;

    public PatternItem(int resId) {
        this.resId = resId;
        this.path = null;
    }

    public PatternItem(String path) {
        this.resId = 0;
        this.path = path;
    }

    public Bitmap decode(Context context) {
        // BitmapFactory returns null when the file or resource cannot be decoded.
        return path != null ? BitmapFactory.decodeFile(path) : BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * For a group icon, the patterns of its group: the files beside an icon on disk, or the
     * built-in row of PatternLibrary.patternResIds that a built-in icon stands for (empty otherwise).
     */
    public ArrayList<PatternItem> getGroupPatterns() {
        if (path != null) {
            return PatternLibrary.loadPatternsFromPath(path);
        }
        ArrayList<PatternItem> patterns = new ArrayList<>();
        // Icon rows start at index 2: icon i pairs with pattern row i - 2, so icons 0 and 1 have
        // no built-in row; every matching icon adds its row.
        for (int i = 2; i < PatternLibrary.patternIconIds.length; i++) {
            if (PatternLibrary.patternIconIds[i] == resId) {
                for (int id : PatternLibrary.patternResIds[i - 2]) {
                    patterns.add(new PatternItem(id));
                }
            }
        }
        return patterns;
    }
}
