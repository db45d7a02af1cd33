package com.base.common.helper2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;

import com.base.common.ShareAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state about sharing and the image being handled: the apps that accept a shared image
 * and the EXIF rotation of a file.
 */
public class InstalledShareApps {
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
        List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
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
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
