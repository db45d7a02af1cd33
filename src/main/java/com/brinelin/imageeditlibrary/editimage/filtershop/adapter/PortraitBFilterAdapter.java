/*
 * Defines the "portrait_b" LUT category for BaseLutFilterAdapter. FilterShop resolves the paths
 * inside the app's private files directory, and the portrait_b_filters string array provides the
 * names. A picked filter is delivered to the listener's onLutWarm.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class PortraitBFilterAdapter extends BaseLutFilterAdapter {

    public PortraitBFilterAdapter(Context context, Bitmap playBitmap, FilterCallback listener) {
        super(context, playBitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // If no listener was given, the pick is ignored. Otherwise filter, progress and name go to
        // onLutWarm as received.
        if (listener != null)
            listener.onLutWarm(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "portrait_b");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.portrait_b_filters);
    }
}
