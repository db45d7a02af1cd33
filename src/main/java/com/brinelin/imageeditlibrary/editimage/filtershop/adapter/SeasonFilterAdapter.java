/*
 * Defines the "season" LUT category for BaseLutFilterAdapter. FilterShop locates the filter files
 * in the app's private files directory, and the season_filters string array supplies the labels. A
 * picked filter goes to the listener's onLutSharpen.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class SeasonFilterAdapter extends BaseLutFilterAdapter {

    public SeasonFilterAdapter(Context context, Bitmap playBitmap, FilterCallback listener) {
        super(context, playBitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int progress, String filterName) {
        // Nothing is forwarded when the listener is null. Otherwise the filter, progress and name
        // reach onLutSharpen unchanged.
        if (listener != null)
            listener.onLutSharpen(filter, progress, filterName);
    }

    @Override
    public String[] getFilterPaths(Context context) {
        return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "season");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.season_filters);
    }
}
