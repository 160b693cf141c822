/*
 * Names one sticker's image by a drawable id or an asset path; each constructor sets only its own
 * source, leaving resId 0 or path null.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of a gallery or pattern list: a drawable id, or an asset path (resId 0).
 * selectedCount is 1 while it is picked in the gallery.
 */
public class StickerItem {
    public int resId;
    public boolean loaded;
    public int selectedCount;
    private String path;

    public StickerItem(int resId) {
        this.resId = resId;
    }

    public StickerItem(String assetPath) {
        this.path = assetPath;
    }

    /** The asset path, or null for a drawable item. */
    public String getPath() {
        return path;
    }
}
