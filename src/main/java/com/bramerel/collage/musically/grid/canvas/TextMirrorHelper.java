/*
 * Runs the text entry flow: openEntry adds a TextEntryFragment tagged ENTRY_TAG, its done button
 * calls back into an EntryHost, and the host adds a new TextDecorateView to the sticker container
 * or changes or removes a placed one. Only one entry is open at a time, tracked in entry, and its
 * arguments carry the starting text and an edit index, which is -1 for a new text. A placed text
 * is found by its position among the container's TextDecorateView children, the same order in
 * which saveInstanceState writes the texts and restoreInstanceState adds them back. layoutText is
 * the one measure behind both drawing and hit-testing.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerManager;

import insta.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts on the canvas: opens the text entry (a fragment with an edit field and done) for a new
 * text or for a placed one, puts the texts into the sticker container and keeps them across
 * recreation.
 */
public class TextMirrorHelper {

    private static final String ENTRY_TAG = "text_entry_fragment";
    private static final String KEY_TEXTS = "canvas_texts";
    private static final String KEY_TEXT = "text";
    private static final String KEY_INDEX = "edit_index";

    /** The open entry, null when none is open. */
    private TextEntryFragment entry;

    /** Opens the entry for a new text; done with a non-empty text adds it to container. */
    public void addText(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        openEntry(new EntryHost(activity, container, fragmentContainerId), null, -1);
    }

    /** Closes an entry opened for a new text, adding nothing. Says whether there was one. */
    public boolean closeEditor(FragmentActivity activity) {
        // An edit index of 0 or more means the entry belongs to a placed text, and only handleBack
        // closes that kind.
        if (entry == null || entry.editIndex() >= 0) {
            return false;
        }
        close(activity);
        return true;
    }

    /** Closes an entry opened on a placed text, keeping the text as it was. Says whether there was one. */
    public boolean handleBack(FragmentActivity activity) {
        if (entry == null || entry.editIndex() < 0) {
            return false;
        }
        close(activity);
        return true;
    }

    /** Deselects the selected texts in container and says whether there was one. */
    public static boolean deselectAll(FrameLayout container) {
        boolean found = false;
        // Every selected text is cleared, not just the first; the result is true if any was
        // selected.
        for (TextDecorateView view : textViews(container)) {
            if (view.isViewSelected()) {
                view.setViewSelected(false);
                found = true;
            }
        }
        return found;
    }

    /** Draws the text at (left, top), lines centred and wrapped at canvasWidth (0: no wrapping). */
    public static void drawText(Canvas canvas, TextData data, int canvasWidth) {
        canvas.save();
        // Moves to the text's own offset, so the layout, which draws from (0, 0), lands at (left,
        // top) in content coordinates.
        canvas.translate(data.left, data.top);
        layoutText(data, canvasWidth).draw(canvas);
        canvas.restore();
    }

