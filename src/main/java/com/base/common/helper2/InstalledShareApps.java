/*
 * Static helpers and process-wide fields for the editor and gallery. The helpers are a
 * PackageManager scan for apps that accept a shared image, an EXIF rotation lookup with bitmap
 * turning, a network check and a locale-based region test. The fields are plain statics shared by
 * every screen, so a value one screen sets is what the next one reads.
 */
package com.base.common.helper2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.base.common.ShareAppInfo;
import com.base.common.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state about sharing and the image being handled: the apps that accept a shared image
 * and the EXIF rotation of a file.
 */
public class InstalledShareApps {
    /** Set by the application's onCreate. */
    public static Application application;
    public static String packageName;

    /** Editor session state: saved since the last change, opened on one image, text pending. */
    public static boolean isSaved;
    public static boolean isSingleImageEdit;
    public static boolean editFlag;

    /** The editor's menu hint animates at most three times a run. */
    public static boolean showEditMenuAnim = true;
    public static int editMenuAnimCount;

    /** The gallery viewer's own scan (loadInstalledApps). */
    public static List<ShareAppInfo> installedApps;

    /**
     * Set by whoever opens the share screen from the home hub; read there to pick its home icon.
     */
    public static boolean enteredFromHome;

    /**
     * The last scan made by loadShareApps; callers clear and reassign it.
     */
    public static List<ShareAppInfo> shareApps;

    /**
     * Lists the activities that accept ACTION_SEND with an image, one entry each. Slow: callers
     * run it off the UI thread.
     */
    public static List<ShareAppInfo> loadShareApps(Context context) {
        // A fresh list is made on each call; no static field is touched here.
        List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // An app with two share activities yields two entries with the same package name, told
        // apart only by label and icon.
        for (ResolveInfo info : infos) {
            ShareAppInfo app = new ShareAppInfo();
            app.setPackageName(info.activityInfo.packageName);
            app.setLabel(String.valueOf(info.loadLabel(pm)));
            app.setIcon(info.loadIcon(pm));
            apps.add(app);
        }
        return apps;
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for; 0
     * when the file has none or can't be read.
     */
    public static int getRotation(String path) {
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL and so gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here and give 0, so mirroring is
                // never reported.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable path or file makes the ExifInterface constructor throw, and that ends
            // here as 0.
            return 0;
        }
    }

    public static List<ShareAppInfo> loadInstalledApps(Context context) {
        // Runs the same scan as loadShareApps; this call does not store the result in
        // installedApps.
        return loadShareApps(context);
    }

    public static int getOrientation(String path) {
        return getRotation(path);
    }

    /** A copy of the bitmap turned by degrees; the bitmap itself when degrees is 0. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filter set to true the turned pixels are smoothed, and a 4000x3000 bitmap turned by
        // 90 comes back 3000x4000. The input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any connection other than Wi-Fi or mobile data counts as unavailable, following
        // NetworkUtils.isNoNetworkConnected.
        return !NetworkUtils.isNoNetworkConnected(context);
    }

    /**
     * In the maker's home region (China) photos go to the shared DCIM/Camera folder; elsewhere
     * to the app's own DCIM folder.
     */
    public static boolean isDomesticRegion() {
        // Only the default locale's country is read, so a device set to another region reads false
        // wherever it is.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    public static boolean isInstalled() {
        return isDomesticRegion();
    }

    public static boolean useDefaultCameraFolder() {
        // Runs the same test as isDomesticRegion.
        return isDomesticRegion();
    }
}
