/* Stand-in for the GPUImage library's filter with a second input image
   (jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter), run on the CPU. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    protected Bitmap secondBitmap;

    /** The second image is read only when the filter is applied, so it may be filled afterwards. */
    public void setBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
    }
}
