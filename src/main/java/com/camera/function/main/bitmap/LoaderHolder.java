package com.camera.function.main.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.image.loader.ImageLoader;
import com.camera.function.main.image.loader.ImageLoader.LoadCallback;

public class LoaderHolder {
    /**
     * Public and non-final, so callers can swap in another ImageLoader; getInstance returns
     * whatever was assigned last.
     */
    public static ImageLoader instance = new DefaultImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    private static class DefaultImageLoader implements ImageLoader {
        @Override
        public void loadBitmap(String url, LoadCallback cb) {
            Bitmap bitmap = null;
            // http:// urls are not loaded here and yield a null bitmap
            if (!url.startsWith("http://")) {
                if (url.startsWith("file://")) {
                    String fileName = url.substring("file://".length());
                    bitmap = BitmapLoader.loadFile(fileName);
                } else if (url.startsWith("assets://")) {
                    String fileName = url.substring("assets://".length());
                    bitmap = BitmapLoader.loadAsset(fileName);
                }
            }
            // The callback runs once, on the calling thread, before this method returns. It
            // receives null for an unrecognized scheme, a missing file or a failed decode.
            cb.onBitmapLoaded(url, bitmap);
        }

        @Override
        public void loadBitmapFromBytes(String path, byte[] buf, int start, int length, LoadCallback cb) {
            // Decodes only the slice of buf starting at start and running for length bytes, and
            // passes the decoder's result, null included, straight to the callback.
            cb.onBitmapLoaded(path, BitmapFactory.decodeByteArray(buf, start, length));
        }

        @Override
        public void saveBitmap(String path, LoadCallback cb) {

        }
    }
}
