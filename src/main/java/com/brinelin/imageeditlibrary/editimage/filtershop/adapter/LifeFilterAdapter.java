/*
 * Defines the "life" LUT category for BaseLutFilterAdapter. Filter files are looked up by
 * FilterShop inside the app's private files directory, and labels come from the life_filters
 * string array. A selection goes to the listener's onLutSmooth.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class LifeFilterAdapter extends BaseLutFilterAdapter {

    public LifeFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
        super(context, bitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // A null listener turns the selection into a no-op. The three arguments are forwarded as
        // received.
        if (listener != null)
            listener.onLutSmooth(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "life");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.life_filters);
    }
}
