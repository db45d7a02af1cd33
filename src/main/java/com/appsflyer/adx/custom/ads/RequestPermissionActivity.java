/*
 * Shows a one-time screen that asks the user to grant the app's runtime permissions, then moves on
 * to an activity named in the manifest. launch opens it only on the first call, recording that in
 * the default shared preferences. onCreate reads the background asset, text color, description and
 * next-activity class name from manifest meta-data keys prefixed with the package name, then
 * builds the whole UI in code. It lists the permissions the manifest requests, minus a fixed
 * exclusion list, and adds buttons for camera, storage, microphone and all of them. Leaving
 * through Skip, the back key or a completed grant always passes through goNextActivity, which
 * starts the configured class by reflection.
 */
package com.appsflyer.adx.custom.ads;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.adx.commons.Convert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends Activity {
    /**
     * Set to true in the default shared preferences the first time launch starts the screen.
     */
    private static final String KEY_SHOW_PERMISSION_SCREEN = "show_permission_screen";
    /**
     * Filled in onCreate and read again by the "All" button and by onRequestPermissionsResult.
     */
    private String[] permissions;
    private String   activityNext;
    private String   background;
    private String   color;
    private String   text;

    public static void launch(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is written right after startActivity, so the screen counts as shown even if the
        // user leaves at once; only clearing app data brings it back.
        if (!preference.getBoolean(KEY_SHOW_PERMISSION_SCREEN, false)) {
            context.startActivity(new Intent(context, RequestPermissionActivity.class));
            preference.edit().putBoolean(KEY_SHOW_PERMISSION_SCREEN, true).apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any views are built, because the background, color and text it fills are
        // read while the layout is created.
        readConfigFromManifest();

        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /* add background image to layout */
        if (background != null) {
            AssetManager am = getAssets();
            try {
                // background is a path inside the app's assets; if the file is missing, the
                // IOException is only logged and the default background stays.
                Bitmap bmp = BitmapFactory.decodeStream(am.open(background));
                root.setBackground(new BitmapDrawable(getResources(), bmp));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /* add permission layout to layout */
        RequestPermissionLayout permissionLayout = new RequestPermissionLayout(this);
        FrameLayout.LayoutParams params_ = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        permissionLayout.setLayoutParams(params_);
        root.addView(permissionLayout);

        /* add skip button to layout */
        Button skip = new Button(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins Skip to the top-right corner, 40dp in from the right edge and 20dp down from the
        // top.
        params.gravity = Gravity.RIGHT;
        params.rightMargin = Convert.dpToPx(this, 40);
        params.topMargin = Convert.dpToPx(this, 20);
        skip.setLayoutParams(params);
        skip.setBackgroundColor(Color.TRANSPARENT);
        // color already has '#' prepended, so the meta-data must hold bare hex digits: "FF0000"
        // becomes "#FF0000". An invalid value makes parseColor throw IllegalArgumentException.
        if (color != null) {
            skip.setTextColor(Color.parseColor(color));
        } else {
            skip.setTextColor(Color.parseColor("#424242"));
        }
        skip.setText("Skip »");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed, so Skip and the back key get the same
                // next-activity handling.
                onBackPressed();
            }
        });
        root.addView(skip);

        setContentView(root);

        /* eligible permission */
        permissions = retrievePermissions();

        /* skip if all permission granted*/
        if (allPermissionGranted(permissions)) {
            goNextActivity();
            finish();
        }

        /* adding permission buttons to layout */
        if (contain(permissions, Manifest.permission.CAMERA) && needRequestPermission(Manifest.permission.CAMERA))
            permissionLayout.addButton("Camera", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            });

        if (contain(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE) && needRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionLayout.addButton("Storage", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                }
            });

        if (contain(permissions, Manifest.permission.RECORD_AUDIO) && needRequestPermission(Manifest.permission.RECORD_AUDIO))
            permissionLayout.addButton("Microphone", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                    }
                }
            });

        // Always added, even below API 23 where its click does nothing. It asks for the whole
        // filtered list, including permissions already granted and any the three buttons don't
        // cover.
        permissionLayout.addButton("All", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 100);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the full stored list rather than this result, so granting camera alone keeps the
        // screen open while storage is still pending; a denial also keeps the user here.
        if (allPermissionGranted(this.permissions))
            onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean allPermissionGranted(String[] permissions) {
        // Returns false before API 23, the point from which checkSelfPermission is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        boolean thereIs = true;

        for (String permission : permissions) {
            // The && short-circuits, so no further permissions are checked once one fails. An
            // empty array leaves thereIs true.
            thereIs = thereIs && checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        return thereIs;
    }

    private String[] retrievePermissions() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

            // The manifest list also holds normal permissions such as INTERNET; these are granted
            // at install, so they never block allPermissionGranted.
            return removeSystemPermission(packageInfo.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is expected to succeed, so the checked exception
            // is wrapped as an unchecked one.
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    private boolean needRequestPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean contain(String[] arr, String item) {
        // Linear scan calling s.equals, so every entry of arr must be non-null.
        for (String s : arr) if (s.equals(item)) return true;

        return false;
    }

    /**
     * Keeps the manifest order of the permissions that remain.
     */
    private String[] removeSystemPermission(String[] requestedPermissions) {
        List<String> res = new ArrayList<>();

        for (String permission : requestedPermissions)
            if (!isSystemPermission(permission))
                res.add(permission);

        return res.toArray(new String[res.size()]);
    }

    private boolean isSystemPermission(String permission) {
        // Entries here are never requested or counted by allPermissionGranted. Location is on the
        // list, so an app that requests location gets no prompt for it from this screen.
        String[] list = new String[] { Manifest.permission.WRITE_SETTINGS,
                                       Manifest.permission.CHANGE_CONFIGURATION,
                                       Manifest.permission.MEDIA_CONTENT_CONTROL,
                                       Manifest.permission.READ_LOGS,
                                       Manifest.permission.SYSTEM_ALERT_WINDOW,
                                       Manifest.permission.ACCESS_COARSE_LOCATION,
                                       Manifest.permission.ACCESS_FINE_LOCATION,
                                       Manifest.permission.INSTALL_PACKAGES,
                                       Manifest.permission.PACKAGE_USAGE_STATS,
                                       "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE"};

        for (String perm : list)
            if (perm.equals(permission)) return true;

        return false;
    }

    private void readConfigFromManifest() {
        Bundle bundle;
        try {
            // Keys are the package name plus a suffix: for package com.example.app, the next
            // activity comes from com.example.app.splash.activity.
            bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // With no meta-data every field stays null, giving the default text and colors, no
            // background image and a toast on exit.
            if (bundle == null) return;

            activityNext = bundle.getString(getPackageName() + ".splash.activity");
            background   = bundle.getString(getPackageName() + ".background");
            String colorValue = bundle.getString(getPackageName() + ".color");
            color        = colorValue != null ? "#" + colorValue : null;
            text         = bundle.getString(getPackageName() + ".splash.description");
        } catch (PackageManager.NameNotFoundException e) { }
    }

    private void goNextActivity() {
        // Without a configured activity, the screen shows a toast and does not finish from here.
        if (activityNext == null) {
            Toast.makeText(this, "set activity in manifest", Toast.LENGTH_SHORT).show();
            return;
        }

        Class<?> aClass;

        try {
            // activityNext must be a fully qualified class name. A wrong name only logs the
            // exception; when reached through onBackPressed, the screen still closes with nothing
            // started after it.
            aClass = Class.forName(activityNext);
            startActivity(new Intent(this, aClass));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goNextActivity();
        // super finishes this activity even when goNextActivity started nothing.
        super.onBackPressed();
    }

    /**
     * Declared as an inner class so it can read the outer text and color fields as well as the
     * package manager.
     */
    class RequestPermissionLayout extends LinearLayout {

        public RequestPermissionLayout(Context context) {
            super(context);
            init();
        }

        private void init() {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            // Children stack vertically in the order added: icon, then description, then the
            // buttons in the order addButton is called.
            addIcon();

            TextView textView = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Convert.dpToPx(getContext(), 50);

            params.rightMargin = Convert.dpToPx(getContext(), 32);
            params.leftMargin  = Convert.dpToPx(getContext(), 32);
            params.gravity     = Gravity.CENTER_HORIZONTAL;

            textView.setLayoutParams(params);
            // 15sp, so the description scales with the user's font-size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            if (text != null) textView.setText(text);
            else              textView.setText("Grant permission to continue");

            if (color != null) textView.setTextColor(Color.parseColor(color));
            else               textView.setTextColor(Color.BLACK);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            addView(textView);
        }

        public void addButton(String text, OnClickListener listener) {
            Button button = new Button(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            params.leftMargin   = Convert.dpToPx(getContext(), 48);
            params.rightMargin  = Convert.dpToPx(getContext(), 48);
            params.topMargin    = Convert.dpToPx(getContext(), 8);
            params.bottomMargin = Convert.dpToPx(getContext(), 8);

            button.setLayoutParams(params);
            // createBgButton makes a new drawable for each button, so the buttons never share
            // drawable state.
            button.setBackground(createBgButton());
            button.setText(text);
            button.setOnClickListener(listener);
            addView(button);
        }

        public void addIcon() {
            ImageView icon = new ImageView(getContext());
            try {
                String packageName = getPackageName();
                // Uses this app's own launcher icon; a lookup failure leaves the ImageView empty.
                icon.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Convert.dpToPx(getContext(), 10);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(params);
            addView(icon);
        }

        private Drawable createBgButton() {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#fafafa"));
            // The 4 given to setStroke is in raw pixels, whereas the corner radius below is 4dp
            // converted to pixels.
            bg.setStroke(4, Color.parseColor("#eceff1"));
            bg.setCornerRadius(Convert.dpToPx(getContext(), 4));
            return bg;
        }
    }
}
