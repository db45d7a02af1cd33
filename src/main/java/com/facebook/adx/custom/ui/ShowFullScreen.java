/*
 * Inflating this view at once loads and shows a full-screen interstitial configured by the view's
 * tag string, then sets the view to GONE so it takes no layout space.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.ads.Interstitial;

public class ShowFullScreen extends View {

    public ShowFullScreen(Context context) {
        super(context);
    }

    public ShowFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        String cfg = (String) getTag();
        Interstitial interstitial = new Interstitial(getContext(), cfg);
        interstitial.loadAndShow();

        setVisibility(View.GONE);
    }
}
