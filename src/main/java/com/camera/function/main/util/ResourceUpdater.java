/*
 * Static fields shared across the app: a region flag, a failure flag, a pending URL, paired Cn and
 * Us URL lists and an item count per effect category, and a red-point count for the new category.
 * Nothing here fills them; they start empty, at 0 or false, and isNetworkAvailable is the only
 * method.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Server state of the online effect catalogs: the region (China or elsewhere), each category's
 * download URLs for both servers and its item count. Lists stay empty and counts 0 until they are
 * filled; enabledFlag is set when a download from the current server failed or was slow.
 */
public class ResourceUpdater {
    public static boolean chinaRegion;
    public static boolean enabledFlag;
    /**
     * Starts as "", not null, so readers can compare it without a null check.
     */
    public static String pendingUrl = "";

    public static ArrayList<String> frameCnUrls = new ArrayList<>();
    public static ArrayList<String> frameUsUrls = new ArrayList<>();
    public static ArrayList<String> glassesCnUrls = new ArrayList<>();
    public static ArrayList<String> glassesUsUrls = new ArrayList<>();
    public static ArrayList<String> newCnUrls = new ArrayList<>();
    public static ArrayList<String> newUsUrls = new ArrayList<>();
    public static ArrayList<String> summerCnUrls = new ArrayList<>();
    public static ArrayList<String> summerUsUrls = new ArrayList<>();
    public static ArrayList<String> primeCnUrls = new ArrayList<>();
    public static ArrayList<String> primeUsUrls = new ArrayList<>();
    public static ArrayList<String> scenesCnUrls = new ArrayList<>();
    public static ArrayList<String> scenesUsUrls = new ArrayList<>();

    public static int frameSize;
    public static int glassesSize;
    public static int newSize;
    /**
     * A separate counter from newSize, kept only for the new category.
     */
    public static int newRedPointCount;
    public static int summerSize;
    public static int primeSize;
    public static int scenesSize;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Connected is required, so a network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
