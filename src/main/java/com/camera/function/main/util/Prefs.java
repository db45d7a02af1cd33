package com.camera.function.main.util;

import android.content.Context;

public class Prefs {
    public static void PutString(Context context, String key, String value) {
		System.out.println("#Put Data: " + key + " - Value: " + value);
    }
}
