package com.base.common.easylut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LutFilterTest {
    private static final int[] COLORS = {
            Color.argb(255, 32, 64, 128), Color.argb(255, 240, 0, 16), Color.argb(255, 0, 0, 0), Color.argb(255, 240, 240, 240)};

    /** A 64x64 lut of 16 tiles of 16x16: red along x, green along y, blue across the tiles. */
    private static Bitmap lut(boolean swapRedBlue) {
        Bitmap lut = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int z = 0; z < 16; z++) {
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    int r = x * 16, g = y * 16, b = z * 16;
                    lut.setPixel((z % 4) * 16 + x, (z / 4) * 16 + y, swapRedBlue ? Color.rgb(b, g, r) : Color.rgb(r, g, b));
                }
            }
        }
        return lut;
    }

    private static Bitmap source() {
        Bitmap src = Bitmap.createBitmap(COLORS.length, 1, Bitmap.Config.ARGB_8888);
        src.setPixels(COLORS, 0, COLORS.length, 0, 0, COLORS.length, 1);
        return src;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    @Test
    public void identityLutKeepsPixelsAndSwappingLutSwapsRedAndBlue() {
        Bitmap src = source();
        Bitmap same = LutFactory.createConfigBuilder().withLutBitmap(lut(false)).build().applyFilter(src);
        assertNotSame(src, same);
        assertArrayEquals(COLORS, pixels(same));

        LutFilter swap = LutFactory.createConfigBuilder().withLutBitmap(lut(true)).build();
        int[] expected = new int[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            int c = COLORS[i];
            expected[i] = Color.argb(Color.alpha(c), Color.blue(c), Color.green(c), Color.red(c));
        }
        assertArrayEquals(expected, pixels(swap.applyFilter(src)));
        assertArrayEquals("the source is left as it was", COLORS, pixels(src));
    }
}
