/*
 * Marks matrices that place canvas overlays; the second constructor starts a new matrix from
 * another matrix's values.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * The matrix type of canvas overlays: a plain Matrix with a copy constructor.
 */
public class DecorateMatrix extends Matrix {

    public DecorateMatrix() {
        super();
    }

    public DecorateMatrix(Matrix src) {
        super(src);
    }
}
