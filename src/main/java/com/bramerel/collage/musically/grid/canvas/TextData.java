/*
 * Holds one text overlay's words, colour and size together with the placement matrices from
 * DecorateData, and flattens them into a Parcel and back. writeToParcel and CREATOR must keep the
 * same order: text, colour, size, the nine placement values, a 1/0 flag, and then the nine
 * canvasMatrix values only when the flag is 1.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text placed on the canvas: its words, colour, size in pixels and placement. Parcelable, so a
 * Bundle keeps it with both matrices.
 */
public class TextData extends DecorateData implements Parcelable {

    public String text;
    public int color;
    public float size;

    public TextData(String text, int color, float size) {
        this.text = text;
        this.color = color;
        this.size = size;
    }

    /** True while the text has no placement of its own (identity matrix). */
    public boolean isMatrixEmpty() {
        return getMatrix().isIdentity();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeInt(color);
        out.writeFloat(size);
        float[] values = new float[9];
        getMatrix().getValues(values);
        out.writeFloatArray(values);
        // The flag lets a null canvasMatrix survive the round trip; the same values array is used
        // again because getValues overwrites all nine entries.
        out.writeInt(canvasMatrix != null ? 1 : 0);
        if (canvasMatrix != null) {
            canvasMatrix.getValues(values);
            out.writeFloatArray(values);
        }
    }

    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel in) {
            TextData data = new TextData(in.readString(), in.readInt(), in.readFloat());
            // Fills the data's existing placement matrix in place rather than replacing it.
            data.getMatrix().setValues(in.createFloatArray());
            if (in.readInt() == 1) {
                data.canvasMatrix = new DecorateMatrix();
                data.canvasMatrix.setValues(in.createFloatArray());
            }
            return data;
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };
}
