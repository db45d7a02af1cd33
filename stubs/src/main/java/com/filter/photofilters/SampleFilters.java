// Stand-in for the photofilters library (native in its origin, not served): its five sample filters, the Fruit
// strip of the editor, each a plain look of its own made of tone curves (and, for the dim one, a lower brightness).
package com.filter.photofilters;

import com.filter.photofilters.imageprocessors.Filter;
import com.filter.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.filter.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;

public final class SampleFilters {
    private SampleFilters() {
    }

    /** High contrast: darker shadows, brighter highlights. */
    public static Filter getStarLitFilter() {
        // The curves here are this stub's own, not the library's knot sets, so filtered output
        // differs from the library's.
        return filter(new ToneCurveSubFilter(new int[]{0, 0, 64, 40, 128, 128, 192, 216, 255, 255}, null, null, null));
    }

    /** Cool: less red, more blue. */
    public static Filter getBlueMessFilter() {
        return filter(new ToneCurveSubFilter(null, new int[]{0, 0, 128, 108, 255, 230}, null,
                new int[]{0, 20, 128, 150, 255, 255}));
    }

    /** Warm: more red, a little more green, less blue. */
    public static Filter getAweStruckVibeFilter() {
        return filter(new ToneCurveSubFilter(null, new int[]{0, 12, 128, 150, 255, 255},
                new int[]{0, 4, 128, 134, 255, 250}, new int[]{0, 0, 128, 106, 255, 220}));
    }

    /** Faded: lifted blacks, lowered whites. */
    public static Filter getLimeStutterFilter() {
        return filter(new ToneCurveSubFilter(new int[]{0, 48, 128, 134, 255, 220}, null, null, null));
    }

    /** Dim: darker mid-tones and highlights, then a lower brightness. */
    public static Filter getNightWhisperFilter() {
        Filter filter = filter(new ToneCurveSubFilter(new int[]{0, 0, 128, 100, 255, 210}, null, null, null));
        filter.addSubFilter(new BrightnessSubFilter(-12));
        return filter;
    }

    private static Filter filter(ToneCurveSubFilter curves) {
        Filter filter = new Filter();
        filter.addSubFilter(curves);
        return filter;
    }
}
