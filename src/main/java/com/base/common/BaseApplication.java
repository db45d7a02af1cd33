/*
 * Stores the running Application in a static field when the process starts, and gives it and its
 * package name to the static fields of InstalledShareApps.
 */
package com.base.common;

import android.app.Application;

import com.base.common.helper2.InstalledShareApps;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        InstalledShareApps.application = this;
        InstalledShareApps.packageName = this.getPackageName();
    }
}
