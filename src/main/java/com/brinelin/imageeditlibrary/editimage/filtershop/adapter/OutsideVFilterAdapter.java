/*
 * Defines the "outside_v" LUT category for BaseLutFilterAdapter. FilterShop builds the file paths
 * from the app's private files directory, and the outside_v_filters string array supplies the
 * labels. A selection is routed to the listener's onLutContrast.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class OutsideVFilterAdapter extends BaseLutFilterAdapter {

    public OutsideVFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
        super(context, bitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // Without a listener the call does nothing. The arguments reach onLutContrast unchanged.
        if (listener != null)
            listener.onLutContrast(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "outside_v");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.outside_v_filters);
    }
}
