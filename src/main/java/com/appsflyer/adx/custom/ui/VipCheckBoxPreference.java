/*
 * A checkbox setting that toggles only for users whose AppConfig says ads are removed. Everyone
 * else gets an upgrade dialog, and its yes button opens the purchase screen through IapHelper.
 */
package com.appsflyer.adx.custom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.iap.IapHelper;

public class VipCheckBoxPreference extends CheckBoxPreference {
    public VipCheckBoxPreference(Context context) {
        super(context);
    }

    public VipCheckBoxPreference(Context context, AttributeSet attrs) {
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
                            // No purchase listener is registered here, so after a purchase the
                            // checkbox keeps its old state until it is tapped again. The context
                            // must be an Activity.
                            iapHelper.autoSubscipton((Activity) getContext());
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }
}
