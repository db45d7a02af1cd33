/*
 * A lut filter whose lut image is a bitmap supplied through ConfigBuilder rather than made by the
 * filter. createLut hands back that bitmap and release recycles it, so the filter owns the bitmap
 * from build onward.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * A lut filter over a lut image handed in by its caller; release() recycles that image.
 */
public class LutConfig extends BaseLutFilter {
    private final Bitmap lutBitmap;

    private LutConfig(ConfigBuilder builder) {
        super(builder.processor, builder.type);
        this.lutBitmap = builder.lutBitmap;
    }

    @Override
    protected Bitmap createLut() {
        // Returns the same bitmap on every call, and null when withLutBitmap was never called.
        return lutBitmap;
    }

    @Override
    public void release() {
        // Skipping a bitmap that is already recycled makes a second release do nothing.
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            lutBitmap.recycle();
        }
    }

    public static class ConfigBuilder extends BaseLutFilter.FilterBuilder<ConfigBuilder> {
        private Bitmap lutBitmap;

        public ConfigBuilder withLutBitmap(Bitmap lutBitmap) {
            this.lutBitmap = lutBitmap;
            return this;
        }

        public LutFilter build() {
            return new LutConfig(this);
        }
    }
}
