// Stand-in for the photofilters library (native in its origin, not served): adds a brightness to R, G and B.
package com.filter.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.filter.photofilters.imageprocessors.NativeImageProcessor;
import com.filter.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        NativeImageProcessor.doBrightness(pixels, brightness, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
