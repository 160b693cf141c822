/* Stand-in for the photo-filter library's com.zomato.photofilters.imageprocessors.Filter, in Java:
   a list of sub filters applied in turn to a bitmap. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Applies each sub filter in place to the (mutable) bitmap and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        for (SubFilter subFilter : subFilters) subFilter.process(bitmap);
        return bitmap;
    }
}
