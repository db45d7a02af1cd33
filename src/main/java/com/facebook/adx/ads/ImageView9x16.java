package com.facebook.adx.ads;

import android.content.Context;
import android.widget.ImageView;

/**
 * Cover image whose height follows its width at 9:16.
 */
public class ImageView9x16 extends ImageView {

    public ImageView9x16(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width * 9 / 16);
    }
}
