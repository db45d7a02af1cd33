/*
 * Sorts a download time in milliseconds into a 5-second bucket and logs the bucket as an analytics
 * event parameter.
 */
package com.base.common.helper2;

import android.content.Context;

import com.camera.function.main.util.FirebaseAnalytic;

public class DownloadTimeStats {
    /**
     * Each bucket is an inclusive upper bound in seconds: 5000 ms gives 5, 5001 ms gives 10, and
     * anything over 30000 ms gives 31. Zero and negative times fall into 5.
     */
    public static int getDownloadTimeBucket(long downloadTime) {
        int bucket = 31;
        if (downloadTime <= 5000) {
            bucket = 5;
        } else if (downloadTime <= 10000) {
            bucket = 10;
        } else if (downloadTime <= 15000) {
            bucket = 15;
        } else if (downloadTime <= 20000) {
            bucket = 20;
        } else if (downloadTime <= 25000) {
            bucket = 25;
        } else if (downloadTime <= 30000) {
            bucket = 30;
        } else {
            bucket = 31;
        }

        return bucket;
    }

    public static void logDownloadTime(Context context, long downloadTime) {
        int downloadTimeBucket = getDownloadTimeBucket(downloadTime);
        FirebaseAnalytic.onEvent(context, "download_time_para", String.valueOf(downloadTimeBucket));
    }
}
