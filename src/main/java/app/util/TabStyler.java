/*
 * Holds tab icon ids and builds a TabLayout's tabs from them.
 */
package app.util;

import android.support.design.widget.TabLayout;

import insta.photo.editor.R;

/**
 * Icons of the blur editor's two tabs (brush, blur), indexed by tab position.
 */
public class TabStyler {
    public static final int[] activeIcons = {R.drawable.tab_brush_active, R.drawable.tab_blur_active};
    public static final int[] inactiveIcons = {R.drawable.tab_brush_inactive, R.drawable.tab_blur_inactive};

    /**
     * Adds one tab per icon; the first tab, which TabLayout selects, gets its active icon.
     */
    public static void styleTabs(int[] inactive, int[] active, TabLayout tabLayout) {
        for (int i = 0; i < inactive.length; i++) {
            // Only index 0 reads active, so active needs just one entry, while inactive sets the
            // tab count.
            tabLayout.addTab(tabLayout.newTab().setIcon(i == 0 ? active[i] : inactive[i]));
        }
    }
}
