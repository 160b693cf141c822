/*
 * Ties a TextData to DecorateView. Size and drawing both come from TextMirrorHelper's layout at
 * this view's current width, so the hit area, the frame and the drawn text match. The view keeps
 * the data object it was given, so a change made through getTextData shows at the next draw.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A text on the canvas. The content is the text laid out as TextMirrorHelper.drawText draws it,
 * wrapped at the view's width. A tap on the selected text asks its EditListener to edit it.
 */
public class TextDecorateView extends DecorateView {

    public interface EditListener {
        void onEdit(TextDecorateView view);
    }

    private final TextData textData;
    private EditListener editListener;

    public TextDecorateView(Context context, TextData data, Bitmap remove, Bitmap scale) {
        super(context);
        textData = data;
        setHandleBitmaps(remove, scale);
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public DecorateData getData() {
        return textData;
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    @Override
    protected float getContentWidth() {
        // A new layout is built on every call; while the width is still 0, before layout, the text
        // is measured without wrapping.
        return TextMirrorHelper.layoutText(textData, getWidth()).getWidth();
    }

    @Override
    protected float getContentHeight() {
        return TextMirrorHelper.layoutText(textData, getWidth()).getHeight();
    }

    @Override
    protected void drawContent(Canvas c) {
        TextMirrorHelper.drawText(c, textData, getWidth());
    }

    @Override
    protected void onTapWhileSelected() {
        if (editListener != null) {
            editListener.onEdit(this);
        }
    }
}
