/*
 * Defines the "outside_r" LUT category for BaseLutFilterAdapter. Paths are resolved by FilterShop
 * under the app's private files directory, and names come from the outside_r_filters string array.
 * A chosen filter is handed to the listener's onLutApplied.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class OutsideRFilterAdapter extends BaseLutFilterAdapter {

    public OutsideRFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
        super(context, bitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // Nothing happens without a listener. Otherwise the filter, progress and name are passed
        // through as given.
        if (listener != null)
            listener.onLutApplied(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "outside_r");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.outside_r_filters);
    }
}
