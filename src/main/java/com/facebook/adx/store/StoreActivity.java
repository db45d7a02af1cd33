/*
 * Shows the store screen. It resolves theme options from its intent and builds a StoreView. It
 * then fetches the app list from StoreApi on a background thread and receives the result on the
 * main thread. Each JSON entry becomes an AppMonster, marked installed or not by asking the
 * package manager. A progress dialog covers every load, and any parse error or error from the
 * source dismisses it, shows a toast and closes the activity. The view's back action finishes the
 * screen, the refresh callback reruns the load, and onDestroy unsubscribes.
 */
package com.facebook.adx.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StoreActivity extends Activity implements StoreView.OnRefreshListener {

    /**
     * Key under which launch() stores the Parcelable options and initStoreOptions reads them back.
     */
    private static final String EXTRA_STORE_OPTIONS = "store_options";
    private StoreView mStoreView;
    private ProgressDialog pd;
    private StoreOptions mStoreOptions;
    private Subscription mSubscription;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * answer comes from whether the call throws; its returned info is not used.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Options come from three sources in rising priority: the Parcelable extra, a fixed default
     * theme when that extra is absent, and, if a "title" extra exists, a theme built from string
     * extras that replaces either. In that last case, primary_dark, primary and color_accent must
     * each be a colour string Color.parseColor accepts, such as "#3f51b5", or onCreate fails. Earn
     * points stays off in that case, because that builder never sets it.
     */
    private void initStoreOptions() {
        mStoreOptions = getIntent().getParcelableExtra(EXTRA_STORE_OPTIONS);
        if (mStoreOptions == null) {
            mStoreOptions = new StoreOptions.Builder()
                    .setTitle("Recommend")
                    .setColorPrimaryDark(Color.parseColor("#303f9f"))
                    .setColorPrimary(Color.parseColor("#3f51b5"))
                    .setColorAccent(Color.parseColor("#3ac77c"))
                    .build();
        }

        if (getIntent().hasExtra("title")) {
            mStoreOptions = new StoreOptions.Builder()
                    .setTitle(getIntent().getStringExtra("title"))
                    .setColorPrimaryDark(Color.parseColor(getIntent().getStringExtra("primary_dark")))
                    .setColorPrimary(Color.parseColor(getIntent().getStringExtra("primary")))
                    .setColorAccent(Color.parseColor(getIntent().getStringExtra("color_accent")))
                    .build();
        }
    }

    public static void launch(Context context, StoreOptions storeOptions) {
        Intent launch = new Intent(context, StoreActivity.class);
        launch.putExtra(EXTRA_STORE_OPTIONS, storeOptions);
        context.startActivity(launch);
    }

    /**
     * The dialog is shown before subscribing. The fetch runs on a new thread, and both callbacks
     * run on the main thread, where the dialog, the view and Toast may be touched.
     */
    private void loadApps() {
        pd.show();
        mSubscription = StoreApi.loadApps().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                        try {

                            JSONObject ztore = new JSONObject(s);
                            // The response must be an object holding a "data" array; otherwise
                            // JSONException sends control to the catch below.
                            JSONArray apps = ztore.getJSONArray("data");

                            int appCount = apps.length();
                            List<AppMonster> appList = new ArrayList<>();
                            for (int i = 0; i < appCount; i++) {
                                // Every key is optional, and a missing key leaves that AppMonster
                                // field unset. A "coin" value that is not a number makes getInt
                                // throw, which fails the whole load rather than just this entry.
                                JSONObject jsonApp = apps.getJSONObject(i);
                                AppMonster appMonster = new AppMonster();
                                if (jsonApp.has("title")) {
                                    appMonster.setTitle(jsonApp.getString("title"));
                                }

                                if (jsonApp.has("icon")) {
                                    appMonster.setIcon(jsonApp.getString("icon"));
                                }

                                if (jsonApp.has("link")) {
                                    appMonster.setLink(jsonApp.getString("link"));
                                }

                                if (jsonApp.has("package_name")) {
                                    appMonster.setPackageName(jsonApp.getString("package_name"));
                                }

                                if (jsonApp.has("size")) {
                                    appMonster.setSize(jsonApp.getString("size"));
                                }

                                if (jsonApp.has("coin")) {
                                    appMonster.setPoint(jsonApp.getInt("coin"));
                                }

                                // Installed state is read at parse time, so it reflects the device
                                // when the list loaded and not later installs.
                                appMonster.setInstalled(appInstalledOrNot(appMonster.getPackageName()));
                                appList.add(appMonster);
                            }
                            // Entries are handed to the view only after the whole array parses, so
                            // one bad entry means none are shown.
                            mStoreView.addApps(appList);

                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Log.wtf("StoreActivity", s);

                        } catch (JSONException e) {

                            e.printStackTrace();

                            if (pd.isShowing()) {
                                pd.dismiss();
                            }

                            Toast.makeText(StoreActivity.this, "There was an error processing, please try again!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();

                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        Toast.makeText(StoreActivity.this, "There was an error processing, please try again!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options must be resolved first, because the status bar, the view colour and the toolbar
        // below all read them.
        initStoreOptions();
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(mStoreOptions.getColorPrimaryDark());
        }
        mStoreView = new StoreView(this);
        mStoreView.setColorPrimary(mStoreOptions.getColorPrimary());
        mStoreView.setOnRefreshListener(this);
        // This is set before initWithStoreOptions, because the toolbar receives the back callback
        // while that call builds it.
        mStoreView.setOnBackPress(new StoreView.OnBackPress() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mStoreView.initWithStoreOptions(mStoreOptions);
        setContentView(mStoreView);
        loadApps();
    }

    @Override
    protected void onDestroy() {
        // Stops delivery of a pending result, so the callbacks do not touch the dialog or view of
        // a destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button is routed to onBackPressed; super still runs afterwards, and its result
        // is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        loadApps();
    }
}
