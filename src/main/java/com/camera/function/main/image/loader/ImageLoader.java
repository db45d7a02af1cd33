/*
 * Declares callback-based bitmap loading by path and from raw bytes of a given size, plus saving
 * by path; each result comes back through LoadCallback.
 */
package com.camera.function.main.image.loader;

import android.graphics.Bitmap;

public interface ImageLoader {

    void loadBitmap(String path, LoadCallback callback);

    void loadBitmapFromBytes(String path, byte[] bytes, int width, int height, LoadCallback callback);

    void saveBitmap(String path, LoadCallback callback);

    /**
     * The requested path comes back with the bitmap, so one callback can serve several loads.
     */
    public interface LoadCallback {
        void onBitmapLoaded(String path, Bitmap bitmap);
    }

}
