/*
 * Holds the brush controls and passes every user change to a CutEditorListener, with undo clicks
 * forwarded to a handler set from outside. Bar values and the zoom toggle are written back into
 * the fragment arguments, so a recreated view restores them. Undo availability arrives through
 * onUndoStateChanged, whether or not the view exists, and is cached so the button picks it up when
 * created. setEditorListener must be called before the user touches anything, since every handler
 * calls the listener directly.
 */
package app.blur;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.bramerel.collage.musically.grid.cut.CutEvent;

import insta.photo.editor.R;

/** Brush tab: size and hardness bars, erase and restore, zoom toggle and undo. */
public class CutEditor extends Fragment implements BlurView.OnUndoStateListener {

    public interface CutEditorListener {
        void onPreviewDismissed();

        void onRestoreSelected();

        void onPreviewClosed();

        void onEraseSelected();

        void onZoomChanged(boolean isZoomEnabled);

        void onHardnessChanged(int hardness);

        void onSizeChanged(int size);

        void onCutEvent(CutEvent event);
    }

    private CutEditorListener listener;
    private View.OnClickListener undoClick;
    /**
     * Cached so onCreateView can set the undo button even if the state arrived while no view
     * existed.
     */
    private boolean canUndo;
    private View undoButton, eraseButton, restoreButton;

    /** The bars start at size and hardness; their later values are kept in the arguments. */
    public static CutEditor newInstance(int size, int hardness) {
        CutEditor editor = new CutEditor();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        editor.setArguments(args);
        return editor;
    }

    public void setEditorListener(CutEditorListener listener) {
        this.listener = listener;
    }

    public void setOnUndoClick(View.OnClickListener undoClick) {
        this.undoClick = undoClick;
    }

    /**
     * May arrive with no view, for example straight from BlurView.setOnUndoStateListener; the
     * state is then only kept.
     */
    @Override public void onUndoStateChanged(boolean canUndo) {
        this.canUndo = canUndo;
        if (undoButton != null) undoButton.setEnabled(canUndo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cut_editor, container, false);
        bindBar((SeekBar) root.findViewById(R.id.cut_editor_size), "size");
        bindBar((SeekBar) root.findViewById(R.id.cut_editor_hardness), "hardness");

        eraseButton = root.findViewById(R.id.cut_editor_erase);
        restoreButton = root.findViewById(R.id.cut_editor_restore);
        // The host switches the view back to erase whenever this tab is shown.
        selectRestore(false);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectRestore(false);
                listener.onEraseSelected();
                reportAction();
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectRestore(true);
                listener.onRestoreSelected();
                reportAction();
            }
        });

        ToggleButton zoom = (ToggleButton) root.findViewById(R.id.cut_editor_zoom);
        // Absent on first creation, so getBoolean yields false and zoom starts off.
        zoom.setChecked(getArguments().getBoolean("zoom"));
        zoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Kept in the arguments like the bar values, so a recreated view shows the same
                // state.
                getArguments().putBoolean("zoom", checked);
                listener.onZoomChanged(checked);
                reportAction();
            }
        });

        undoButton = root.findViewById(R.id.cut_editor_undo);
        undoButton.setEnabled(canUndo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without a handler the click still reports an action.
                if (undoClick != null) undoClick.onClick(v);
                reportAction();
            }
        });
        return root;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Dropped so callbacks after the view is gone only update canUndo.
        undoButton = eraseButton = restoreButton = null;
    }

    /** Starts the bar at the kept value before listening, so creating the view reports nothing. */
    private void bindBar(SeekBar bar, final String key) {
        bar.setProgress(getArguments().getInt(key));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes such as the setProgress in bindBar.
                if (!fromUser) return;
                getArguments().putInt(key, progress);
                // The key picks the callback; any key other than size reports hardness.
                if (key.equals("size")) {
                    listener.onSizeChanged(progress);
                } else {
                    listener.onHardnessChanged(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger from either bar closes the brush preview.
                listener.onPreviewClosed();
            }
        });
    }

    private void selectRestore(boolean restore) {
        // The unselected button is drawn at half opacity.
        eraseButton.setAlpha(restore ? 0.5f : 1f);
        restoreButton.setAlpha(restore ? 1f : 0.5f);
    }

    /** Any button use hides the brush preview and is reported as an edit event. */
    private void reportAction() {
        listener.onPreviewDismissed();
        // A fresh event object is made for each action.
        listener.onCutEvent(new CutEvent());
    }
}
