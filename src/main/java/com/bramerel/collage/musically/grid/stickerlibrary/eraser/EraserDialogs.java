/*
 * Opens an AlertDialog whose only content is a 0..100 SeekBar and sends each move of the bar
 * straight to the ValueCallback, so the caller applies values live and the OK button only closes
 * the dialog.
 */
package com.bramerel.collage.musically.grid.stickerlibrary.eraser;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SeekBar;

import insta.photo.editor.R;

/** Small dialogs that set the eraser's stroke size or hardness with a bar. */
public class EraserDialogs {

    public enum Mode { SIZE, HARDNESS }

    public interface ValueCallback {
        void onValueChanged(int value);
    }

    /** Shows a bar (0..100) at current; every change is reported at once. */
    public static void show(Context context, Mode mode, int current, final ValueCallback callback) {
        SeekBar seekBar = new SeekBar(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.eraser_dialog_padding);
        seekBar.setPadding(padding, padding, padding, padding);
        seekBar.setMax(100);
        // The starting progress is set before the listener is attached, so the initial value is
        // not reported back.
        seekBar.setProgress(current);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so every change is reported, including ones not made by
                // touch.
                callback.onValueChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        new AlertDialog.Builder(context)
                .setTitle(mode == Mode.SIZE ? R.string.eraser_dialog_size : R.string.eraser_dialog_hardness)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
