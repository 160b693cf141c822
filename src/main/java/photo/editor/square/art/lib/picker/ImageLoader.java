/*
 * Loads a bitmap from a path in a bounds pass and a sampled decode, then applies one matrix for
 * both the exact scale and the rotation.
 */
package photo.editor.square.art.lib.picker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decodes photos from files for the editor.
 */
public class ImageLoader {

    /**
     * Decodes the file at path so that its long side is at most maxSize (maxSize <= 0: no limit),
     * first by a power-of-two inSampleSize, then by an exact scale, and turns it clockwise by
     * orientationDegrees. Example: a 4000x3000 photo with maxSize 1024 is sampled by 2 to 2000x1500,
     * then scaled to 1024x768; with 90 degrees the result is 768x1024. Returns null when the file
     * can't be read as an image.
     */
    public static Bitmap loadBitmap(String path, int maxSize, int orientationDegrees) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A failed bounds pass leaves the size at -1, and the method ends here with null.
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        if (maxSize > 0) {
            // Sampling stops while the long side is still at least maxSize, so the exact scale
            // below only ever shrinks and never enlarges.
            while (longSide / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && decodedLong > maxSize) {
            float scale = maxSize / (float) decodedLong;
            matrix.postScale(scale, scale);
        }
        // Multiples of 360 are skipped; negative values turn counterclockwise.
        if (orientationDegrees % 360 != 0) {
            matrix.postRotate(orientationDegrees);
        }
        if (matrix.isIdentity()) {
            // With no scale and no rotation the decoded bitmap is returned as is, saving a copy.
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            // createBitmap can return its source unchanged, and the source must not be recycled
            // then.
            bitmap.recycle();
        }
        return result;
    }
}
