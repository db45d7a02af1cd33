/*
 * Fetches an ad configuration from requestUrl at most once per 12 hours and caches it in private
 * preferences, where the ad views read it. startIfDue checks the last request time before starting
 * the service, and onHandleIntent repeats the check on its worker thread before it fetches and
 * parses. requestUrl must be set first, or each run returns without fetching.
 */
package com.garnolia.ad.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnolia.ad.log.HttpTextLoader;

import org.json.JSONObject;

public class MixAdIntentService extends IntentService {

	private static final String PREF_NAME = "mix_ad_pref";
	private static final String PREF_KEY_LAST_REQUEST_TIME = "last_req_times";
	private static final String PREF_KEY_NATIVE_AD_CLICK_BUTTON_ONLY = "ad_native_click_area_only_button_f";
	/**
	 * 12 hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
	 */
	private static final long REQUEST_INTERVAL = 12 * 60 * 60 * 1000L;
	
	public static String requestUrl = "";

	public MixAdIntentService() {
		this("MixAdService");
	}
	
	public MixAdIntentService(String name) {
		super(name);
	}
	
	public static void startIfDue(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long lastReqTime = sp.getLong(PREF_KEY_LAST_REQUEST_TIME, -1);

		// With no stored time the default -1 makes the difference larger than the interval, so the
		// first call starts the service.
		if (now - lastReqTime < REQUEST_INTERVAL) {
			return;
		}

		Intent intent = new Intent(context, MixAdIntentService.class);
		intent.setPackage(context.getPackageName());
		try {
			context.startService(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	private void saveResponse(String str) {
		if (TextUtils.isEmpty(str)) {
			return;
		}
		
		// Every "/" and "~" becomes "_" before parsing; only the app id is mapped back, turning
		// each "_" into "~", while the stored ad_mix text keeps the underscores.
		String[] keys = new String[] {"/", "~"};
		for (String key : keys) {
			if (str.contains(key)) {
				str = str.replace(key, "_");
			}
		}

		try {
			JSONObject json = new JSONObject(str);
			String data = json.optString("ad_mix", "");
			// ad_mix holds a second JSON document stored as a string; a missing key gives "",
			// whose parse error is rethrown and swallowed by onHandleIntent.
			json = new JSONObject(data);
			String appId = json.optString("ad_g_appid", "");
			appId = appId.replace("_", "~");
			int isOnButton = json.optInt(PREF_KEY_NATIVE_AD_CLICK_BUTTON_ONLY, 1);
			getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
					.putString("ad_g_appid", appId)
					.putString("ad_mix", data)
					.putInt(PREF_KEY_NATIVE_AD_CLICK_BUTTON_ONLY, isOnButton)
					.apply();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public static String getAdConfig(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("ad_mix", "");
	}
	
	public static boolean isClickAreaButtonOnly(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(PREF_KEY_NATIVE_AD_CLICK_BUTTON_ONLY, 1) > 0;
	}

	@SuppressLint("ApplySharedPref")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (TextUtils.isEmpty(requestUrl))
			return;
		SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long lastReqTime = sp.getLong(PREF_KEY_LAST_REQUEST_TIME, -1);
		if (now - lastReqTime < REQUEST_INTERVAL) {
			return;
		}
		try {
			Bundle params = new Bundle();
			String response = HttpTextLoader.fetch(requestUrl, params);
			saveResponse(response);
			// The time is written only after saveResponse returns, so a failed fetch or parse
			// leaves the next start due at once.
			sp.edit().putLong(PREF_KEY_LAST_REQUEST_TIME, now).apply();
		} catch (Exception e) {
			// do nothing
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
