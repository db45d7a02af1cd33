// Stand-in for the photofilters library (native in its origin, not served): a filter is its sub-filters run in order.
package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs the sub-filters over the bitmap: in place when it is mutable, else on a mutable ARGB copy, which is returned. */
    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null) return null;
        Bitmap outputImage = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter subFilter : subFilters) {
            outputImage = subFilter.process(outputImage);
        }
        return outputImage;
    }
}
