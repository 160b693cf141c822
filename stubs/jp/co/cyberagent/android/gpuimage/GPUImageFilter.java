/* Stand-in for the GPUImage library's base filter (jp.co.cyberagent.android.gpuimage.GPUImageFilter),
   run on the CPU: the base filter leaves the pixels as they are. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /** Filters the image's ARGB pixels (rows of width w) in place. */
    protected void apply(int[] pixels, int w, int h) {
    }
}
