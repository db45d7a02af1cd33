package com.facebook.adx.commons;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.Collections;

public class ShortcutUtils {

    /** The launcher shortcut (API 25+) that opens the app. */
    @TargetApi(25)
    public static void initShortcutV25(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (manager == null || intent == null) return;
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "open_app")
                .setShortLabel(label)
                .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent.setAction(Intent.ACTION_MAIN))
                .build();
        manager.setDynamicShortcuts(Collections.singletonList(shortcut));
    }
}
