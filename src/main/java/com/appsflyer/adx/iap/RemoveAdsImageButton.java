/*
 * An image button that opens RemoveAdsActivity when tapped. It stays GONE while AppConfig reports
 * that ads are removed. During construction it becomes IapHelper's one purchase listener, and
 * after each purchase or billing error it receives, it checks the flag again to decide whether it
 * is visible.
 */
package com.appsflyer.adx.iap;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.AppConfig;

public class RemoveAdsImageButton extends ImageButton implements OnPurchasedListener{
    public RemoveAdsImageButton(Context context) {
        super(context);
        init();
    }

    public RemoveAdsImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Replaces any listener IapHelper already held, so that listener no longer receives
        // purchase or error callbacks.
        IapHelper.getInstance(getContext()).addOnBillingListener(this);
        showOrHideView();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), RemoveAdsActivity.class));
            }
        });
    }

    private void showOrHideView(){
        // Only the AppConfig flag decides visibility; purchase details and error codes are not
        // used.
        setVisibility(AppConfig.getInstance(getContext()).isRemoveAds() ? GONE : VISIBLE);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        showOrHideView();
    }

    @Override
    protected void onDetachedFromWindow() {
        IapHelper.getInstance(getContext()).addOnBillingListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        showOrHideView();
    }
}
