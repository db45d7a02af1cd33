package com.camera.function.main.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.adx.ads.MonsterAdListener;
import com.facebook.adx.ads.MonsterInterstitialAd;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.iap.IapHelper;

public class Tool {

    public static void gifSaveDoneAd(Context context) {
        Toast.makeText(context, "Test", Toast.LENGTH_SHORT).show();
    }

    public static void finishActivity(Context context) {
        ((Activity) context).finish();
    }

    public static void checkPurchase(Context context) {
        //In-app purchase
        IapHelper iapHelper = IapHelper.getInstance(context);
        Bundle bundle = new Bundle();
        try {
            DeviceUtils deviceUtils = DeviceUtils.getInstance(context);
            bundle.putString("device_id", deviceUtils.getDeviceId());
            bundle.putString("advertiszing_id", deviceUtils.getAdvertisingId());
        } catch (Exception ex) {
        }
        if (iapHelper.isPurchase("com.galaxys.camera4k.onetime")
                || iapHelper.isPurchase("com.galaxys.camera4k.manual_ads")
                || iapHelper.isSubscribed("com.galaxys.camera4k.remove_ads")) {
            iapHelper.isPurchase("com.galaxys.camera4k.onetime");
            if (iapHelper.isPurchase("com.galaxys.camera4k.manual_ads")) {
                bundle.putString("order_id", iapHelper.getOrderId("com.galaxys.camera4k.manual_ads"));
            }
            if (iapHelper.isSubscribed("com.galaxys.camera4k.remove_ads")) {
                bundle.putString("order_id", iapHelper.getOrderId("com.galaxys.camera4k.manual_ads"));
            }
            //Remove ad
            AppConfig.getInstance(context).setRemoveAds(true);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_filter_photo_to_prime", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_remove_ad", true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_prime_month", true).apply();

            LogUtils.logEvent(context, "RESTORE_PURCHASE_OLD", bundle);
            return;
        } else if (iapHelper.isSubscribed("com.galaxys.camera4k.month") || iapHelper.isSubscribed("com.galaxys.camera4k.yearly")) {
            //Remove ad
            AppConfig.getInstance(context).setRemoveAds(true);
            iapHelper.isSubscribed("com.galaxys.camera4k.month");
            if (iapHelper.isSubscribed("com.galaxys.camera4k.yearly")) {
                bundle.putString("order_id", iapHelper.getOrderId("com.galaxys.camera4k.yearly"));
            }
            LogUtils.logEvent(context, "RESTORE_PURCHASE", bundle);

        } else {
            AppConfig.getInstance(context).setRemoveAds(false);
            LogUtils.log("No Purchase");
        }

    }

    //Show Full page ads after get permission
    public static void showFirstAdHome(final Context context, final Dialog dialogPermission) {
        if (!AppConfig.getInstance(context).isRemoveAds()) {
            final String placement = "full_home";
            AppConfig.getInstance(context).putLong("show_ad_" + placement, System.currentTimeMillis());
            LogUtils.log("showFullScreenAds " + context.getClass().getSimpleName());
            final MonsterInterstitialAd monsterInterstitialAd = new MonsterInterstitialAd(context, placement);
            monsterInterstitialAd.setMonsterAdListener(new MonsterAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtils.log("onAdLoaded");
                    if (!((Activity) context).isFinishing()) {
                        monsterInterstitialAd.showAd();
                    }
                }

                @Override
                public void onAdError() {
                    if (!dialogPermission.isShowing()) dialogPermission.show();
                }

                @Override
                public void onAdClosed() {
                    if (!dialogPermission.isShowing()) dialogPermission.show();
                }

                @Override
                public void onAdOpened() {
                    LogUtils.log("onAdOpened");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!dialogPermission.isShowing()) dialogPermission.show();
                        }
                    }, 1000);
                }
            });
            monsterInterstitialAd.loadAd();
        }
    }

    //Show a full screen ad, the intent is started from the ad callbacks
    public static void showActivityAfterAd(final Context context, final Intent intent) {
        final String placement = "full_home";
        long lastAdShow = AppConfig.getInstance(context).getLong("show_ad_" + placement, 0);
        // At most once every 3 hours
        if (System.currentTimeMillis() - lastAdShow > 3 * 60 * 60 * 1000L) {
            //Hiển thị ads ở activity hiện tại
            //Track time to check show ads or not.
            AppConfig.getInstance(context).putLong("show_ad_" + placement, System.currentTimeMillis());
            final MonsterInterstitialAd monsterInterstitialAd = new MonsterInterstitialAd(context, placement);
            monsterInterstitialAd.setMonsterAdListener(new MonsterAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtils.log("onAdLoaded");
                    if (!((Activity) context).isFinishing()) {
                        monsterInterstitialAd.showAd();
                    }
                }

                @Override
                public void onAdError() {
                    context.startActivity(intent);
                }

                @Override
                public void onAdClosed() {
                    context.startActivity(intent);
                }

                @Override
                public void onAdOpened() {
                    LogUtils.log("onAdOpened");
                }
            });
            monsterInterstitialAd.loadAd();
        } else {
            context.startActivity(intent);
        }
    }

    public static void fullFilter(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_1", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_2", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_3", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_4", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_5", true).apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_6", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_7", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_8", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_9", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_10", true).apply();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("unlock_filter_11", true).apply();
    }

}
