package com.brinelin.imageeditlibrary.editimage.util;

import android.graphics.RectF;

public class RectUtil {

    /** Scales the rect about its centre. */
    public static void scaleRect(RectF rect, float scale) {
        float dx = rect.width() * (scale - 1f) / 2f;
        float dy = rect.height() * (scale - 1f) / 2f;
        rect.set(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
    }
}
