/*
 * When inflated from a layout, reads every permission the app's own manifest requests, drops the
 * entries on a fixed list, and asks for all the rest at once through the runtime permission
 * dialog. The two-argument constructor, the one layout inflation uses, runs retrievePermissions
 * before requestPermissions, so the permissions field is filled before it is read. The
 * one-argument constructor does neither step. The view draws nothing itself.
 */
package com.appsflyer.adx.custom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class AutoRequestPermission extends View {
	private String[] permissions;
	/**
	 * Request code given to ActivityCompat, so the host Activity receives the answer with code 1
	 * in onRequestPermissionsResult.
	 */
	private final int CODE_REQUEST_PERMISSION = 1;
    
	public AutoRequestPermission(Context context) {
		super(context);
	}
	
	public AutoRequestPermission(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		permissions = retrievePermissions();
		requestPermissions();
	}

	/**
	 * Exact, case-sensitive match against the fixed list. For example,
	 * "android.permission.READ_LOGS" returns true and is left out of the request, while
	 * "android.permission.CAMERA" returns false and is kept.
	 */
	private boolean isSystemPermission(String permission) {
		String[] permissionsWrite = {
				"android.permission.WRITE_SETTINGS",
				"android.permission.CHANGE_CONFIGURATION",
				"android.permission.MEDIA_CONTENT_CONTROL",
				"android.permission.READ_LOGS",
				"android.permission.SYSTEM_ALERT_WINDOW",
				"android.permission.INSTALL_PACKAGES",
				"android.permission.PACKAGE_USAGE_STATS",
				"com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE"};

		for (String checkPermission : permissionsWrite) {
			if (checkPermission.equals(permission)) {
				return true;
			}
		}
		return false;
	}

	private String[] removeSystemPermission(String[] permissions){
		List<String> result = new ArrayList<>();

		for(String permission : permissions){
			if(!isSystemPermission(permission)){
				result.add(permission);
			}
		}

		return result.toArray(new String[result.size()]);
	}
	
	private void requestPermissions(){
		// Below API 23 nothing is requested. The view's context must be an Activity for the cast
		// to succeed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityCompat.requestPermissions((Activity) getContext(), permissions, CODE_REQUEST_PERMISSION);
		}
	}
	
	private String[] retrievePermissions(){
		try {
			PackageManager packageManager = getContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(),
					PackageManager.GET_PERMISSIONS);

			return removeSystemPermission(packageInfo.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("This should have never happened.", e);
		}
	}
}
