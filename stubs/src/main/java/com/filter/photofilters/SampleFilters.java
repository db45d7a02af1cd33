// Stand-in for the photofilters library (native in its origin, not served): its five sample filters, the Fruit
// strip of the editor (tone curves through the knots below; BlueMess also +30 brightness).
package com.filter.photofilters;

import com.filter.photofilters.imageprocessors.Filter;
import com.filter.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.filter.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;

public final class SampleFilters {
    private SampleFilters() {
    }

    public static Filter getStarLitFilter() {
        return filter(new ToneCurveSubFilter(
                new int[]{0, 0, 34, 6, 69, 23, 100, 58, 150, 154, 176, 196, 207, 233, 255, 255}, null, null, null));
    }

    public static Filter getBlueMessFilter() {
        Filter filter = filter(new ToneCurveSubFilter(null,
                new int[]{0, 0, 86, 34, 117, 41, 146, 80, 170, 151, 200, 214, 225, 242, 255, 255}, null, null));
        filter.addSubFilter(new BrightnessSubFilter(30));
        return filter;
    }

    public static Filter getAweStruckVibeFilter() {
        return filter(new ToneCurveSubFilter(
                new int[]{0, 0, 80, 43, 149, 102, 201, 173, 255, 255},
                new int[]{0, 0, 125, 147, 177, 199, 213, 228, 255, 255},
                new int[]{0, 0, 57, 76, 103, 130, 167, 192, 211, 229, 255, 255},
                new int[]{0, 0, 38, 62, 75, 112, 116, 158, 171, 204, 212, 233, 255, 255}));
    }

    public static Filter getLimeStutterFilter() {
        return filter(new ToneCurveSubFilter(null, null, null, new int[]{0, 0, 165, 114, 255, 255}));
    }

    public static Filter getNightWhisperFilter() {
        return filter(new ToneCurveSubFilter(
                new int[]{0, 0, 174, 109, 255, 255},
                new int[]{0, 0, 70, 114, 157, 145, 255, 255},
                new int[]{0, 0, 109, 138, 255, 255},
                new int[]{0, 0, 113, 152, 255, 255}));
    }

    private static Filter filter(ToneCurveSubFilter curves) {
        Filter filter = new Filter();
        filter.addSubFilter(curves);
        return filter;
    }
}
