/* Stand-in for the photo-filter library's brightness sub filter
   (com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter), in Java. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int level;

    /** Brightens by level (out of 255) on each of red, green and blue. */
    public BrightnessSubFilter(int level) {
        this.level = level;
    }

    @Override public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + level), clamp(Color.green(p) + level),
                    clamp(Color.blue(p) + level));
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
