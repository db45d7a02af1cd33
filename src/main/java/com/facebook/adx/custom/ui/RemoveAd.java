/*
 * Placing this view in a layout switches the app to ad-free mode as soon as the layout is
 * inflated, while the view itself is kept invisible.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.commons.AppConfig;

public class RemoveAd extends View {
    public RemoveAd(Context context) {
        super(context);
    }

    public RemoveAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppConfig.getInstance(getContext()).setRemoveAds(true);
        setVisibility(View.INVISIBLE);
    }
}
