/*
 * Defines the "portrait_m" LUT category for BaseLutFilterAdapter. FilterShop finds the LUT files
 * under the app's private files directory, and labels come from the portrait_m_filters string
 * array. A selection is sent to the listener's onLutCool.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class PortraitMFilterAdapter extends BaseLutFilterAdapter {

    public PortraitMFilterAdapter(Context context, Bitmap playBitmap, FilterCallback listener) {
        super(context, playBitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // A missing listener makes this a no-op. The filter, progress and name are forwarded to
        // onLutCool unchanged.
        if (listener != null)
            listener.onLutCool(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "portrait_m");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.portrait_m_filters);
    }
}
