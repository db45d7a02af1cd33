/*
 * Reads a JSON string from the launching intent's "data" extra into title, description, target
 * activity, package name, icon URL, duration and sound settings, then hands control to showNotify.
 * launch starts the activity as a new task from any context. When an icon URL is present, the
 * bitmap fetch runs on a background thread and showNotify is posted back to the UI thread;
 * otherwise showNotify is called directly. Parse errors still reach showNotify with whatever
 * fields were set before the failure, and onStart and onPause turn off window transition
 * animations.
 */
package com.appsflyer.adx.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.adx.commons.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransparentNotify extends Activity {

    private String title;
    private String description;
    private String activity;
    private String packageName;
    private String iconUrl;
    private Bitmap icon;
    private long time;
    private boolean enableSound;

    public static void launch(Context context) {
        Intent intent = new Intent(context, TransparentNotify.class);
        // Starting an activity from a non-Activity context such as a service or the application
        // context requires this flag, or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showNotify() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // Defaults are set before parsing so they still hold when a key is absent or the JSON
        // fails to parse partway through.
        time = 5000L;
        enableSound = false; // Default off sound
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("duration")) {
                time = jsonObject.getLong("duration");
            }
            if (jsonObject.has("enable_sound")) {
                // Only the key's presence is checked, so {"enable_sound": false} still turns sound
                // on.
                enableSound = true;
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("description")) {
                description = jsonObject.getString("description");
            }
            if (jsonObject.has("activity")) {
                activity = jsonObject.getString("activity");
            }
            if (jsonObject.has("package_name")) {
                packageName = jsonObject.getString("package_name");
            }
            if (jsonObject.has("icon")) {
                iconUrl = jsonObject.getString("icon");

                // With an icon URL, showNotify waits for the bitmap load attempt, which runs off
                // the main thread; a failed load leaves icon null and still shows.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon field is written here and read later on the UI thread,
                            // after runOnUiThread posts showNotify.
                            icon = BitmapUtils.getBitmapFromUrl(iconUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotify();
                            }
                        });
                    }
                }).start();
            } else {
                showNotify();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNotify();
        } catch (Exception e) {
            e.printStackTrace();
            showNotify();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the exit transition, so the activity disappears
        // without animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }
}
