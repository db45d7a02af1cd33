/*
 * Strategy that produces a new bitmap by mapping pixels through a CubeLut.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

public interface LutProcessor {
    Bitmap apply(Bitmap original, CubeLut lut);
}
