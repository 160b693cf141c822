/* Stand-in for the GPUImage library's base filter (jp.co.cyberagent.android.gpuimage.e), run on
   the CPU: the base filter leaves the pixels as they are. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class e {

    /** Sets the second input image; the base filter has none and ignores it. */
    public void a(Bitmap second) {
    }

    /** Filters the image's ARGB pixels (rows of width w) in place. */
    protected void apply(int[] pixels, int w, int h) {
    }
}
