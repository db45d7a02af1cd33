package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.camera.function.main.resource.asset.model.AssetItem;

public class AssetBitmapLoader {
    public static Bitmap loadItemBitmap(Context context, AssetItem assetItem) {
        return BitmapIo.loadAssetBitmap(context, assetItem.getAssetPath());
    }
}
