/*
 * Frame layout that shows either its first child or its second, the VIP alternative, based on the
 * ad-removal flag once its children are inflated.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.adx.commons.AppConfig;

public class VipFrameLayout extends FrameLayout {

    public VipFrameLayout(Context context) {
        super(context);
    }

    public VipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the XML children are attached, so getChildAt can see them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        AppConfig appConfig = AppConfig.getInstance(getContext());

        // First child is shown to regular users, second child to VIP users
        View old = getChildAt(0);
        View vip = getChildAt(1);

        // With only one child and ads removed, neither branch applies, and that child keeps its
        // XML visibility.
        if (vip != null && appConfig.isRemoveAds()){
            vip.setVisibility(View.VISIBLE);
            old.setVisibility(View.GONE);
        }

        if (old != null && !appConfig.isRemoveAds()){
            if (vip != null) vip.setVisibility(View.GONE);
            old.setVisibility(View.VISIBLE);
        }
    }
}
