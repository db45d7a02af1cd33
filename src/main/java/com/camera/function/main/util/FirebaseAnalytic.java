package com.camera.function.main.util;

import android.content.Context;
import android.os.Bundle;

import com.quateto.Config;

import java.util.Map;

public class FirebaseAnalytic {
    public static void onEvent(Context context, String str) {
        onEvent(context, str, "");
    }

    public static void onEvent(Context context, String str, String str2) {
        Bundle bundle = new Bundle();
		if(str2.isEmpty()){
			bundle.putString("data",str2);
		}
    }

    public static void onEvent(Context context, String str, Map<String, String> map) {
        onEvent(context, str, "");
    }

    public static void onEventValue(Context context, String str, Map<String, String> map, int i) {
        onEvent(context, str, "");
    }

    public static void onRemoveAd(Context context, String mess) {
		com.pixplicity.easyprefs.library.Prefs.putBoolean(Config.VIP_PARAM, true);
    }

    public static void onShowAd(Context context) {
		com.pixplicity.easyprefs.library.Prefs.putBoolean(Config.VIP_PARAM, true);
    }
}
