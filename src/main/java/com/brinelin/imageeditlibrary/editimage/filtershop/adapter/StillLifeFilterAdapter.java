/*
 * Configures the shared LUT filter adapter for the still-life set. LUT file paths come from
 * FilterShop under the app's files directory with the "stilllife_c" prefix, and display names come
 * from the stilllife_c_filters string array. A chosen filter goes to the callback's onLutMono
 * along with its index and name.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class StillLifeFilterAdapter extends BaseLutFilterAdapter {

    public StillLifeFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback listener) {
        super(context, originalBitmap, listener);
    }

    @Override
    public void applyFilter(LutFilter filter, int selectedIndex, String filterName) {
        if (listener != null) {
            // With no callback the selection is dropped without any effect.
            listener.onLutMono(filter, selectedIndex, filterName);
        }

    }

    @Override
    public String[] getFilterPaths(Context context) {
        // The absolute internal files directory is the base folder handed to FilterShop for
        // building the LUT paths.
        String filesFolderPath = context.getFilesDir().getAbsolutePath();
        return FilterShop.getLutFilePaths(filesFolderPath, "stilllife_c");
    }

    @Override
    public String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.stilllife_c_filters);
    }

}
