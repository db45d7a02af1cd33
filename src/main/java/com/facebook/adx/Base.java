/*
 * Starts a set of optional ad, push, billing and tracking integrations from one process-wide
 * singleton. A host calls getInstance and then init. init loads the stored config right away, then
 * on a worker thread records install and open times, registers lifecycle callbacks, reads the
 * install referrer and remote config, and starts each third-party SDK only when its class is
 * present. Five seconds later the main looper runs sendToken, which posts push registration at
 * most once per three-day window and reschedules itself while the push player id is missing.
 */
package com.facebook.adx;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.api.SdkApi;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Constant;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.SdkPreference;
import com.facebook.adx.commons.ShortcutUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.firebase.BaseLog;
import com.facebook.adx.iap.IapHelper;
import com.facebook.adx.inapp.RxInApps;
import com.facebook.adx.onesignal.NotificationOpenHandler;
import com.onesignal.OSDeviceState;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Base {
    private final int sdkVersionCode = 5;
    private static final Integer DAYS_FOR_FLEXIBLE_UPDATE = 1;
    private Context mContext;
    private String userId;
    /**
     * Push sender id, filled lazily from AppConfig on the first sendToken call and reused by later
     * calls.
     */
    private String senderId;

    private final String TAG = Base.class.getSimpleName();
    private int retry = 0;
    /**
     * Counts sendToken calls, including the three-day early returns; once it passes 5, a missing
     * player id stops further rescheduling.
     */
    private int retry1 = 0;

    /**
     * Held as a field because the asynchronous setup callback in initReferrer reads the referrer
     * through this same client.
     */
    InstallReferrerClient referrerClient;

    /**
     * Assigned at the start of init's worker thread, so it is null until that thread runs.
     */
    private AppConfig config;

    private boolean autoAction = true;
    private boolean dialogUnsub = true;
    private boolean isDebug = false;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static Base sBase;

    /**
     * The application context lives as long as the process, so the static instance never holds an
     * activity alive.
     */
    private Base(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the digest as 32 lowercase hex characters. OR-ing 0x100 forces three hex digits
     * before the first is dropped, so byte 0x0A becomes "10a" and then "0a", keeping the leading
     * zero. Returns null if MD5 or UTF-8 is unavailable.
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return null;
    }

    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Builds a "GMT±HH:MM" label from the default zone's offset at the current instant, so
     * daylight saving is included. For -19800000 ms, hours are abs(-5) = 5 and minutes are
     * abs(-330 % 60) = 30, giving "GMT-05:30".
     */
    private String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    private String getId() {
        final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5(androidId + mContext.getPackageName());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the first
     * caller's context is used; later arguments are ignored.
     */
    public synchronized static Base getInstance(Context context) {
        if (sBase == null) {
            sBase = new Base(context);
        }
        return sBase;
    }

    /**
     * The mediation provider is set on the instance before initializeSdk, so initialization runs
     * in "max" mode. The completion callback only logs.
     */
    private void initApplovin() {
        AppLovinSdk.getInstance( mContext ).setMediationProvider( "max" );

        AppLovinSdk.initializeSdk( mContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                LogUtils.log("AppLovin SDK is initialized, start loading ads");
            }
        } );
    }

    private void initWithConfig(JSONObject config) {
        AppConfig.getInstance(mContext).initWithConfig(config, false);
    }

    private boolean isNeedUpdateAppConfig() {
        return AppConfig.getInstance(mContext).isNeedUpdate();
    }

    /**
     * Fetches a new config only when AppConfig reports it is due. Each outcome posts the install
     * log: success, unparsable body, request error, and the no-update branch. The one exception is
     * a successful but empty body, which skips the log.
     */
    private void loadRemoteConfig() {
        if (isNeedUpdateAppConfig()) {
            final BaseLog monsterLog = BaseLog.getInstance(mContext);

            final Map<String, String> map = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
            map.put("action", "update_config");

            // The device parameters are encrypted into the POST body. The network call runs on a
            // new thread, and results are delivered on the main thread, where the config is stored
            // and shortcuts are created.
            SdkApi.requestWithAction(EncryptionUtils.getPostDataStringEncrypt(map))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String response) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    LogUtils.log(response);
                                    JSONObject jobj = new JSONObject(response);

                                    // The config is stored before logInstall and before the
                                    // shortcut check, so both read the new values.
                                    initWithConfig(jobj);
                                    logInstall();

                                    // Dynamic shortcuts need API 25 (N_MR1), and the server config
                                    // must also set shortcut_v25 to "active".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && AppConfig.getInstance(mContext).getString("shortcut_v25", "").equals("active")) {
                                        ShortcutUtils.initShortcutV25(mContext);
                                    }

                                    monsterLog.logEvent("load_config_success", null);
                                }
                            } catch (Exception error) {
                                logInstall();
                                LogUtils.log("Can't get server config");
                                monsterLog.logEvent("load_config_fail_empty_body", null);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            logInstall();
                            monsterLog.logEvent("load_config_fail", null);
                        }
                    });
        } else {
            logInstall();
        }
    }

    /**
     * Fire-and-forget POST with a fresh set of device parameters to the tracking host built from
     * Constant.API_DOMAIN. Nothing is read back.
     */
    private void logInstall() {
        final Map<String, String> map = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
        map.put("action", "log_install");
        SdkApi.request("https://track." + Constant.API_DOMAIN + "/log/install", EncryptionUtils.getPostDataStringEncrypt(map));
    }

    /**
     * Loads the lifecycle class by reflection only when the context is an Application and the
     * interstitial class exists, so builds without the ads classes still run. Any reflection
     * failure is printed and registration is skipped.
     */
    private void registerActivityLifecycle() {
        if (mContext instanceof Application && ToolUtils.classExists("com.facebook.adx.ads.Interstitial")) {
            try {
                Class<?> cls = Class.forName("com.facebook.adx.BaseAppLifecycle");
                Constructor<?> ctor = cls.getConstructor(android.content.Context.class);
                Object object = ctor.newInstance(mContext);
                ((Application) mContext).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) object);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the push registration to the server. Token, player id, sender id, timezone, country
     * and user type are taken from OneSignal and AppConfig.
     */
    private void sendToken() {
        retry1++;

        AppConfig config = AppConfig.getInstance(mContext);

        if (senderId == null) senderId = config.getFirebaseSenderId();

        long lastToken = config.getLong("save_token", 0);

        // Minutes since the last confirmed send. For example, a send two days ago gives 2880
        // minutes, which is below 4320, so the method returns early. A never-saved value of 0
        // gives a huge delta, and a delta of 0 or less also proceeds.
        long delta = (System.currentTimeMillis() - lastToken) / 1000 / 60;

        // token was sent less than three days ago
        if (delta > 0 && delta < 3 * 24 * 60) return;

        // Any exception thrown from here on, including a null device state, is swallowed, and no
        // retry is scheduled.
        try {

            OSDeviceState status = OneSignal.getDeviceState();

            String pushToken = status.getPushToken();
            LogUtils.log("Token: " + pushToken);
            // A missing push token ends the attempt with no reschedule. Only a missing player id
            // retries.
            if (pushToken == null) return;

            String user_type = "free";
            if (config.isRemoveAds()) user_type = "VIP";

            // The player id can arrive after the token. Because retry1 rises on every call, the
            // first call from init plus reschedules at counts 2 through 5 give at most six calls
            // before the early return.
            if (status.getUserId() == null) {
                LogUtils.log("Player ID NULL, Retry: " + retry);
                if (retry1 > 5) return;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToken();
                    }
                }, 5000);
                return;
            }

            final Map<String, String> map = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
            map.put("action", "gcm_register");
            map.put("client_id", pushToken);
            map.put("project_id", senderId);
            map.put("player_id", status.getUserId());
            map.put("timezone", getCurrentTimezoneOffset());
            map.put("country", config.getCountry());
            map.put("user_type", user_type);
            // Encrypted once here; the same string is logged and then sent.
            final String post = EncryptionUtils.getPostDataStringEncrypt(map);
            LogUtils.log(post);

            SdkApi.requestWithAction(post)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            try {
                                JSONObject jobj = new JSONObject(s);
                                // The timestamp is saved only when the server answers status 1, so
                                // a failed or rejected send is tried again on a later launch.
                                if (jobj.getInt("status") == 1)
                                    config.putLong("save_token", System.currentTimeMillis());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * The local config is loaded synchronously, before the thread starts, so AppConfig getters
     * hold stored values as soon as init returns. Everything else runs off the calling thread.
     */
    public void init() {

        AppConfig.getInstance(mContext).initWithLocalConfig();

        new Thread(new Runnable() {
            @Override
            public void run() {
                config = AppConfig.getInstance(mContext);
                config.setInstallTime();
                config.setLastOpen();

                // Lifecycle registration, the referrer and the remote config are skipped at API 19
                // and below. The SDK setup that follows still runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    registerActivityLifecycle();
                    initReferrer();
                    loadRemoteConfig();
                } else {
                    LogUtils.log("#Android API Lower than 20");
                }

                ToolUtils.checkAppLive(mContext);

                if (ToolUtils.classExists("com.onesignal.OneSignal")) {
                    OneSignal.initWithContext(mContext);
                    // The built-in encoded app id is the fallback. It is replaced by the
                    // configured OneSignal id unless that id is null or the "test" config value is
                    // "1".
                    String oneSignalID = ToolUtils.decode("f252692a43054b28547fff041eaec0fe58c699794f401431ae2e7a3c865e02d4e5c917b19a05950534fbe591498697f2");

                    if (config.getOneSignalId() == null || config.getString("test", "").equals("1")) {
                        LogUtils.log("#Empty OneSignal ID OR TEST!!!!!!!");
                    } else {
                        oneSignalID = config.getOneSignalId();
                        LogUtils.log("#oneSignal Init OK with key: " + config.getOneSignalId() + " firebase id: " + config.getFirebaseSenderId());
                    }
                    OneSignal.setAppId(oneSignalID);
                    OneSignal.sendTag("package_name", mContext.getPackageName());

                    if (AppConfig.getInstance(mContext).getDebug()) {
                        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
                    }

                    OneSignal.setInAppMessageClickHandler(new OneSignal.OSInAppMessageClickHandler() {
                        @Override
                        public void inAppMessageClicked(OSInAppMessageAction osInAppMessageAction) {
                            // Users who already have remove-ads are not offered a purchase.
                            if (AppConfig.getInstance(mContext).isRemoveAds()) return;

                            String activityable_action = osInAppMessageAction.getClickUrl();
                            String[] arr = activityable_action.split(".billing/");
                            if (arr.length > 1 && !arr[1].isEmpty()) {
                                RxInApps.get().subscribe(arr[1])
                                        .subscribe(purchase -> {
                                            // A successful subscription sets the remove-ads flag,
                                            // which later makes sendToken report the user as
                                            // "VIP".
                                            AppConfig.getInstance(mContext).setRemoveAds(true);
                                            Toast.makeText(mContext, "Payment is successful, welcome to our membership program.", Toast.LENGTH_SHORT).show();
                                        }, error -> {
                                            Toast.makeText(mContext, "Something went wrong during processing, please try again!", Toast.LENGTH_SHORT).show();
                                            // The error message is stored as a push tag.
                                            OneSignal.sendTag("billing_error", error.getMessage());
                                        });
                            }

                        }
                    });

                    OneSignal.setNotificationOpenedHandler(new NotificationOpenHandler(mContext));
                }

                // Each third-party SDK starts only when its class is found at runtime, so a host
                // app can omit any of them.
                if (ToolUtils.classExists("com.applovin.sdk.AppLovinSdk")) {
                    initApplovin();
                }

                if (ToolUtils.classExists("com.facebook.adx.inapp.RxInApps")) {
                    IapHelper.initIap(mContext);
                }

                if (ToolUtils.classExists("com.facebook.ads.AudienceNetworkAds")) {
                    AudienceNetworkAds.initialize(mContext);
                }

                // Runs on the main looper after 5 seconds, giving OneSignal time to obtain a push
                // token and player id before the first send.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToken();
                    }
                }, 5000);
            }
        }).start();
    }

    /**
     * Queries Play only while the stored referrer still holds the "NA" value. Once a referrer is
     * saved, later calls just log it.
     */
    public void initReferrer() {
        SdkPreference pref = SdkPreference.getInstance(mContext);
        if (pref.getAppInstallReferer().equals("NA")) {
            referrerClient = InstallReferrerClient.newBuilder(mContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                // getInstallReferrer can throw RemoteException; when it does, the
                                // stack trace is printed and the stored value stays "NA", so the
                                // query repeats on the next init.
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                String referrerUrl = response.getInstallReferrer();
                                // Only a non-null referrer is stored.
                                if (referrerUrl != null) {
                                    SdkPreference pref = SdkPreference.getInstance(mContext);
                                    pref.setAppInstallReferer(referrerUrl);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            LogUtils.log("API not available on the current Play Store app");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            LogUtils.log("Connection couldn't be established");
                            break;
                    }
                }

                // Only logs; nothing here reconnects. A later init repeats the query while the
                // stored value is still "NA".
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    LogUtils.log("Try to restart the connection on the next request to Google Play by calling the startConnection() method");
                }
            });
        } else {
            LogUtils.log("Referrer: " + pref.getAppInstallReferer());
        }
    }
}
