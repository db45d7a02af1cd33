// Stand-in for the photofilters library (native in its origin, not served): one pixel step of a Filter.
package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * No getTag or setTag here, unlike the library's SubFilter.
 */
public interface SubFilter {
    /** Changes the pixels of a mutable bitmap and returns it. */
    Bitmap process(Bitmap bitmap);
}
