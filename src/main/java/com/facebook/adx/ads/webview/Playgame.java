package com.facebook.adx.ads.webview;

import android.content.Context;
import android.content.Intent;

/**
 * Player for an instant (web) game given in extra "url".
 */
public class Playgame extends GameActivity {

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, Playgame.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
