package com.facebook.adx.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;
import java.io.IOException;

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

    /** Downloads and decodes the picture at the address, when subscribed. */
    public static Observable<Bitmap> loadBitmapFromUrl(final String url) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) throw new java.io.IOException("not a picture: " + url);
                    return bitmap;
                }
            }
        });
    }

    public static Bitmap getDefaultBlankIcon() {
        return createBitmapFromColor(Color.WHITE, 64, 64);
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
