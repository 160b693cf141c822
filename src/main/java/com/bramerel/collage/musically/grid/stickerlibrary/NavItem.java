/*
 * Holds one drawer row's display fields; the title, icon and badge may change after construction,
 * while id stays fixed. setSelected only stores a flag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One row of the sticker gallery's drawer: a group's title and icon. id names the group.
 */
public class NavItem {
    public String title;
    public int iconRes;
    public final int id;
    /** Shows the "new" badge on the row. */
    public boolean newBadge;
    private boolean selected;

    public NavItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
