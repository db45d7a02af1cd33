package com.facebook.adx.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Full-screen "Loading ads..." screen shown just before an interstitial.
 */
public class LoadingAdsDialog extends Dialog {

    public LoadingAdsDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("Loading ads...");
        text.setTextColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }
}
