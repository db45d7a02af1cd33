/*
 * Defines the "seaside_a" LUT category for BaseLutFilterAdapter. Paths come from FilterShop under
 * the app's private files directory, and names come from the seaside_a_filters string array. A
 * chosen filter is passed to the listener's onLutFade.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class SeasideFilterAdapter extends BaseLutFilterAdapter {

    public SeasideFilterAdapter(Context context, Bitmap playBitmap, FilterCallback listener) {
        super(context, playBitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // With no listener the selection is dropped. Otherwise the three arguments are forwarded
        // to onLutFade as given.
        if (listener != null)
            listener.onLutFade(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "seaside_a");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.seaside_a_filters);
    }
}
