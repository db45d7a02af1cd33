/*
 * Supplies the architecture LUT set to the shared filter list: names come from a string array
 * resource, LUT file paths from FilterShop under the app's files directory, and a tapped filter is
 * handed to the callback's sepia entry point.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

public class ArchitectureFilterAdapter extends BaseLutFilterAdapter {

  public ArchitectureFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {
    super(context, bitmap, listener);
  }

  @Override
  public void applyFilter(LutFilter lutFilter, final int position, final String labelText) {
    if(listener != null) {
      listener.onLutSepia(lutFilter, position, labelText);
    }
  }

  @Override
  public String[] getFilterPaths(Context context) {
    // Path index n belongs to list position n + 1, because position 0 is the unfiltered original
    // and has no LUT file.
    return FilterShop.getLutFilePaths(context.getFilesDir().getAbsolutePath(), "architecture_m");
  }

  @Override
  public String[] getFilterNames(Resources resource) {
    return resource.getStringArray(R.array.architecture_m_filters);
  }
}
