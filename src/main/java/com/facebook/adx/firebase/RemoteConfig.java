/*
 * Sets up the SDK configuration when the app starts. If AppConfig reports that an update is due,
 * it fetches the config from the server, stores it, logs the install, then starts Firebase and
 * Analytics from the stored values. Everything happens in the constructor. When offline, the
 * listener fires at once. When no update is due, only Firebase is set up. Otherwise an encrypted
 * update_config request runs on a new thread and its result or error is handled on the main
 * thread. The caller waits for OnConfigListener.onCompleted before going on.
 */
package com.facebook.adx.firebase;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.adx.api.SdkApi;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Constant;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.OnConfigListener;
import com.facebook.adx.commons.ShortcutUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RemoteConfig {
    /**
     * Kept so the asynchronous callbacks and the private helpers can reach AppConfig, DeviceUtils
     * and Firebase after the constructor returns.
     */
    private Activity mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public RemoteConfig(Activity context, final OnConfigListener onCompleteListener) {
        mContext = context;
        // When offline there is no install log and no Firebase setup, not even from stored values.
        if (!NetworkUtils.isOnline(context)) {
            onCompleteListener.onCompleted();
            return;
        }

        if (AppConfig.getInstance(context).isNeedUpdate()) {

            // The device-info map plus the action is encrypted as a whole into the POST body.
            Map<String, String> params = DeviceUtils.getInstance(context).creatDeviceInfoParams();
            params.put("action", "update_config");
            SdkApi.requestWithAction(EncryptionUtils.getPostDataStringEncrypt(params))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                                   @Override
                                   public void call(String response) {
                                       try {
                                           if (!TextUtils.isEmpty(response)) {
                                               LogUtils.log(response);
                                               JSONObject jsonConfig = new JSONObject(response);
                                               // The config is stored before initFirebase and the
                                               // shortcut check run, because both read their values
                                               // from AppConfig.
                                               initWithConfig(jsonConfig);
                                               logInstall();
                                               initFirebase();
                                               // App shortcuts are set up only on API 25 (N_MR1) or
                                               // later, and only when the stored value is exactly
                                               // "active".
                                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                                   if (AppConfig.getInstance(mContext).getString("shortcut_v25", "").equals("active")) {
                                                       ShortcutUtils.initShortcutV25(context);
                                                   }

                                               }

                                               onCompleteListener.onCompleted();
                                               LogUtils.log("SUCCESS LOAD CONFIG FROM REMOTE SERVER");

                                           }
                                       } catch (Exception e) {
                                           // A JSON parse error or any exception in the steps
                                           // above lands here. The install is still logged,
                                           // Firebase starts from whatever config was stored
                                           // before, and the caller is released.
                                           logInstall();
                                           initFirebase();
                                           LogUtils.log("Can't get server config");
                                           onCompleteListener.onCompleted();
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       // A network or request error takes the same fallback as a
                                       // parse failure.
                                       logInstall();
                                       initFirebase();
                                       onCompleteListener.onCompleted();
                                   }
                               }
                    );

        } else {

            // No update is due, so Firebase starts from the config already stored and no install
            // log is sent.
            initFirebase();

            onCompleteListener.onCompleted();

        }
    }

    private void initFirebase() {
        // The class lookup lets the SDK run in apps built without the Firebase Analytics
        // dependency.
        if (!ToolUtils.classExists("com.google.firebase.analytics.FirebaseAnalytics")) {
            LogUtils.log("####MON: No Firebase Analytics Class");
            return;
        }
        AppConfig config = AppConfig.getInstance(mContext);
        // An empty API key means no Firebase settings are stored, so setup is skipped.
        if (TextUtils.isEmpty(config.getFirebaseApiKey())) {
            LogUtils.log("####MON: NO Firebase API Key");
            return;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setProjectId(config.getFirebaseProjectId())
                .setApplicationId(config.getFirebaseAppId())
                .setGcmSenderId(config.getFirebaseProjectId())
                .setDatabaseUrl(config.getFirebaseUrl())
                .setApiKey(config.getFirebaseApiKey());
        FirebaseOptions options = builder.build();
        try {
            // FirebaseApp.initializeApp throws IllegalStateException if a default app already
            // exists. It is caught here, so building RemoteConfig a second time does not crash.
            FirebaseApp.initializeApp(mContext, options);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            LogUtils.log("####MON: FirebaseAnalytics Init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWithConfig(JSONObject json) {
        AppConfig appConfig = AppConfig.getInstance(mContext);
        appConfig.initWithConfig(json, false);
    }

    private void logInstall() {
        DeviceUtils deviceUtils = DeviceUtils.getInstance(mContext);
        Map<String, String> info = deviceUtils.creatDeviceInfoParams();
        info.put("action", "log_install");
        // The request goes to the track subdomain of Constant.API_DOMAIN. No response or error is
        // observed here.
        String url = "https://track." + Constant.API_DOMAIN + "/log/install";
        SdkApi.request(url, EncryptionUtils.getPostDataStringEncrypt(info));
    }

}
