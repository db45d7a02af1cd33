/*
 * Keeps app settings as a process-wide singleton over a private SharedPreferences file named
 * "app_config". Config JSON, whether read from an encrypted raw resource or passed to
 * initWithConfig or parseFirebaseRemote, is stored key by key as strings, while setters store
 * typed booleans, ints and longs. For that reason several getters read the stored value as text,
 * or catch type mismatches, so that either form is accepted. isNeedUpdate uses the last-update
 * timestamp and a 30-minute cache, and checkRewardDate manages a sliding reward window in hours.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public static final String sdk_version_code = "6";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes; isNeedUpdate uses it.
     */
    public static final long TIME_CACHE = 30 * 60 * 1000;
    private final String TAG = AppConfig.class.getSimpleName();
    private static AppConfig sAppConfig;
    private SharedPreferences mSharedPreferences;
    /**
     * All setters share this one editor, so each apply also commits any edits that are still
     * pending from other methods.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    private final String KEY_APP_ID = "app_id";
    private final String KEY_FIREBASE_APP_ID = "firebase_app_id";
    private final String KEY_FIREBASE_PROJECT_ID = "firebase_project_id";
    private final String KEY_FIREBASE_SENDER_ID = "firebase_sender_id";
    private final String KEY_FIREBASE_URL = "firebase_database_url";
    private final String KEY_FIREBASE_APIKEY = "firebase_api_key";
    private final String KEY_ONESIGNAL = "onesignal_id";
    private final String KEY_LAST_UPDATE_CONFIG = "last_update_config";
    private final String KEY_DISABLE_GSM = "disable_gcm";
    private final String REMOVE_ADS = "remove_ads";
    private final String KEY_DEBUG = "debug";
    private final String KEY_EMAIL = "dev_email";
    private final String KEY_PER_THOUSAND = "per_thousand";
    private final String KEY_MIN_TIME_WAIT = "min_time_wait";
    private final String KEY_MAX_TIME_WAIT = "max_time_wait";
    private final String KEY_TEST_MODE = "test_mode";

    //Facebook
    private final String KEY_FACEBOOK_NATIVE_ID = "facebook_native_id";
    private final String KEY_FACEBOOK_APP_ID = "facebook_app_id";

    //key_config
    private final String KEY_CONFIG_BANNER = "ad_banner";
    private final String KEY_CONFIG_NATIVE = "ad_native";
    private final String KEY_CONFIG_INTRO = "ad_intro";
    private final String KEY_CONFIG_INTERSTITIAL = "ad_fullscreen";
    private final String KEY_CONFIG_GCM = "ad_gcm";
    private final String KEY_PERMISSION_GCM_ADS = "gcm_ads";
    private final String KEY_ACTIVITY_ADS = "activity_ads";
    private final String KEY_COUNTRY = "country_code";
    private final String KEY_ACTIONS_SHOW_ADS = "actions_show_ads";

    // Group country
    private final String KEY_GROUP_COUNTRY = "group";

    // Subid
    private final String KEY_SUB = null;

    private final String KEY_INIT_FABRIC = "init_fabric";

    private final String KEY_PLAY_IAP_BASE64 = "iap_base64";


    //Install time
    private final String INSTALL_TIME = "install_time";

    //Last open Time
    private final String LAST_OPEN = "last_open";

    // App config
    private final String IDEL_ACTION = "idel_action";
    private final String LIVE = "app_live";
    private final String HIDE_SHORTCUT = "hide_shortcut";

    //User id
    private final String USER_ID = "user_id";

    // Reward Vip
    private final String KEY_REWARD_VIP = "reward_vip";

    // KEY REWARD DATE
    private final String KEY_REWARD_DATE = "reward_date";

    // KEY REWARD TIMEOUT
    private final String KEY_REWARD_TIMEOUT = "reward_timeout";

    // App package
    private final String KEY_PACK = "app_pack";

    /**
     * Holds the application context, so the singleton never keeps an activity alive.
     */
    private AppConfig(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    private boolean existLocalConfig() {
        // getIdentifier returns 0 when the package has no raw resource named "app_config".
        return mContext.getResources().getIdentifier("app_config", "raw",
                mContext.getPackageName()) != 0;
    }

    /**
     * Only the first caller's context is used; later calls return the same instance, whatever
     * context they pass.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (sAppConfig == null) {
            sAppConfig = new AppConfig(context);
        }
        return sAppConfig;
    }

    private boolean isNeedInit() {
        // A missing app_id is treated as meaning no config has been stored yet.
        return getAppId() == null;
    }

    /**
     * Reads the raw resource, decrypts it with EncryptionUtils, parses it as JSON and stores it
     * with local=true, so the last-update time stays unchanged. Any failure is printed and leaves
     * the stored values as they were.
     */
    private void loadAppConfig(Context context) {
        try {
            if (existLocalConfig()) {
                String encyptData = ResourceUtils.readTextFileFromRaw(context, "app_config");
                String decodeStrings = new String(new EncryptionUtils().decrypt(encyptData));
                JSONObject properties = new JSONObject(decodeStrings);
                initWithConfig(properties, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value as text, whether a config wrote it as a string or a setter as a typed
     * value; the default's text when nothing is stored.
     */
    private String getStoredText(String key, Object defaultValue) {
        Object value = mSharedPreferences.getAll().get(key);
        // getAll returns values of any type, and String.valueOf turns them into text. For example,
        // Integer 5 becomes "5", Boolean true becomes "true", and a missing key with a default of
        // 2000 becomes "2000".
        return String.valueOf(value != null ? value : defaultValue);
    }

    /**
     * "true" or "1" is true, as config writes flags as strings.
     */
    private boolean getStoredFlag(String key) {
        // A missing key yields "false", which reads as false.
        String value = getStoredText(key, false);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public boolean canPushGcmAds() {
        return getStoredFlag(KEY_PERMISSION_GCM_ADS);
    }

    /**
     * The timeout in hours becomes milliseconds; the default of 72 gives 259,200,000. When the VIP
     * flag is set and the last reward date lies inside that window, the date moves to now, so the
     * window restarts from each successful check. Otherwise the date is reset to 0 and the VIP
     * flag is left alone.
     */
    public boolean checkRewardDate() {
        long time_out = getTimeOut() * 1000 * 60 * 60;
        if (mSharedPreferences.getBoolean(KEY_REWARD_VIP, false)) {
            long time = mSharedPreferences.getLong(KEY_REWARD_DATE, 0);
            long timeNow = System.currentTimeMillis();
            if (timeNow - time < time_out) {
                mEditor.putLong(KEY_REWARD_DATE, timeNow);
                mEditor.apply();
                return true;
            } else {
                setRewardDate(0);
            }
        }
        return false;
    }

    public String getAction() {
        return mSharedPreferences.getString(IDEL_ACTION, "open_app");
    }

    public String getActionsShowAds() {
        return mSharedPreferences.getString(KEY_ACTIONS_SHOW_ADS, "");
    }

    public String getAppId() {
        return mSharedPreferences.getString(KEY_APP_ID, null);
    }

    public String getAppPack() {
        return mSharedPreferences.getString(KEY_PACK, null);
    }

    /**
     * A type mismatch (server values are stored as strings by initWithConfig) reads the stored
     * text: "true" or "1" is true. The entry is then removed, as before.
     */
    public boolean getBoolean(String key) {
        try {
            return mSharedPreferences.getBoolean(key, false);
        } catch (Exception e) {
            boolean flag = getStoredFlag(key);
            mSharedPreferences.edit().remove(key).apply();
            return flag;
        }
    }

    /**
     * On a type mismatch the entry is removed and true is returned, not defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return mSharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            mSharedPreferences.edit().remove(key).apply();
            return true;
        }
    }

    public String getConfigActivityAd() {
        return mSharedPreferences.getString(KEY_ACTIVITY_ADS, null);
    }

    public String getConfigBannerAd() {
        return mSharedPreferences.getString(KEY_CONFIG_BANNER, null);
    }

    public String getConfigGcm() {
        return mSharedPreferences.getString(KEY_CONFIG_GCM, null);
    }

    public String getConfigInterstitial() {
        return mSharedPreferences.getString(KEY_CONFIG_INTERSTITIAL, null);
    }

    public String getConfigIntroAd() {
        return mSharedPreferences.getString(KEY_CONFIG_INTRO, null);
    }

    public String getConfigNativeAd() {
        return mSharedPreferences.getString(KEY_CONFIG_NATIVE, null);
    }

    public String getCountry() {
        // Falls back to the device locale's country, such as "US", which can be an empty string
        // when the locale has no country.
        return mSharedPreferences.getString(KEY_COUNTRY, mContext.getResources().getConfiguration().locale.getCountry());
    }

    public boolean getDebug() {
        // Only the exact string "1" enables debug.
        if (mSharedPreferences.getString(KEY_DEBUG, "0").equals("1")) {
            return true;
        }
        return false;
    }

    public String getEmail() {
        return mSharedPreferences.getString(KEY_EMAIL, Constant.DEFAULT_EMAIL);
    }

    public String getFacebookAppId() {
        return mSharedPreferences.getString(KEY_FACEBOOK_APP_ID, "");
    }

    public String getFacebookNativeId() {
        return mSharedPreferences.getString(KEY_FACEBOOK_NATIVE_ID, null);
    }

    public String getFirebaseApiKey() {
        return mSharedPreferences.getString(KEY_FIREBASE_APIKEY, null);
    }

    public String getFirebaseAppId() {
        return mSharedPreferences.getString(KEY_FIREBASE_APP_ID, Constant.DEFAULT_FIREBASE_APP_ID);
    }

    public String getFirebaseProjectId() {
        return mSharedPreferences.getString(KEY_FIREBASE_PROJECT_ID, null);
    }

    public String getFirebaseSenderId() {
        return mSharedPreferences.getString(KEY_FIREBASE_SENDER_ID, Constant.DEFAULT_FIREBASE_SENDER_ID);
    }

    public String getFirebaseUrl() {
        return mSharedPreferences.getString(KEY_FIREBASE_URL, null);
    }

    public String getGroupCountry() {
        return mSharedPreferences.getString(KEY_GROUP_COUNTRY, Constant.DEFAULT_GROUP);
    }

    public String getIapBase64() {
        return mSharedPreferences.getString(KEY_PLAY_IAP_BASE64, null);
    }

    public long getInstallTime() {
        return mSharedPreferences.getLong(INSTALL_TIME, 0);
    }

    /**
     * On a type mismatch the entry is removed and 0 is returned; getLong below does the same with
     * its own default.
     */
    public int getInteger(String key) {
        try {
            return mSharedPreferences.getInt(key, 0);
        } catch (Exception e) {
            mSharedPreferences.edit().remove(key).apply();
            return 0;
        }
    }

    public long getLastOpenTime() {
        return mSharedPreferences.getLong(LAST_OPEN, 0);
    }

    public long getLastUpdateConfig() {
        return mSharedPreferences.getLong(KEY_LAST_UPDATE_CONFIG, 0);
    }

    public long getLong(String key) {
        try {
            return mSharedPreferences.getLong(key, 0);
        } catch (Exception e) {
            mSharedPreferences.edit().remove(key).apply();
            return 0;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return mSharedPreferences.getLong(key, defaultValue);
        } catch (Exception e) {
            mSharedPreferences.edit().remove(key).apply();
            return defaultValue;
        }
    }

    public long getMaxTimeWait() {
        // Accepts a string from config or a stored number. The default gives 2000, and text that
        // is not numeric makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getStoredText(KEY_MAX_TIME_WAIT, 2000));
    }

    public long getMinTimeWait() {
        return Long.parseLong(getStoredText(KEY_MIN_TIME_WAIT, 2000));
    }

    public String getOneSignalId() {
        return mSharedPreferences.getString(KEY_ONESIGNAL, null);
    }

    public int getPerThousand() {
        // With nothing stored, -1 is returned.
        return Integer.parseInt(getStoredText(KEY_PER_THOUSAND, -1));
    }

    public long getRewardTime() {
        return mSharedPreferences.getLong(KEY_REWARD_DATE, 0);
    }

    public String getString(String key, String defaultValue) {
        try {
            return mSharedPreferences.getString(key, defaultValue);
        } catch (Exception e) {
            mSharedPreferences.edit().remove(key).apply();
            return defaultValue;
        }
    }

    public String getSub() {
        return mSharedPreferences.getString(KEY_SUB, null);
    }

    public int getTimeOut() {
        // Hours, used by checkRewardDate; the default is 72.
        return mSharedPreferences.getInt(KEY_REWARD_TIMEOUT, 72);
    }

    public String getUserId() {
        return mSharedPreferences.getString(USER_ID, null);
    }

    /**
     * A package-name mismatch is only logged, and a missing "package_name" is ignored silently.
     * When local is false, the update time is saved before the values.
     */
    public void initWithConfig(JSONObject properties, boolean local) {
        LogUtils.log(properties.toString());
        try {
            String packageName = properties.getString("package_name");
            if (!packageName.equals(mContext.getPackageName())) {
                LogUtils.log("###Error: Package name not match");
                LogUtils.log("###Package from config: " + properties.getString("package_name"));
            }
        } catch (Exception e) {
        }

        if (!local) {
            setLastUpdateConfig(System.currentTimeMillis());
        }

        try {
            Iterator<String> iter = properties.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Every value is stored as text, so true becomes "true" and 30 becomes "30", and
                // it replaces any typed entry under the same key. If a JSONException stops the
                // loop, the puts already made stay pending in mEditor until its next apply.
                mEditor.putString(key, properties.getString(key));
            }
            mEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initWithLocalConfig() {
        // The bundled file is read only while no app_id is stored, so once a config with app_id
        // has been saved it is not read again.
        if (existLocalConfig() && isNeedInit()) {
            loadAppConfig(mContext);
        }
    }

    public boolean isDisableGcm() {
        try {
            // Config writes this key as a string but setDisableGcm writes an int; reading an int
            // as a string throws, so the fallback reads it as an int.
            return mSharedPreferences.getString(KEY_DISABLE_GSM, "0").equals("1");
        } catch (Exception e) {
            return mSharedPreferences.getInt(KEY_DISABLE_GSM, 0) == 1;
        }
    }

    public boolean isFabric() {
        return getStoredFlag(KEY_INIT_FABRIC);
    }

    public boolean isForceUpdate() {
        // A config-written "true" is a string, so getBoolean's fallback returns it and then
        // removes the key; the next call returns false until config writes it again.
        return getBoolean("force_update");
    }

    public Boolean isLive() {
        if (getStoredFlag(LIVE)) {
            return true;
        }
        return false;
    }

    public boolean isNeedUpdate() {

        // For example, if the last update was 40 minutes ago, 2,400,000 > 1,800,000 and the result
        // is true. A stored 0 means config was never fetched.
        return getLastUpdateConfig() == 0 || (System.currentTimeMillis() - getLastUpdateConfig()) > TIME_CACHE;
    }

    public boolean isRemoveAds() {
        return mSharedPreferences.getBoolean(REMOVE_ADS, false);
    }

    public Boolean isShortcut() {
        // Only the exact text "false" hides the shortcut; a missing key gives true.
        if (mSharedPreferences.getString(HIDE_SHORTCUT, "").equals("false")) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isTestMode() {
        return getStoredFlag(KEY_TEST_MODE);
    }

    /**
     * Stores values the same way as initWithConfig, but with no package check and no timestamp, so
     * isNeedUpdate is not affected.
     */
    public void parseFirebaseRemote(JSONObject properties) {
        try {
            Iterator<String> iter = properties.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                mEditor.putString(key, properties.getString(key));
            }
            mEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each put method below applies the shared editor at once, which also commits any edits other
     * methods left pending.
     */
    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public void putInteger(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public void setAction(String action) {
        putString(IDEL_ACTION, action);
    }

    public void setAppPack(String packageName) {
        putString(KEY_PACK, packageName);
    }

    public void setDisableGcm(boolean disabled) {
        // Stored as an int, which isDisableGcm's fallback reads.
        mEditor.putInt(KEY_DISABLE_GSM, disabled ? 1 : 0).apply();
    }

    public void setFabric(boolean b) {
        // Stored as a Boolean; isFabric still reads it, because getStoredFlag turns it into the
        // text "true" or "false".
        mEditor.putBoolean(KEY_INIT_FABRIC, b).apply();
    }

    public void setIapBase64(String iapBase64) {
        putString(KEY_PLAY_IAP_BASE64, iapBase64);
    }

    public void setInstallTime() {
        // Records only the first call; later calls keep the original install time.
        if (mSharedPreferences.getLong(INSTALL_TIME, 0) == 0) {
            mSharedPreferences.edit().putLong(INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    public void setLastOpen() {
        mSharedPreferences.edit().putLong(LAST_OPEN, System.currentTimeMillis()).apply();
    }

    public void setLastUpdateConfig(long time) {
        mEditor.putLong(KEY_LAST_UPDATE_CONFIG, time);
        mEditor.apply();
    }

    public void setRemoveAds(boolean status) {
        mEditor.putBoolean(REMOVE_ADS, status).apply();
    }

    public void setRewardDate(long date) {
        // A value of 0 makes the next checkRewardDate return false, because the time since 0
        // exceeds any window.
        mEditor.putLong(KEY_REWARD_DATE, date);
        mEditor.apply();
    }

    public void setRewardVip(boolean rewardVip) {
        mEditor.putBoolean(KEY_REWARD_VIP, rewardVip);
        mEditor.apply();
    }

    public void setTestMode(boolean status) {
        // isTestMode reads this Boolean through getStoredFlag, just as it reads a string from
        // config.
        mEditor.putBoolean(KEY_TEST_MODE, status);
        mEditor.apply();
    }

    public void setTimeout(int timeOut) {
        // In hours; checkRewardDate multiplies it by 3,600,000 to get milliseconds.
        mEditor.putInt(KEY_REWARD_TIMEOUT, timeOut);
        mEditor.apply();
    }
}
