/*
 * Loads the thumbnail image for an effect item by passing its thumb path to BitmapUtil's asset
 * loader.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.camera.function.main.effect.resource.EffectRegistry.EffectItem;

public class BitmapLoader {
    public static Bitmap loadBitmapFromConfig(Context context, EffectItem item) {
        return BitmapUtil.loadAssetBitmap(context, item.getThumbPath());
    }
}
