/*
 * Adds no placement state of its own: StickerView draws at the left and top it inherits from
 * DecorateData. stickerIds is indexed by group first and sticker second, with three drawables in
 * every group, so in stickerIds[g][k] k runs from 0 to 2.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import com.bramerel.collage.musically.grid.canvas.DecorateData;

import insta.photo.editor.R;

/**
 * A placed sticker's data: its placement (getMatrix, left, top) on the canvas. The static
 * stickerIds are the built-in groups, one row each in the gallery drawer's order.
 */
public class StickerData extends DecorateData {

    /** Accessory, cat face, dog face, emoji, monster, glasses, hat, flower crown, rainbow, text, others. */
    public static final int[][] stickerIds = {
            {R.drawable.sticker_accessory_01, R.drawable.sticker_accessory_02, R.drawable.sticker_accessory_03},
            {R.drawable.sticker_cat_face_01, R.drawable.sticker_cat_face_02, R.drawable.sticker_cat_face_03},
            {R.drawable.sticker_dog_face_01, R.drawable.sticker_dog_face_02, R.drawable.sticker_dog_face_03},
            {R.drawable.sticker_emoji_01, R.drawable.sticker_emoji_02, R.drawable.sticker_emoji_03},
            {R.drawable.sticker_monster_01, R.drawable.sticker_monster_02, R.drawable.sticker_monster_03},
            {R.drawable.sticker_glasses_01, R.drawable.sticker_glasses_02, R.drawable.sticker_glasses_03},
            {R.drawable.sticker_hat_01, R.drawable.sticker_hat_02, R.drawable.sticker_hat_03},
            {R.drawable.sticker_flower_crown_01, R.drawable.sticker_flower_crown_02, R.drawable.sticker_flower_crown_03},
            {R.drawable.sticker_rainbow_01, R.drawable.sticker_rainbow_02, R.drawable.sticker_rainbow_03},
            {R.drawable.sticker_text_01, R.drawable.sticker_text_02, R.drawable.sticker_text_03},
            {R.drawable.sticker_others_01, R.drawable.sticker_others_02, R.drawable.sticker_others_03},
    };

    /**
     * StickerView calls this when it is given null data, so a new sticker starts from whatever
     * placement DecorateData's constructor sets.
     */
    public StickerData() {
    }
}
