/* Stand-in for the photo-filter library's sub-filter type (com.zomato.photofilters.imageprocessors):
   one step that a Filter applies. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /** Changes the mutable bitmap's pixels in place. */
    void process(Bitmap bitmap);
}
