package com.camera.function.main.util;

import android.content.Context;
import android.os.Bundle;

import com.quateto.Config;

import java.util.Map;

public class FirebaseAnalytic {
    public static void onEvent(Context context, String event) {
        onEvent(context, event, "");
    }

    public static void onEvent(Context context, String event, String value) {
        Bundle bundle = new Bundle();
		if(value.isEmpty()){
			bundle.putString("data",value);
		}
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, "");
    }

    public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
        onEvent(context, event, "");
    }

    public static void onRemoveAd(Context context, String mess) {
		com.pixplicity.easyprefs.library.Prefs.putBoolean(Config.VIP_PARAM, true);
    }

    public static void onShowAd(Context context) {
		com.pixplicity.easyprefs.library.Prefs.putBoolean(Config.VIP_PARAM, true);
    }
}
