/* Stand-in for the GPUImage library's two-input colour blend filter (jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter),
   run on the CPU: the image keeps its luminosity and alpha and takes the hue and saturation of the
   second image, as much as that image is opaque. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override protected void apply(int[] pixels, int w, int h) {
        Bitmap blend = secondBitmap.getWidth() == w && secondBitmap.getHeight() == h
                ? secondBitmap : Bitmap.createScaledBitmap(secondBitmap, w, h, true);
        int[] over = new int[w * h];
        blend.getPixels(over, 0, w, 0, 0, w, h);
        float[] c = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], o = over[i];
            float oa = Color.alpha(o) / 255f;
            c[0] = Color.red(o) / 255f;
            c[1] = Color.green(o) / 255f;
            c[2] = Color.blue(o) / 255f;
            setLum(c, lum(Color.red(p) / 255f, Color.green(p) / 255f, Color.blue(p) / 255f));
            pixels[i] = Color.argb(Color.alpha(p),
                    mix(Color.red(p), c[0], oa), mix(Color.green(p), c[1], oa), mix(Color.blue(p), c[2], oa));
        }
    }

    private static int mix(int base, float blended, float amount) {
        return Math.round(base * (1 - amount) + blended * 255 * amount);
    }

    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }

    /** Shifts c to luminosity l, then pulls it back into 0..1 keeping that luminosity. */
    private static void setLum(float[] c, float l) {
        float d = l - lum(c[0], c[1], c[2]);
        for (int k = 0; k < 3; k++) c[k] += d;
        float min = Math.min(c[0], Math.min(c[1], c[2])), max = Math.max(c[0], Math.max(c[1], c[2]));
        for (int k = 0; k < 3; k++) {
            if (min < 0) c[k] = l + (c[k] - l) * l / (l - min);
            if (max > 1) c[k] = l + (c[k] - l) * (1 - l) / (max - l);
        }
    }
}
