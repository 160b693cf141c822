/*
 * Provides the sticker catalog data: one navigation entry, built from string and drawable
 * resources and marked selected, and a table of fifty sticker drawable ids. The entry array and
 * the id table are both built fresh on each call, and the id table has one row, the same count as
 * the entries getStickers returns. stickerClass and emptyView always return null, so their callers
 * must handle a null result.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

import insta.photo.editor.R;

public class StickerCatalog {

    /**
     * Always returns null; there is no class for a caller to instantiate or launch.
     */
    public static Class stickerClass(){
        return null;
    }

    /**
     * Always returns null; a caller that adds the result to a layout must check for null first.
     */
    public static View emptyView(Activity activity){
        return null;
    }

    /**
     * Returns a new one-element array on each call, so changing the selection on it affects only
     * the copy that caller holds.
     */
    public static NavItem[] getStickers(Context context){
        NavItem[] stickers = new NavItem[1];
        stickers[0] = new NavItem(
                context.getString(R.string.sticker_navigation_name_list_insta_frame),
                R.drawable.list_sticker_insta_frame,
                112
        );
        // The only entry is marked selected because nothing else could be chosen.
        stickers[0].setSelected(true);
        return stickers;
    }

    /**
     * Builds a new array on each call; row 0 holds fifty ids and lines up with entry 0 of
     * getStickers.
     */
    public static int[][] getStickerResIds(){
        return new int[][]{
                {R.drawable.sticker_insta_frame_001, R.drawable.sticker_insta_frame_002,
                        R.drawable.sticker_insta_frame_003, R.drawable.sticker_insta_frame_004,
                        R.drawable.sticker_insta_frame_005, R.drawable.sticker_insta_frame_006,
                        R.drawable.sticker_insta_frame_007, R.drawable.sticker_insta_frame_008,
                        R.drawable.sticker_insta_frame_009, R.drawable.sticker_insta_frame_010,
                        R.drawable.sticker_insta_frame_011, R.drawable.sticker_insta_frame_012,
                        R.drawable.sticker_insta_frame_013, R.drawable.sticker_insta_frame_014,
                        R.drawable.sticker_insta_frame_015, R.drawable.sticker_insta_frame_016,
                        R.drawable.sticker_insta_frame_017, R.drawable.sticker_insta_frame_018,
                        R.drawable.sticker_insta_frame_019, R.drawable.sticker_insta_frame_020,
                        R.drawable.sticker_insta_frame_021, R.drawable.sticker_insta_frame_022,
                        R.drawable.sticker_insta_frame_023, R.drawable.sticker_insta_frame_024,
                        R.drawable.sticker_insta_frame_025, R.drawable.sticker_insta_frame_026,
                        R.drawable.sticker_insta_frame_027, R.drawable.sticker_insta_frame_028,
                        R.drawable.sticker_insta_frame_029, R.drawable.sticker_insta_frame_030,
                        R.drawable.sticker_insta_frame_031, R.drawable.sticker_insta_frame_032,
                        R.drawable.sticker_insta_frame_033, R.drawable.sticker_insta_frame_034,
                        R.drawable.sticker_insta_frame_035, R.drawable.sticker_insta_frame_036,
                        R.drawable.sticker_insta_frame_037, R.drawable.sticker_insta_frame_038,
                        R.drawable.sticker_insta_frame_039, R.drawable.sticker_insta_frame_040,
                        R.drawable.sticker_insta_frame_041, R.drawable.sticker_insta_frame_042,
                        R.drawable.sticker_insta_frame_043, R.drawable.sticker_insta_frame_044,
                        R.drawable.sticker_insta_frame_045, R.drawable.sticker_insta_frame_046,
                        R.drawable.sticker_insta_frame_047, R.drawable.sticker_insta_frame_048,
                        R.drawable.sticker_insta_frame_049, R.drawable.sticker_insta_frame_050,}
        };
    }


}
