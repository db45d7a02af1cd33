package com.camera.function.main.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.PermissionUtils;
import com.galaxys.camera4k.R;

public class PermissionDialogs {

    public static void showCameraDeniedDialog() {
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.camera_permission_denied_forever_message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                .setCancelable(false)
                .create().show();
    }

    public static void showMicrophoneDeniedDialog() {
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.microphone_permission_denied_forever_message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setCancelable(false)
                .create().show();
    }

    public static void showLocationDeniedDialog() {
        Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.location_permission_denied_forever_message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setCancelable(false)
                .create().show();
    }
}