    static StaticLayout layoutText(TextData data, int canvasWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(data.color);
        paint.setTextSize(data.size);
        // This is the width of the text with no wrapping, rounded up so a single line fits: 250.3
        // px becomes 251, and a canvasWidth of 200 then wraps the text onto more lines.
        int width = (int) Math.ceil(Layout.getDesiredWidth(data.text, paint));
        if (canvasWidth > 0) {
            width = Math.min(width, canvasWidth);
        }
        // Math.max gives an empty text, whose desired width is 0, a layout 1 px wide; lines
        // narrower than the width are centred within it.
        return new StaticLayout(data.text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    /** Gives an entry found after recreation its listener again. */
    public void restoreTextFragments(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        // The fragment manager brings the fragment back after recreation but not its host, and
        // until a host is set the done button does nothing.
        Fragment found = activity.getSupportFragmentManager().findFragmentByTag(ENTRY_TAG);
        if (found instanceof TextEntryFragment) {
            entry = (TextEntryFragment) found;
            entry.host = new EntryHost(activity, container, fragmentContainerId);
        }
    }

    /** Keeps the texts of container in outState under key (null: the default key). */
    public void saveInstanceState(Bundle outState, FrameLayout container, String key) {
        ArrayList<TextData> texts = new ArrayList<TextData>();
        for (TextDecorateView view : textViews(container)) {
            texts.add(view.getTextData());
        }
        // Only TextDecorateView children are kept; other children of the container are not saved
        // here.
        outState.putParcelableArrayList(key != null ? key : KEY_TEXTS, texts);
    }

    /** Puts the texts that saveInstanceState kept under key (null: the default key) back into container. */
    public void restoreInstanceState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container,
                                     int fragmentContainerId, String key) {
        // The Bundle needs TextData's class loader to rebuild the parcelled items.
        savedInstanceState.setClassLoader(TextData.class.getClassLoader());
        // A missing key gives null, and then nothing is added.
        ArrayList<TextData> texts = savedInstanceState.getParcelableArrayList(key != null ? key : KEY_TEXTS);
        if (texts != null) {
            EntryHost host = new EntryHost(activity, container, fragmentContainerId);
            for (TextData data : texts) {
                // Texts are added in the saved order, so each one gets back the index that an edit
                // entry refers to.
                host.addView(data);
            }
        }
    }

    private static List<TextDecorateView> textViews(FrameLayout container) {
        List<TextDecorateView> views = new ArrayList<TextDecorateView>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextDecorateView) {
                views.add((TextDecorateView) container.getChildAt(i));
            }
        }
        return views;
    }

    /** editIndex is the placed text's index among the container's texts, -1 for a new text. */
    private void openEntry(EntryHost host, String text, int editIndex) {
        // An entry that is already open is closed first and its text is dropped without a done
        // result.
        if (entry != null) {
            close(host.activity);
        }
        Bundle args = new Bundle();
        // The text is null for a new text, and an editIndex of -1 marks the entry as new.
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_INDEX, editIndex);
        entry = new TextEntryFragment();
        entry.setArguments(args);
        entry.host = host;
        // commitAllowingStateLoss lets the add run even after the activity state has been saved,
        // at the cost that the entry may not be restored.
        host.activity.getSupportFragmentManager().beginTransaction().add(host.fragmentContainerId, entry, ENTRY_TAG).commitAllowingStateLoss();
    }

    private void close(FragmentActivity activity) {
        // input is null if the fragment's view was never created, so the keyboard is hidden only
        // when there is a field.
        if (entry.input != null) {
            showKeyboard(entry.input, false);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(entry).commitAllowingStateLoss();
        // Clearing entry makes a later done from the removed fragment fail the check in onDone.
        entry = null;
    }

    private static void showKeyboard(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Where the entry's result goes: the activity, the sticker container and the fragment container. */
    class EntryHost implements TextDecorateView.EditListener {
        final FragmentActivity activity;
        final FrameLayout container;
        final int fragmentContainerId;

        EntryHost(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
            this.activity = activity;
            this.container = container;
            this.fragmentContainerId = fragmentContainerId;
        }

        @Override
        public void onEdit(TextDecorateView view) {
            // The index counts only TextDecorateView children, which matches what onDone looks up
            // after the entry closes.
            openEntry(this, view.getTextData().text, textViews(container).indexOf(view));
        }

        /** A new text is added when not empty; a placed text takes the new words, or goes when empty. */
        void onDone(TextEntryFragment fragment, String text) {
            // A done from a fragment that is no longer the open entry is ignored.
            if (fragment != entry) {
                return;
            }
            // The index is read before close, which clears entry.
            int index = fragment.editIndex();
            close(activity);
            // Text made only of whitespace counts as empty: "  " adds no new text and removes a
            // placed one.
            boolean empty = text.trim().isEmpty();
            if (index < 0) {
                if (!empty) {
                    Resources res = activity.getResources();
                    // A new text takes its colour and its size in pixels from resources.
                    addView(new TextData(text, ContextCompat.getColor(activity, R.color.canvas_text_color),
                            res.getDimension(R.dimen.canvas_text_size)));
                }
                return;
            }
            List<TextDecorateView> views = textViews(container);
            // The text at that index may have gone while the entry was open, and then nothing
            // changes.
            if (index < views.size()) {
                TextDecorateView view = views.get(index);
                if (empty) {
                    container.removeView(view);
                } else {
                    // Only the words change; the colour, the size and the placement stay as they
                    // were.
                    view.getTextData().text = text;
                    view.invalidate();
                }
            }
        }

        void addView(TextData data) {
            Resources res = activity.getResources();
            TextDecorateView view = new TextDecorateView(activity, data,
                    BitmapFactory.decodeResource(res, R.drawable.remove_text),
                    BitmapFactory.decodeResource(res, R.drawable.scale_text));
            // The selected listener comes from StickerManager for this container, and this host
            // handles the edit taps.
            view.setTextAndStickerSelectedListener(StickerManager.getSelectedListener(container));
            view.setEditListener(this);
            // Added as the last child, so it is drawn on top and gets touches before the earlier
            // children.
            container.addView(view);
        }
    }

    /** The text entry: an edit field and a done button. */
    public static class TextEntryFragment extends Fragment {
        /**
         * host is not restored with the fragment; until restoreTextFragments sets it, a done click
         * does nothing.
         */
        EntryHost host;
        EditText input;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.canvas_text_entry, container, false);
            input = (EditText) root.findViewById(R.id.canvas_text_input);
            input.setText(getArguments().getString(KEY_TEXT));
            input.requestFocus();
            root.findViewById(R.id.canvas_text_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host != null) {
                        host.onDone(TextEntryFragment.this, input.getText().toString());
                    }
                }
            });
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Posted so the keyboard request runs after the field is attached and has taken focus.
            input.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(input, true);
                }
            });
        }

        int editIndex() {
            // Gives -1 when the argument is missing, the same value that marks a new text.
            return getArguments().getInt(KEY_INDEX, -1);
        }
    }
}
