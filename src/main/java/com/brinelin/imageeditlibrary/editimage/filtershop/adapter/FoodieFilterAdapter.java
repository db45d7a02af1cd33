/*
 * Defines the "foodie_a" LUT category for BaseLutFilterAdapter. File paths come from
 * FilterShop.getLutFilePaths under the app's private files directory, and labels come from the
 * foodie_a_filters string array. A picked filter is passed to the listener's onLutVivid.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class FoodieFilterAdapter extends BaseLutFilterAdapter {

    public FoodieFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
        super(context, bitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // With no listener the pick is dropped. Otherwise the filter, progress and name are
        // forwarded unchanged.
        if (listener != null)
            listener.onLutVivid(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "foodie_a");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.foodie_a_filters);
    }
}
