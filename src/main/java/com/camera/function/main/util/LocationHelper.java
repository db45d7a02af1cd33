/*
 * Keeps the device's latest location in static fields and, when the location-watermark preference
 * is on, turns it into an address string saved under "location_watermark_info" in the default
 * shared preferences. startLocating picks a low-power provider, seeds lastLocation from that
 * provider's last known fix and registers locationListener; each update replaces lastLocation and
 * may start a background geocoding thread through getAddress. A refresh runs when more than two
 * hours have passed since the time saved under "record_location_data_bettwen_2_hours", or while
 * the saved text still equals "no location info". stopLocating unregisters the listener.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.PrefKeys;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
    /**
     * 全局坐标
     */
    private static Address lastAddress;
    /**
     * Set from the provider's last known fix or from a listener update, and read by getAddress on
     * whichever thread calls it.
     */
    private static Location lastLocation;
    /**
     * 位置管理器
     */
    private static LocationManager locationManager;
    /**
     * 位置Provider
     */
    private static String locationProvider;
    /**
     * 位置监听
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        //如果位置发生更新
        @Override
        public void onLocationChanged(Location location) {
            // Null updates are ignored, so once a fix is stored lastLocation does not go back to
            // null.
            if (location != null) {
                //记录最新的位置
                lastLocation = location;
                if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getBoolean(PrefKeys.getPhotoLocationWatermarkKey(), false)) {
                    // Time in milliseconds; the default of 0 makes the very first update count as
                    // overdue.
                    long LastRecord = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getLong("record_location_data_bettwen_2_hours", 0);
                    long CurrTime = System.currentTimeMillis();
                    // Converted to seconds, so 7200 means two hours; for example, 7,300,000 ms
                    // since the last record gives 7300 s and triggers a refresh.
                    long DifferenceBetweenTwoTimePeriod = (CurrTime - LastRecord) / 1000;
                    if (DifferenceBetweenTwoTimePeriod > 7200) {
                        //大于两小时更新位置信息
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //获取address
                                Address address = LocationHelper.getAddress(CameraApplication.getAppContext());
                                StringBuilder stringBuilder = new StringBuilder();
                                if (address != null) {
                                    // Parts are concatenated with no separator. A missing part is
                                    // skipped.
                                    stringBuilder = stringBuilder.append(part(address.getCountryName())).append(part(address.getAdminArea()))
                                            .append(part(address.getLocality())).append(part(address.getSubLocality()));

                                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putString("location_watermark_info", stringBuilder.toString()).apply();
                                }

                            }
                        }).start();

                        // The timestamp is saved as soon as the thread starts rather than when the
                        // lookup succeeds, so a failed lookup waits another two hours unless the
                        // check below applies.
                        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putLong("record_location_data_bettwen_2_hours", System.currentTimeMillis()).apply();
                    }

                    //如果当前的区域不存在
                    final String record_location_info = "no location info";
                    // The default text also serves as the "nothing saved yet" marker, so every
                    // update starts a lookup until some address has been stored.
                    String strLocationInfo = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).getString("location_watermark_info", record_location_info);
                    if (strLocationInfo.equals(record_location_info)) {
                        //获取address
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //获取address
                                Address address = LocationHelper.getAddress(CameraApplication.getAppContext());
                                StringBuilder stringBuilder = new StringBuilder();
                                if (address != null) {
                                    // Builds the same concatenated format as the two-hour refresh.
                                    stringBuilder = stringBuilder.append(part(address.getCountryName())).append(part(address.getAdminArea()))
                                            .append(part(address.getLocality())).append(part(address.getSubLocality()));

                                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putString("location_watermark_info", stringBuilder.toString()).apply();
                                }

                            }
                        }).start();
                    }
                }
            }
        }
    };

    /**
     * 停止获取信息
     */
    public static void stopLocating() {
        // Does nothing if startLocating never obtained a LocationManager.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 定位监听
     */
    public static void startLocating(Context context) {
        // Any failure, such as having no enabled provider or no permission, is swallowed and
        // leaves updates unregistered.
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //信息配置
            Criteria criteria = new Criteria();
            // Coarse accuracy, low power and no cost, altitude or bearing steer getBestProvider
            // toward a cheap provider; passing true limits the choice to enabled providers.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            locationProvider = locationManager.getBestProvider(criteria, true);
            // Uses the last known fix at once, so getAddress has coordinates before the first
            // update arrives.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            //立即获取lastKnownLocation
            if (location != null) {
                lastLocation = location;
            }
            // A minimum time and distance of 0 ask for every update the provider delivers.
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
        } catch (Exception exception) {
        }

    }

    /**
     * 依赖Geocoder
     */
    public static Address getAddress(Context context) {
        // Returns null when no fix is known or the lookup throws; at most one result is requested.
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            // Geocoder
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                if (locationList != null && locationList.size() > 0) {
                    // When the lookup returns an empty list, the previous lastAddress is returned
                    // instead, which may be null or belong to an earlier position.
                    lastAddress = locationList.get(0);
                }
            } catch (Exception exception) {
                return null;
            }
            return lastAddress;
        }
        return null;
    }

    /**
     * 最新坐标
     */
    public static Location getLastLocation() {
        // Returns null until a first fix has been stored.
        if (lastLocation != null) {
            return lastLocation;
        }
        return null;
    }

    private static String part(String value) {
        // Turns missing address parts into empty text so they drop out of the concatenated string.
        return value == null ? "" : value;
    }
}
