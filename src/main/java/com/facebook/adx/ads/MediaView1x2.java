package com.facebook.adx.ads;

import android.content.Context;

import com.facebook.ads.MediaView;

/**
 * Audience Network media view whose height is half its width.
 */
public class MediaView1x2 extends MediaView {

    public MediaView1x2(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY));
    }
}
