/*
 * Supplies the shape list with six texture items, mapping each position to a bundled thumbnail
 * drawable and to a two-digit numbered PNG path under the texture folder.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFragment;
import com.brinelin.imageeditlibrary.editimage.resources.ShapeResources;

import java.io.File;

public class TextureListAdapter extends ShapeAdapter {

    private int[] thumbResIds = {
            R.drawable.shape_texture_01_thumb,
            R.drawable.shape_texture_02_thumb,
            R.drawable.shape_texture_03_thumb,
            R.drawable.shape_texture_04_thumb,
            R.drawable.shape_texture_05_thumb,
            R.drawable.shape_texture_06_thumb,
    };

    public TextureListAdapter(ShapeFragment listener) {
        super(listener);
    }

    @Override
    protected String getThumbPath(Context context, String position) {
        // position arrives as "01" to "06", so list index 5 resolves to shape_texture_06.png.
        return ShapeResources.getTexturePath(context) + File.separator + "shape_texture_" + position + ".png";
    }

    @Override
    protected int getShapeCount() {
        // Must equal thumbResIds.length; getThumbResource indexes the array directly, so a
        // mismatch throws while binding.
        return 6;
    }

    @Override
    protected int getThumbResource(int position) {
        return thumbResIds[position];
    }

}
