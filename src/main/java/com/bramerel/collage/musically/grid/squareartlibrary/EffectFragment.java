/*
 * Keeps two edit states as five-int arrays: pending, changed by effect and frame clicks and by the
 * adjust bars, and kept, the last applied copy with its bitmap. Every change renders pending onto
 * the source into a new bitmap, through one colour matrix plus an optional border, and hands it to
 * the listener as the outstanding preview. Apply promotes that preview to kept; cancel and
 * invalidatePreview copy kept back into pending and hand out the kept bitmap. setBitmap has to
 * come before any pick or adjustment, since render reads the source.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import insta.photo.editor.R;

/**
 * Effects (colour matrices), frames (borders round the photo) and an adjust panel (brightness,
 * contrast, saturation) for the photo given by setBitmap. Every pick renders a preview of the
 * photo's size and hands it to the listener; apply keeps it, cancel hands back the kept one.
 * Its buttons call the activity's myClickHandler, which passes their ids to handleClick. The
 * activity may call the setters before the view exists: the view follows the fields when made.
 */
public class EffectFragment extends Fragment {

    public interface EffectBitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Slots of a state: effect index, frame index, then the three adjust bars (0..200, 100 neutral). */
    private static final int EFFECT = 0, FRAME = 1, ADJUST = 2;
    /**
     * All neutral: effect 0 and frame 0 add nothing, and 100 on each bar makes the colour matrix
     * the identity, so the default preview is the plain photo.
     */
    private static final int[] DEFAULT_STATE = {0, 0, 100, 100, 100};
    private static final int[] EFFECT_IDS = {R.id.effect_original, R.id.effect_mono, R.id.effect_sepia,
            R.id.effect_warm, R.id.effect_cool};
    private static final int[] FRAME_IDS = {R.id.effect_frame_none, R.id.effect_frame_white,
            R.id.effect_frame_black, R.id.effect_frame_red, R.id.effect_frame_blue};
    /**
     * Indexed like FRAME_IDS; index 0 is never drawn, because render strokes a border only for a
     * frame above 0.
     */
    private static final int[] FRAME_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFE53935, 0xFF1E88E5};
    private static final int[] SEEK_IDS = {R.id.effect_seek_brightness, R.id.effect_seek_contrast,
            R.id.effect_seek_saturation};

    private Bitmap source;
    private EffectBitmapListener listener;
    private int tab;
    private boolean adjustOpen;
    /**
     * A clone, so edits to pending never reach DEFAULT_STATE, which showKept copies again on every
     * reset.
     */
    private int[] pending = DEFAULT_STATE.clone();
    /** The applied state, null until the first apply. */
    private int[] kept;
    private Bitmap keptBitmap;
    /** The last preview handed out since the last apply or cancel. */
    private Bitmap previewBitmap;
    private View effectRow, frameRow, adjustPanel, tabEffects, tabFrames;
    private final SeekBar[] seekBars = new SeekBar[SEEK_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_effect, container, false);
        effectRow = root.findViewById(R.id.effect_row);
        frameRow = root.findViewById(R.id.effect_frame_row);
        adjustPanel = root.findViewById(R.id.effect_adjust_panel);
        tabEffects = root.findViewById(R.id.effect_tab_effects);
        tabFrames = root.findViewById(R.id.effect_tab_frames);
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i] = (SeekBar) root.findViewById(SEEK_IDS[i]);
            // Bar i writes slot ADJUST + i: 2 brightness, 3 contrast, 4 saturation, the slots
            // colorMatrix reads.
            seekBars[i].setOnSeekBarChangeListener(new AdjustListener(ADJUST + i));
        }
        // Puts the bars on the pending values, which may have changed before the view existed.
        syncBars();
        updateViews();
        return root;
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setListener(EffectBitmapListener listener) {
        this.listener = listener;
    }

    /** 0 effects, 1 frames; closes the adjust panel. */
    public void selectTab(int index) {
        tab = index;
        adjustOpen = false;
        updateViews();
    }

    public void showAdjustPanel() {
        adjustOpen = true;
        updateViews();
    }

    /** 0 on the effects tab, 1 on the frames tab, 2 on the adjust panel. */
    public int getCurrentMode() {
        return adjustOpen ? 2 : tab;
    }

    /** Closes the adjust panel back to the tab; false when it was not open. */
    public boolean handleBack() {
        if (!adjustOpen) return false;
        adjustOpen = false;
        updateViews();
        return true;
    }

    /** Renders the kept state again on the bitmap from setBitmap (after a crop or a blur) and hands it out. */
    public void invalidatePreview() {
        // With nothing applied keptBitmap stays null, so showKept hands out null and resets
        // pending to the default.
        if (kept != null) keptBitmap = render(kept);
        showKept();
    }

    /** Ids that are not this fragment's are ignored. */
    public void handleClick(int viewId) {
        // Both are -1 for ids outside the tables; the tab, apply and cancel checks come first, so
        // those ids never reach the index branches.
        int effect = indexOf(EFFECT_IDS, viewId);
        int frame = indexOf(FRAME_IDS, viewId);
        if (viewId == R.id.effect_tab_effects) {
            selectTab(0);
        } else if (viewId == R.id.effect_tab_frames) {
            selectTab(1);
        } else if (viewId == R.id.button_apply_filter) {
            // Nothing happens without an outstanding preview: after a cancel, or a second apply,
            // previewBitmap is null.
            if (previewBitmap != null) {
                kept = pending.clone();
                // The preview bitmap itself becomes the kept one; clearing previewBitmap marks
                // nothing as outstanding.
                keptBitmap = previewBitmap;
                previewBitmap = null;
            }
        } else if (viewId == R.id.button_lib_cancel) {
            showKept();
        } else if (effect >= 0) {
            pending[EFFECT] = effect;
            preview();
        } else if (frame >= 0) {
            pending[FRAME] = frame;
            preview();
        }
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return -1;
    }

    /** Goes back to the kept state and hands out its bitmap (null when nothing was kept). */
    private void showKept() {
        // Copies rather than aliases, so later clicks and bar moves on pending leave kept
        // untouched.
        pending = kept == null ? DEFAULT_STATE.clone() : kept.clone();
        syncBars();
        handOut(keptBitmap);
    }

    private void preview() {
        handOut(render(pending));
    }

    /** Hands bitmap out, as the new preview unless it is the kept one. */
    private void handOut(Bitmap bitmap) {
        // Compares identity: handing out the kept bitmap leaves no preview for apply to promote.
        previewBitmap = bitmap == keptBitmap ? null : bitmap;
        if (listener != null) listener.onBitmapReady(bitmap);
    }

    private Bitmap render(int[] state) {
        // The output always matches the source's size; the frame is drawn over the photo, not
        // around it.
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(state)));
        canvas.drawBitmap(source, 0, 0, paint);
        if (state[FRAME] > 0) {
            // A twentieth of the shorter side, at least 2px: a 600x400 photo gets a 20px border.
            float width = Math.max(2, Math.min(w, h) / 20f);
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(width);
            border.setColor(FRAME_COLORS[state[FRAME]]);
            // A stroke straddles its rectangle, so insetting by half the width keeps the border
            // inside: with width 20 the rect starts at 10, and the stroke covers 0..20 on the
            // left.
            canvas.drawRect(width / 2, width / 2, w - width / 2, h - width / 2, border);
        }
        return out;
    }

    /** The effect, then saturation, then contrast about mid grey plus brightness. */
    private static ColorMatrix colorMatrix(int[] state) {
        ColorMatrix m = new ColorMatrix();
        switch (state[EFFECT]) {
            case 1: // mono
                m.setSaturation(0);
                break;
            case 2: // sepia: grey tinted brown
                m.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, .85f, .62f, 1f);
                m.postConcat(tint);
                break;
            case 3: // warm
                m.setScale(1.15f, 1f, .85f, 1f);
                break;
            case 4: // cool
                m.setScale(.85f, 1f, 1.15f, 1f);
                break;
        }
        ColorMatrix saturation = new ColorMatrix();
        // Bar value over 100: 0 gives grey, 100 leaves the colours, 200 doubles the saturation.
        saturation.setSaturation(state[ADJUST + 2] / 100f);
        m.postConcat(saturation);
        float c = state[ADJUST + 1] / 100f;
        // Scales about 128 so mid grey stays put, then shifts by brightness: contrast 150 gives c
        // 1.5 and t -64, so 128 maps to 128 * 1.5 - 64 = 128; brightness 200 adds 128 more,
        // brightness 0 takes 128 off.
        float t = 128 * (1 - c) + (state[ADJUST] - 100) * 1.28f;
        m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
        return m;
    }

    private void updateViews() {
        // Before onCreateView only the fields change, and onCreateView calls this again.
        if (effectRow == null) return;
        int mode = getCurrentMode();
        effectRow.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        frameRow.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        adjustPanel.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        tabEffects.setAlpha(mode == 0 ? 1f : .5f);
        tabFrames.setAlpha(mode == 1 ? 1f : .5f);
    }

    /** Puts the bars on the pending values; only a user's change previews. */
    private void syncBars() {
        if (seekBars[0] == null) return;
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i].setProgress(pending[ADJUST + i]);
        }
    }

    class AdjustListener implements SeekBar.OnSeekBarChangeListener {
        final int slot;

        AdjustListener(int slot) {
            this.slot = slot;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A move made by syncBars lands here too, with fromUser false, and must not overwrite
            // pending or hand out a preview.
            if (!fromUser) return;
            pending[slot] = progress;
            preview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
