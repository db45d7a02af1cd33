/*
 * Supplies the black-and-white LUT set to the shared filter list: names come from a string array
 * resource, LUT file paths from FilterShop under the app's files directory, and a tapped filter
 * goes to the callback's preview entry point.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class BlackWhiteFilterAdapter extends BaseLutFilterAdapter {

  public BlackWhiteFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
    super(context, bitmap, listener);
  }

  @Override
  public void applyFilter(LutFilter lutFilter, final int position, final String labelText) {
    if (listener != null) {
      listener.onLutPreview(lutFilter, position, labelText);
    }
  }

  @Override
  public String[] getFilterPaths(Context context) {
    // Path index n belongs to list position n + 1, because position 0 is the unfiltered original
    // and has no LUT file.
    return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "blackwhite");
  }

  @Override
  public String[] getFilterNames(Resources resource) {
    return resource.getStringArray(R.array.blackwhite_filters);
  }

}
