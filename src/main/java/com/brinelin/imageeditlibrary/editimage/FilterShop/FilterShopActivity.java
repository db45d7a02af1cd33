/*
 * Runs a filter store screen that lists downloadable filter groups, downloads a chosen group after
 * storage and network checks, and returns or records the filter the user applies. Rows in the list
 * call back through filterItemListener. A download goes through showDownloadConfirm,
 * downloadFilterGroup and DownloadCallback, and showDownloadFinished then unlocks the row and
 * saves a preference flag. One receiver handles connectivity changes, an in-app request to show a
 * rewarded video, and a finish request. The rewarded video flow shares the static adShowPending
 * and currentFilterId with RewardAdListener, which writes an unlock preference and clicks the
 * matching row once the reward arrives.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.brinelin.imageeditlibrary.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.helper2.AdAndUpdateHelper;
import com.base.common.helper2.Logger;
import com.base.common.helper2.PackageChecker;
import com.base.common.helper2.StorageUtils;
import com.base.common.toast.ToastUtil;
import com.base.common.net.FileDownloader;
import com.base.common.net.NetworkUtils;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.FilterShopAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Screen that hosts the filter group list, the download flow and the rewarded video unlock. It
 * also listens to itself as the click handler for the back button.
 */
public class FilterShopActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;

    private RecyclerView recyclerView;
    /**
     * Stays null when initViews cannot build a FilterShopModel, so every use elsewhere checks it
     * first.
     */
    private FilterShopAdapter filterAdapter;

    /**
     * Kept so onRewarded can reach the row view at a fixed adapter position and click its "free"
     * view.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Assigned only when the package check in initViews passes; otherwise it stays null, which is
     * why onResume and the upward-scroll branch check it.
     */
    private FrameLayout primeBannerLayout;
    private ImageView primeBannerClose;

    /**
     * One toast is reused, so a new message replaces the text of the shown toast instead of
     * queuing another one.
     */
    private Toast toast;

    /**
     * Static slot for the applied filter id, filled only when the store was opened with the
     * mix_open_filter_store flag set. In that case no activity result is set.
     */
    public static String selectedFilterName;

    /**
     * Read by onRewarded to pick which unlock_filter_N preference to write and which row to click.
     * It must hold an id such as "filter_3" before the reward callback fires.
     */
    public static String currentFilterId;

    /**
     * Static, so it is shared by every instance of this screen. True means a rewarded video was
     * requested before it had loaded, and onRewardedVideoAdLoaded should show it as soon as
     * loading finishes.
     */
    public static boolean adShowPending;
    private RewardedVideoAd rewardedVideoAd;
    private AdBean adWrapper;

    private Random random = new Random();

    /**
     * Registered both with LocalBroadcastManager, for the two in-app actions, and with the system,
     * because the system's connectivity broadcast is only delivered to the global registration.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // When connectivity is lost, running download animations are cleared and a
                // "network unavailable" toast is shown. Any exception from the toast is ignored.
                if (NetworkUtils.isNoNetworkConnected(getApplicationContext())) {
                    if (filterAdapter != null) {
                        Logger.logDebug("FilterShopActivity", "网络不可用了  停止所有正在下载滤镜的动画");
                        filterAdapter.clearDownloads();
                    }
                    try {
                        if (toast == null) {
                            toast = ToastUtil.makeText(FilterShopActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(R.string.network_unavailable);
                        }
                        toast.show();
                    } catch (Exception e) {

                    }
                } else {
                    // When connectivity returns, the adapter's animations are enabled again.
                    if (filterAdapter != null) {
                        filterAdapter.enableAnimation();
                    }
                }
            } else if (intent.getAction().equals("show_filter_rewarded_video_ad")) {
                // Ignored while a previous request is still waiting for its ad to load, so
                // repeated broadcasts do not start a second show.
                if (!adShowPending) {
                    adWrapper = AdManager.getInstance(getApplicationContext()).getRewardAd(FilterShopActivity.this, new RewardAdListener());
                    // If no ad wrapper is returned, nothing happens and adShowPending stays false.
                    // The adWrapper field is overwritten on each request.
                    if (adWrapper != null) {
                        rewardedVideoAd = (RewardedVideoAd) adWrapper.getAd();
                        // A loaded ad is shown at once. Otherwise the loading view appears and the
                        // pending flag hands the show over to
                        // RewardAdListener.onRewardedVideoAdLoaded.
                        if (rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                            adShowPending = false;
                            FirebaseAnalytic.onEvent(FilterShopActivity.this, "ad_unlock_filter_start");
                            if (filterAdapter != null) {
                                filterAdapter.hideLoadingView();
                            }
                        } else {
                            if (filterAdapter != null) {
                                filterAdapter.showLoadingView();
                            }
                            adShowPending = true;
                        }
                        FirebaseAnalytic.onEvent(FilterShopActivity.this, "ad_unlock_filter");
                    }
                }
            } else if (intent.getAction().equals("finish_filtershop_activity")) {
                finish();
            }

        }
    };

    private FilterShopAdapter.FilterActionListener filterItemListener = new FilterShopAdapter.FilterActionListener() {
        @Override
        public void onDownloadRequested(RecyclingTransitionView rtv, final FilterGroupInfo info) {
            // Checks free internal storage against the group's size, then connectivity, and only
            // then asks to confirm the download. Each failed check shows its own dialog and stops.
            boolean hasEnoughSpace = true;

            String originSizeStr = info.size;
            long infoDirAvailableBytes = StorageUtils.getDataDirAvailableBytes();
            String dirAvailableSize = Formatter.formatFileSize(getApplicationContext(), infoDirAvailableBytes);
            Logger.logDebug("FilterShopActivity", "内部存储可用空间大小为： " + infoDirAvailableBytes);
            Logger.logDebug("FilterShopActivity", "格式化后的可用空间大小为： " + dirAvailableSize);

            // info.size must start with a number followed by "M"; otherwise parseFloat throws. For
            // example, "12.5M" splits into "12.5", and 12.5 × 1024 × 1024 gives 13107200 bytes to
            // compare with the free space.
            String[] sizeStrArr = originSizeStr.split("M");
            float sizeVar = Float.parseFloat(sizeStrArr[0]);
            Logger.logDebug("FilterShopActivity", "待下载的滤镜组大小： " + sizeVar + "M");

            if (infoDirAvailableBytes < sizeVar * 1024F * 1024F) {
                hasEnoughSpace = false;
                Logger.logDebug("FilterShopActivity", "内部可用存储空间不足");

                showStorageFullDialog();
            }
            if (!hasEnoughSpace) {
                return;
            }

            if (NetworkUtils.isNoNetworkConnected(getApplicationContext())) {
                showNetworkUnavailableDialog();
            } else {
                showDownloadConfirm(rtv, info);
            }
        }

        @Override
        public void onApplyFilter(String id) {
            // When the store was opened with mix_open_filter_store set, the homepage is told to
            // finish, the id goes into the static selectedFilterName and the flag is cleared so
            // the next opening is treated normally. Otherwise the id is returned to the caller as
            // the "apply_filter" extra with RESULT_FIRST_USER.
            if (PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("mix_open_filter_store", false)) {
                LocalBroadcastManager.getInstance(FilterShopActivity.this).sendBroadcast(new Intent("mix_finish_homepage_activity"));
                selectedFilterName = id;
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("mix_open_filter_store", false).apply();
                FilterShopActivity.this.finish();
            } else {
                setResult(RESULT_FIRST_USER, new Intent().putExtra("apply_filter", id));
                FilterShopActivity.this.finish();
            }
        }
    };

    /**
     * A new instance is created for each download, so startTime and endTime belong to a single
     * transfer when timingEnabled is set.
     */
    private class DownloadCallback implements FileDownloader.DownloadCallback {
        @Override
        public void onStart() {
            if (timingEnabled) {
                startTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onSuccess(final String filterGroupName, final String flag) {

            if (timingEnabled) {
                endTime = System.currentTimeMillis();
            }

            Logger.logDebug("FilterShopActivity", "flag: " + flag + " 全部下载完成！");

            // The success and error work is posted with runOnUiThread, so the toast and the
            // adapter update run on the main thread whichever thread the downloader calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadFinished(filterGroupName, flag);
                    if (timingEnabled) {
                        Log.d("FilterShopActivity", "run: start: " + startTime);
                        Log.d("FilterShopActivity", "run: end: " + endTime);
                        Log.d("FilterShopActivity", "run: time: " + (endTime - startTime));
                    }
                }
            });
        }

        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure, all download animations are cleared, not just the one for this
                    // group.
                    if (filterAdapter != null) {
                        filterAdapter.clearDownloads();
                    }
                    ToastUtil.makeText(FilterShopActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

        long startTime;
        long endTime;
    }

    /**
     * Turns on the start, end and elapsed-time logging in DownloadCallback.
     */
    boolean timingEnabled = true;

    /**
     * On a mobile-only connection, the user must confirm the download in a dialog. If the window
     * has no focus, no dialog is shown and the download does not start. On other connections, the
     * download starts at once.
     */
    private void showDownloadConfirm(final RecyclingTransitionView rtv, final FilterGroupInfo info) {
        boolean onlyMobileNetwork = NetworkUtils.isOnlyMobileConnected(getApplicationContext());

        Logger.logDebug("FilterShopActivity", "isOnlyMobileNetwork: " + onlyMobileNetwork);

        if (onlyMobileNetwork) {
            boolean hasWindowFocus = hasWindowFocus();
            if (hasWindowFocus) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FilterShopActivity.this, R.style.AlertDialogTheme);
                builder.setMessage(R.string.download_by_data).setCancelable(false);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The group is marked as downloaded before the transfer starts, not after
                        // it completes.
                        info.downloaded = true;
                        downloadFilterGroup(info);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {

                }
            }
        } else {
            info.downloaded = true;
            downloadFilterGroup(info);
        }
    }

    /**
     * Starts a download of info.url into the group's directory under the app's files dir. Both the
     * label built from class and subclass (for example "Portrait - Soft") and localDirectory are
     * passed to the downloader with the callback.
     */
    private void downloadFilterGroup(FilterGroupInfo info) {
        String filterClass = info.filterClass;
        String filterGroupSubclass = info.filterGroupSubclass;
        String localDirectory = info.localDirectory;
        String urlPath = info.url;

        // The path list is only checked here: an empty or null result throws a RuntimeException,
        // and the download itself uses info.url.
        ArrayList<String> filterGroupUrl = FilterShop.getFilterGroupFilePaths(info);
        if (filterGroupUrl == null || filterGroupUrl.size() == 0) {
            throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
        }

        String saveDirectory = FilterShop.buildFilterDirectory(getFilesDir().getAbsolutePath(), localDirectory);
        Logger.logDebug("FilterShopActivity", "saveDir: " + saveDirectory);

        File saveDir = new File(saveDirectory);
        // The target directory is created before the download is started.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        FileDownloader.getInstance(getApplicationContext()).download(urlPath, saveDirectory, new DownloadCallback(), filterClass + " - " + filterGroupSubclass, localDirectory);
    }

    /**
     * Binds the model to a vertical list through FilterShopAdapter and attaches the row listener.
     */
    private void setupFilterList(FilterShopModel filterShopModel) {
        recyclerView = (RecyclerView) findViewById(R.id.filter_group_lists);
        filterAdapter = new FilterShopAdapter(this, filterShopModel);
        filterAdapter.setActionListener(filterItemListener);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // When the package check passes, the prime banner ends up hidden for scrolling in
                // either direction.
                if (dy < 0) {
                    if (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isAltPackageX(getPackageName())) {
                        if (!PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_remove_ad", false)) {
                            // the prime state is read, but the banner is never shown
                            PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_prime_month", false);
                            if (1 == 0) {
                                primeBannerLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        primeBannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isAltPackageX(getPackageName())) {
                        if (primeBannerLayout != null) {
                            primeBannerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                // The switch has only a default branch, so scroll state changes have no effect.
                switch (state) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called on the main thread from DownloadCallback.onSuccess. It unlocks the row tagged by flag
     * and stores flag → 1 in default preferences. Exceptions from the toast are ignored so that
     * the unlock and the saved flag still happen.
     */
    private void showDownloadFinished(final String filterGroupName, String flag) {
        try {
            if (toast == null) {
                toast = ToastUtil.makeText(this, filterGroupName + " finished ！", Toast.LENGTH_SHORT);
            } else {
                toast.setText(filterGroupName + " finished !");
            }
            toast.show();
        } catch (Exception e) {
        }

        if (filterAdapter != null) {
            filterAdapter.unlockFilter(flag);
        }

        Logger.logDebug("FilterShopActivity", "设置本地标记： flag - " + flag);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(flag, 1).apply();
    }

    /**
     * Finds the back button, builds the store model from JSON and sets up the list. When the
     * package check passes, it also wires the prime banner and leaves it hidden.
     */
    private void initViews() {

        if (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isPackageX(getPackageName()) || PackageChecker.isAltPackageX(getPackageName())) {
            // fb_show_interval_times must be a positive integer string. nextInt(n) returns 0 with
            // chance 1/n, so the default "1" always passes and "4" passes about one time in four.
            // Zero or non-numeric text throws.
            int fbShowInterval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
            if (random.nextInt(fbShowInterval) == 0) {
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                    // the prime state is read, but the ad is never shown
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                    if (1 == 0) {
                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye3", "filtershop");
                        } else {
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                        }
                    }
                }
            }
        }

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        JsonFilterShopDataBuilder filterDataBuilder = new JsonFilterShopDataBuilder();
        FilterShopModel filterShopModel = filterDataBuilder.createFilterShopModel(getApplicationContext());
        Logger.logDebug("FilterShopActivity", "filterShopModel = null? " + (filterShopModel == null));
        // If parsing fails, only a toast is shown. The list and filterAdapter are then never
        // created.
        if (filterShopModel != null) {
            Logger.logDebug("FilterShopActivity", "filterShopModel: " + filterShopModel.toString());
            setupFilterList(filterShopModel);
        } else {
            try {
                ToastUtil.makeText(this, "parse data error!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

        if (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isAltPackageX(getPackageName())) {
            primeBannerLayout = (FrameLayout) findViewById(R.id.prime_banner_layout);
            primeBannerClose = (ImageView) findViewById(R.id.prime_banner_close);

            primeBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the banner sends a local "show_prime_view" broadcast and logs an
                    // analytics event. The close icon only hides the banner.
                    LocalBroadcastManager.getInstance(FilterShopActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    FirebaseAnalytic.onEvent(FilterShopActivity.this, "banner_store_click_prime");
                }
            });

            primeBannerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    primeBannerLayout.setVisibility(View.GONE);
                }
            });

            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                // the prime state is read, but the banner is hidden anyway
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                if (1 == 0) {
                    return;
                }
            }
            primeBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only while this window has focus. "Clean" opens the system internal storage settings,
     * and any exception from show is ignored.
     */
    private void showStorageFullDialog() {
        boolean hasWindowFocus = hasWindowFocus();
        if (hasWindowFocus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.have_not_enough_storage).setCancelable(false);
            builder.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Animations are disabled before the dialog, whether or not the dialog is shown. "Setting"
     * opens the Wi-Fi settings screen.
     */
    private void showNetworkUnavailableDialog() {
        if (filterAdapter != null) {
            filterAdapter.disableAnimation();
        }
        boolean hasWindowFocus = hasWindowFocus();
        if (hasWindowFocus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.network_unavailable).setCancelable(false);
            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (PackageChecker.isAltPackageX(getPackageName())) {
            // Uses the same interval rule as initViews, but with only the isAltPackageX check.
            int fbShowInterval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
            if (random.nextInt(fbShowInterval) == 0) {
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
                    // the prime state is read, but the ad is never shown
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                    if (1 == 0) {
                        if (AdManager.getInstance(getApplicationContext()).hasAd("chaye3")) {
                            AdAndUpdateHelper.showAdDialog(this, "chaye3", "filtershop");
                        } else {
                            AdManager.getInstance(getApplicationContext()).preloadAds(this, "chaye3");
                        }
                    }
                }
            }
        }

        adShowPending = false;
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_shop);
        // Views and the adapter are set up before the receiver is registered, so the receiver's
        // callbacks already find filterAdapter set when a model was built.
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_filter_rewarded_video_ad");
        intentFilter.addAction("finish_filtershop_activity");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The filter also contains the connectivity action, but the local manager only delivers
        // broadcasts sent through it. The system registration on the next line supplies
        // connectivity changes.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, intentFilter);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are removed, and the pending flag is cleared because
        // it is static and would otherwise carry over to the next instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        unregisterReceiver(networkReceiver);

        adShowPending = false;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (adWrapper != null) {
            adWrapper.destroy();
        }

        // Clears main_filter_more each time the screen is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("main_filter_more", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rewarded video ad is told about resume and pause, matching onPause.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }

        // Row states are refreshed on every resume, so changes made while the screen was paused
        // show up.
        if (filterAdapter != null) {
            filterAdapter.refreshStates();
        }

        if (PackageChecker.isAltPackageX(getPackageName()) || PackageChecker.isAltPackageX(getPackageName())) {
            if (!PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_remove_ad", false)) {
                // the prime state is read, but the banner is hidden anyway
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).getBoolean("is_prime_month", false);
            }
            if (primeBannerLayout != null) {
                primeBannerLayout.setVisibility(View.GONE);
            }
        }

        // Handles a return from the rate button: elapsed seconds since the saved click time are
        // logged, capped to "301" above 300. For example, 45000 ms gives 45, so "45" is logged,
        // and because 45 > 10, prime_is_need_to_show_rate_dialog is set to false. With no saved
        // time the start is 0, the gap is huge and "301" is logged. The click flag is then cleared
        // so this runs once per click.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prime_is_click_btn_to_rate", false)) {
            long now = System.currentTimeMillis();
            long startTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("prime_click_btn_to_rate_time", 0L);

            long between = (now - startTime) / 1000;
            if (between > 300) {
                FirebaseAnalytic.onEvent(this, "new_rating_free_prime_click_rate_sec_p", "301");
            } else {
                FirebaseAnalytic.onEvent(this, "new_rating_free_prime_click_rate_sec_p", String.valueOf(between));
            }

            if (between > 10) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_need_to_show_rate_dialog", true).apply();
            }

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("prime_is_click_btn_to_rate", false).apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    /**
     * Callbacks for the rewarded video from the getRewardAd request. Only loaded, closed, rewarded
     * and failed-to-load do any work.
     */
    private class RewardAdListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Shows the ad only if a request is waiting. This is the second half of the pending
            // path started by the "show_filter_rewarded_video_ad" broadcast.
            if (adShowPending && rewardedVideoAd != null) {
                if (rewardedVideoAd.isLoaded()) {
                    if (filterAdapter != null) {
                        filterAdapter.hideLoadingView();
                    }
                    rewardedVideoAd.show();
                    adShowPending = false;

                    FirebaseAnalytic.onEvent(FilterShopActivity.this, "ad_unlock_filter_start");
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Clears the pending flag and preloads the "jl_video" placement for the next request.
            adShowPending = false;
            AdManager.getInstance(getApplicationContext()).preloadAds(FilterShopActivity.this, "jl_video");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (filterAdapter != null) {
                filterAdapter.dismissDialog();
            }
            FirebaseAnalytic.onEvent(FilterShopActivity.this, "ad_unlock_filter_end");
            // Each id "filter_N" for N from 1 to 8 stores unlock_filter_N = true and clicks the
            // "free" view in the row at adapter position N − 1. Ids outside that set change
            // nothing beyond the dialog dismissal and the analytics event.
            if (currentFilterId.equals("filter_1")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_1", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(0).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_2")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_2", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(1).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_3")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_3", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(2).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_4")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_4", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(3).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_5")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_5", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(4).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_6")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_6", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(5).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_7")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_7", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(6).findViewById(R.id.free).performClick();
                }
            } else if (currentFilterId.equals("filter_8")) {
                PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putBoolean("unlock_filter_8", true).apply();
                if (layoutManager != null) {
                    layoutManager.findViewByPosition(7).findViewById(R.id.free).performClick();
                }
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Removes the loading view and clears the pending flag, so a later broadcast can
            // request the ad again.
            if (filterAdapter != null) {
                filterAdapter.hideLoadingView();
            }
            adShowPending = false;
        }
    }

}
