/*
 * Inflating this view calls AppUtils.showData once with its context and then sets the view to GONE
 * so it takes no space.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.custom.utils.AppUtils;

public class ShowData extends View {
    public ShowData(Context context) {
        super(context);
    }

    public ShowData(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppUtils.showData(getContext());
        setVisibility(View.GONE);
    }
}
