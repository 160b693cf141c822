/*
 * Stores an overlay's content offset, its on-screen matrix, and optionally that matrix expressed
 * relative to the photo.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * Placement of one overlay (sticker or text) in the sticker container. The content is drawn at
 * (left, top) in content coordinates, and getMatrix() maps those to container coordinates.
 */
public class DecorateData {

    public float left;
    public float top;

    private final DecorateMatrix matrix = new DecorateMatrix();
    /** The placement relative to the photo, null until recorded. */
    protected DecorateMatrix canvasMatrix;

    public DecorateMatrix getMatrix() {
        return matrix;
    }

    public DecorateMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    /**
     * Records the placement relative to the photo: the on-screen matrix followed by the inverse of
     * photoMatrix, so that the relative matrix followed by photoMatrix gives the on-screen one again.
     */
    public void setMatrix(Matrix photoMatrix) {
        Matrix inverse = new Matrix();
        // A photo matrix that cannot be inverted, such as one scaled by 0, leaves the recorded
        // placement unchanged.
        if (!photoMatrix.invert(inverse)) {
            return;
        }
        canvasMatrix = new DecorateMatrix(matrix);
        // Example: with the overlay translated by (100, 0) on screen and the photo scaled by 2, a
        // point x goes to (x + 100) / 2, and scaling that by 2 gives x + 100 again.
        canvasMatrix.postConcat(inverse);
    }
}
