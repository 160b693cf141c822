/*
 * Keeps at most one gallery fragment under a fixed tag and talks to it through a GalleryListener,
 * attached again on every open or restore. A pick decodes the chosen drawables into StickerViews
 * added to the container, each wired to deselect its siblings and to report edit mode, and then
 * removes the gallery; back removes it too. The gallery's limit counts only the StickerView
 * children of the container, so texts and other overlays don't count toward it.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

import insta.photo.editor.R;

/**
 * Opens the sticker gallery over the editor and puts the stickers picked there into the sticker
 * container, then closes the gallery.
 */
public class StickerManager {

    private static final String GALLERY_TAG = "sticker_gallery_fragment";

    private FragmentActivity activity;
    private FrameLayout container;
    private StickerView.StickerViewEditModeListener editModeListener;
    /** The open gallery, null when none is open. */
    private StickerGalleryFragment gallery;

    /**
     * Adds the gallery into fragmentContainerId (or takes the one there); the stickers already in
     * container count toward its limit.
     */
    public void openStickerPanel(FragmentActivity activity, FrameLayout container, int fragmentContainerId,
                                 StickerView.StickerViewEditModeListener listener) {
        this.activity = activity;
        this.container = container;
        editModeListener = listener;
        // After recreation a gallery may already sit in the fragment manager under the tag;
        // finding it avoids adding a second one.
        if (gallery == null) {
            gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        }
        if (gallery == null) {
            gallery = new StickerGalleryFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragmentContainerId, gallery, GALLERY_TAG).commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions(); // the count below needs the gallery's view
        }
        gallery.setSelectionListener(new GalleryListener());
        gallery.setSelectedCount(countStickers(container));
    }

    /** Closes an open gallery and says whether there was one. */
    public boolean handleBack() {
        if (gallery == null) {
            return false;
        }
        close();
        return true;
    }

    /**
     * Gives a gallery found after recreation its listener again. The edit-mode listener is not
     * known here: stickers picked in it get one only when openStickerPanel runs again.
     */
    public void restoreFragment(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        // Null when no gallery survived, which leaves this manager with nothing open.
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery != null) {
            gallery.setSelectionListener(new GalleryListener());
        }
    }

    /** Selecting one sticker or text deselects the other overlays in container. */
    public static DecorateView.SelectedListener getSelectedListener(final FrameLayout container) {
        return new DecorateView.SelectedListener() {
            @Override
            public void onSelected(DecorateView view) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    // Skips the view just selected, so only its siblings lose selection; children
                    // that are not overlays are left alone.
                    if (child != view && child instanceof DecorateView) {
                        ((DecorateView) child).setViewSelected(false);
                    }
                }
            }
        };
    }

    private static int countStickers(FrameLayout container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        return count;
    }

    private void close() {
        // commitAllowingStateLoss lets the removal go through even after the activity's state is
        // saved; gallery is cleared at once, so handleBack and openStickerPanel see no gallery.
        activity.getSupportFragmentManager().beginTransaction().remove(gallery).commitAllowingStateLoss();
        gallery = null;
    }

    private class GalleryListener implements StickerGalleryFragment.StickerSelectionListener {

        /**
         * Each picked sticker (the gallery's items are all drawables) becomes a StickerView in
         * the container, as the editor builds one.
         */
        @Override
        public void onStickersSelected(StickerItem[] selected) {
            Resources res = activity.getResources();
            // The remove and scale handles are decoded once per batch and shared by every sticker
            // made in it.
            Bitmap remove = BitmapFactory.decodeResource(res, R.drawable.remove_text);
            Bitmap scale = BitmapFactory.decodeResource(res, R.drawable.scale_text);
            for (StickerItem item : selected) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, item.resId);
                // A resource that decodes to null is skipped, so fewer stickers can be added than
                // were picked.
                if (bitmap == null) {
                    continue;
                }
                // Null data makes the view start a fresh StickerData; the path is null because
                // these items are drawables.
                StickerView view = new StickerView(activity, bitmap, null, remove, scale, item.resId, null);
                view.setTextAndStickerSelectedListener(getSelectedListener(container));
                view.setStickerViewEditModeListener(editModeListener);
                container.addView(view);
            }
            // The gallery closes after any batch, even one in which every decode failed.
            close();
        }

        /** The gallery dropped its picks: its count is the container's stickers again. */
        @Override
        public void onClear() {
            gallery.setSelectedCount(countStickers(container));
        }
    }
}
