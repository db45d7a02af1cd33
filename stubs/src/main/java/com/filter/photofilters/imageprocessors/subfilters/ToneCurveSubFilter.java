// Stand-in for the photofilters library (native in its origin, not served): tone curves through knots, first one
// for R, G and B together, then one per channel (null: none).
package com.filter.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.filter.photofilters.imageprocessors.NativeImageProcessor;
import com.filter.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] rgb, red, green, blue;

    /** Each knot list is x0, y0, x1, y1, ... with x rising from 0 to 255. */
    public ToneCurveSubFilter(int[] rgbKnots, int[] redKnots, int[] greenKnots, int[] blueKnots) {
        rgb = curve(rgbKnots);
        red = curve(redKnots);
        green = curve(greenKnots);
        blue = curve(blueKnots);
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (rgb != null) NativeImageProcessor.applyRGBCurve(pixels, rgb, w, h);
        NativeImageProcessor.applyChannelCurves(pixels, red, green, blue, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** A monotone cubic (Fritsch-Carlson) through the knots, sampled at 0..255. */
    static int[] curve(int[] knots) {
        // Tables come from a Fritsch-Carlson cubic here; the library builds them with its own
        // spline code, so values can differ slightly.
        if (knots == null) return null;
        int n = knots.length / 2;
        double[] x = new double[n], y = new double[n], d = new double[n - 1], m = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = knots[2 * i];
            y[i] = knots[2 * i + 1];
        }
        for (int i = 0; i < n - 1; i++) d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (int i = 1; i < n - 1; i++) m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
        for (int i = 0; i < n - 1; i++) {
            if (d[i] == 0) {
                m[i] = m[i + 1] = 0;
                continue;
            }
            double a = m[i] / d[i], b = m[i + 1] / d[i], s = a * a + b * b;
            if (s > 9) {
                double t = 3 / Math.sqrt(s);
                m[i] = t * a * d[i];
                m[i + 1] = t * b * d[i];
            }
        }
        int[] table = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            while (k < n - 2 && v > x[k + 1]) k++;
            double hk = x[k + 1] - x[k], t = Math.min(1, Math.max(0, (v - x[k]) / hk)), t2 = t * t, t3 = t2 * t;
            double out = (2 * t3 - 3 * t2 + 1) * y[k] + (t3 - 2 * t2 + t) * hk * m[k]
                    + (-2 * t3 + 3 * t2) * y[k + 1] + (t3 - t2) * hk * m[k + 1];
            table[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return table;
    }
}
