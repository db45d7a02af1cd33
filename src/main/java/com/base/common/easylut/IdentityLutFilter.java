/*
 * A pass-through filter: it returns the same bitmap instance and releases nothing.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

public class IdentityLutFilter implements LutFilter {

    @Override
    public Bitmap applyFilter(Bitmap src) {
        return src;
    }

    @Override
    public void release() { }
}
