/*
 * Supplies the shape list with sixteen frame items. Each position maps to a bundled thumbnail
 * drawable, and also to a two-digit numbered PNG path under the frame folder, which the base
 * adapter uses when no drawable is given.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFragment;
import com.brinelin.imageeditlibrary.editimage.resources.ShapeResources;

import java.io.File;

public class FrameListAdapter extends ShapeAdapter {

    private int[] thumbResIds = {
            R.drawable.shape_frame_01_thumb,
            R.drawable.shape_frame_02_thumb,
            R.drawable.shape_frame_03_thumb,
            R.drawable.shape_frame_04_thumb,
            R.drawable.shape_frame_05_thumb,
            R.drawable.shape_frame_06_thumb,
            R.drawable.shape_frame_07_thumb,
            R.drawable.shape_frame_08_thumb,
            R.drawable.shape_frame_09_thumb,
            R.drawable.shape_frame_10_thumb,
            R.drawable.shape_frame_11_thumb,
            R.drawable.shape_frame_12_thumb,
            R.drawable.shape_frame_13_thumb,
            R.drawable.shape_frame_14_thumb,
            R.drawable.shape_frame_15_thumb,
            R.drawable.shape_frame_16_thumb,
    };

    public FrameListAdapter(ShapeFragment listener) {
        super(listener);
    }

    @Override
    protected String getThumbPath(Context context, String position) {
        // position arrives already padded by ShapeAdapter, so list index 0 becomes "01" and
        // resolves to shape_frame_01.png.
        return ShapeResources.getFramePath(context) + File.separator + "shape_frame_" + position + ".png";
    }

    @Override
    protected int getShapeCount() {
        // Must equal thumbResIds.length, because getThumbResource indexes that array without a
        // bounds check and any larger count would throw ArrayIndexOutOfBoundsException while
        // binding.
        return 16;
    }

    @Override
    protected int getThumbResource(int position) {
        return thumbResIds[position];
    }

}
