/*
 * Contract for turning a bitmap into a filtered bitmap and releasing resources.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

public interface LutFilter {
    Bitmap applyFilter(Bitmap src);
    void release();
}
