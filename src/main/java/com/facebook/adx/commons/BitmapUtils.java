package com.facebook.adx.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    public static Bitmap bitmapFromBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap createBitmapFromColor(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap getBitmapFromUrl(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
