/*
 * Collects device, app and SIM facts for an Android app and flattens them into a string map of
 * request parameters. One instance is created on the first getInstance call and holds the
 * application context, which the instance methods use for system services, package lookups and
 * resources. The build, root and emulator checks are static and need no context.
 * creatDeviceInfoParams calls nearly every other method once and adds values read from
 * SdkPreference and AppConfig, so each call returns a fresh snapshot that includes the current
 * time.
 */
package com.facebook.adx.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
    /**
     * Always the application context, taken in the constructor, so the long-lived singleton does
     * not keep an Activity or other short-lived context alive.
     */
    private Context mContext;
    /**
     * Created lazily by getInstance; later calls return it and ignore their context argument.
     */
    private static DeviceUtils deviceUtils = null;
    /**
     * Sent as the sdk_version parameter by creatDeviceInfoParams.
     */
    public static final String SDK_VERSION = "6";

    private DeviceUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    private String getId() {
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Adding the package name to ANDROID_ID gives a different hashed id for each app on the
        // same device. The result is the 32-character lowercase hex string from MD5 below, or null
        // if hashing fails.
        return MD5(androidId + mContext.getPackageName());
    }

    /**
     * Synchronized so two threads calling it at once cannot both see null and build two instances.
     */
    public synchronized static DeviceUtils getInstance(Context context) {
        if (deviceUtils == null) {
            deviceUtils = new DeviceUtils(context);
        }
        return deviceUtils;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Any failure of the lookup, including the not-found exception for an absent package, is
     * reported as not installed.
     */
    public boolean isAppInstall(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Only checks whether a file named su exists in each listed directory, without running it or
     * checking permissions; the first match ends the search.
     */
    public static boolean isDeviceRooted() {
        // look for an "su" binary in the usual locations
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningOnEmulator() {
        boolean emu = false;

        // The first group matches one known emulator's manufacturer and its vbox86 build strings.
        // The second group, OR-ed in, matches the stock emulator's generic brand or device, sdk
        // product and goldfish hardware.
        emu = (Build.MANUFACTURER.contains("Genymotion") ||
                Build.PRODUCT.contains("vbox86p") ||
                Build.DEVICE.contains("vbox86p") ||
                Build.HARDWARE.contains("vbox86"));

        emu |= (Build.BRAND.contains("generic") ||
                Build.DEVICE.contains("generic") ||
                Build.PRODUCT.contains("sdk") ||
                Build.HARDWARE.contains("goldfish"));


        return emu;
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, or null when MD5 or UTF-8 is
     * unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits so leading zeros survive: byte 0x0A
                // gives 0x10A, which is "10a", and substring(1, 3) keeps "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return null;
    }

    public String getDisplayResolution() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        String height = String.valueOf(metrics.heightPixels);
        String width = String.valueOf(metrics.widthPixels);
        // Height comes first, so a portrait screen 1080 pixels wide and 1920 high gives
        // "1920x1080". The values come from the default display's current metrics, so they follow
        // orientation.
        return height + "x" + width;
    }

    public String getDisplayDensity() {
        String densityDpi = "NA";
        int density = mContext.getResources().getDisplayMetrics().densityDpi;
        // Only the listed exact buckets are named; any other dpi, such as 420 or 560, leaves "NA".
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityDpi = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityDpi = "MDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityDpi = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityDpi = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityDpi = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_400:
                densityDpi = "XMHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityDpi = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityDpi = "XXXHDPI";
                break;
        }
        return densityDpi;
    }

    public String getInstaller() {
        PackageManager pm = mContext.getPackageManager();
        String pname = pm.getInstallerPackageName(mContext.getPackageName());
        // A null installer from the package manager, for example when none was recorded, becomes
        // an empty string.
        return pname == null ? "" : pname;
    }

    public String getSimCarrier() {
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            // CDMA phones report "NA", as does a missing telephony service; other carrier names
            // are lowercased.
            if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String carrierName = tel.getNetworkOperatorName();
                carrierName = carrierName.toLowerCase(Locale.getDefault());
                return carrierName;
            }
        }
        return "NA";
    }

    public String getSimCarrierCode() {
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Returns the ISO country code of the current network; CDMA phones and a missing
                // service give "NA".
                return tel.getNetworkCountryIso();
            }
        }
        return "NA";
    }

    public String getSimCountry() {
        String country;
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the SIM's country only when the SIM is ready. Otherwise it falls back to the
        // default locale's country, so a device without a SIM still gets a value such as "us".
        if (tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
            country = tel.getSimCountryIso();
            country = country.toLowerCase(Locale.getDefault());
        } else {
            Locale loc = Locale.getDefault();
            country = loc.getCountry();
            country = country.toLowerCase(loc);

        }
        return country;

    }

    public int getBatteryPercentage() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing to future updates.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        // Level is divided by scale to get a fraction before multiplying by 100: level 45 of scale
        // 100 gives 0.45 and then 45. The int cast truncates, so 199 of 200 gives 99.
        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }

    public int getVersionCode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            // Falls back to 0 when the app's own package cannot be found.
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getVersionName() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "NA";
    }

    public String getAdvertisingId() {
        return null;
    }

    public String getDeviceId() {
        // Reads the stored base device id from SdkPreference. This is a different value from the
        // hashed id that creatDeviceInfoParams sends as device_id.
        return SdkPreference.getInstance(mContext).getBaseDeviceId();
    }

    public Map<String, String> creatDeviceInfoParams() {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", getId());
        map.put("app_id", AppConfig.getInstance(mContext).getAppId());
        map.put("build_version_realse", getOsVersion());
        map.put("build_version_sdk_int", Integer.toString(Build.VERSION.SDK_INT));
        map.put("build_manufacturer", getManufacturer());
        map.put("build_model", getModel());
        map.put("sim_country", getSimCountry());
        map.put("sim_carrier", getSimCarrier());
        map.put("sim_carrier_code", getSimCarrierCode());
        map.put("device_rooted", "" + isDeviceRooted());
        map.put("device_emulator", "" + isRunningOnEmulator());
        // The advertising id comes from SdkPreference, not from getAdvertisingId.
        map.put("device_advertising_id", SdkPreference.getInstance(mContext).getAdvertiserId());
        map.put("display_resolution", getDisplayResolution());
        map.put("display_density", getDisplayDensity());
        map.put("app_installed_version_code", "" + getVersionCode());
        map.put("app_installed_version_name", getVersionName());
        try {
            // The stored referrer is URL-encoded so it can travel as a parameter. If encoding
            // throws, for instance on a null referrer, the key is left out of the map and the rest
            // of the call still completes.
            map.put("app_installed_referrer", URLEncoder.encode(SdkPreference.getInstance(mContext).getAppInstallReferer(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("app_package_name", mContext.getApplicationContext().getPackageName());
        map.put("installer_package_name", getInstaller());
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("sdk_version", SDK_VERSION);
        // Milliseconds since the epoch at the moment the map is built.
        map.put("current_time", String.valueOf(System.currentTimeMillis()));
        return map;
    }

}
