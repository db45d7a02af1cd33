/*
 * A switch setting that toggles only for users whose AppConfig says ads are removed. Everyone else
 * gets an upgrade dialog. Choosing yes registers a purchase listener with the shared IapHelper,
 * replacing any earlier one, and then opens the purchase screen, so the switch can flip as soon as
 * the purchase completes.
 */
package com.appsflyer.adx.custom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.iap.IapHelper;
import com.appsflyer.adx.iap.OnPurchasedListener;

public class VipSwitchPreference extends SwitchPreference {
    public VipSwitchPreference(Context context) {
        super(context);
    }

    public VipSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        if (AppConfig.getInstance(getContext()).isRemoveAds()) {
            super.onClick();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Membership Feature")
                    .setMessage("Please upgrade to VIP to use this feature!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            IapHelper iapHelper = IapHelper.getInstance(getContext());
                            iapHelper.addOnBillingListener(new OnPurchasedListener() {

                                @Override
                                public void onProductPurchased(String productId, TransactionDetails details) {
                                    // Calls SwitchPreference's own toggle directly, which skips
                                    // this class's onClick and its VIP check, so the switch flips
                                    // right after the purchase.
                                    VipSwitchPreference.super.onClick();
                                }

                                @Override
                                public void onBillingError(int errorCode, Throwable error) {
                                    // On a billing error the switch keeps its current state and
                                    // only a toast is shown.
                                    Toast.makeText(getContext(), "Payment failed, please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });
                            iapHelper.autoSubscipton((Activity) getContext());
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }
}
