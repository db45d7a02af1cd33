/*
 * Shows a grid of downloadable "glasses_N" effects, downloads and unpacks an effect when its cell
 * is tapped, and reports the chosen effect to a listener. Each cell's state lives in default
 * SharedPreferences under "glasses_" + num, where num is the zero-based position plus one, and the
 * stored value is null, "downloading" or "downloaded". bindEffectItem rewrites that value from
 * whether an unpacked directory exists under stickerDir, then wires a click handler. The click
 * handler either selects an unpacked effect or marks the cell "downloading" and calls
 * showDownloadDialog. showDownloadDialog fetches a zip through OkGo, tagged with the position, and
 * unpacks it; every close, dismiss, error and reset path cancels that tag and writes the
 * preference back to null. setEffectUrls must supply the encrypted URL list before any download
 * can start, because an empty list makes showDownloadDialog skip the request.
 */
package com.camera.function.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.UrlCipher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.effect.resource.EffectLoader;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.ResourceUpdater;
import com.camera.function.main.util.FirebaseAnalytic;
import com.galaxys.camera4k.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Raw, non-generic adapter: onBindViewHolder casts every holder to EffectViewHolder, which holds
 * only because createItemHolder is the sole factory. The adapter keeps one download dialog and one
 * prime/video dialog in fields, and each new dialog replaces the last one.
 */
public class OnlineEffectAdapter extends RecyclerView.Adapter {
    /**
     * Index of the highlighted cell, or -1 for none. bindEffectItem compares it against each
     * position. It is set by a tap on an unpacked effect, by a finished download and by
     * setSelectedPosition, and it is reset by clearSelection.
     */
    public int selectedPosition = -1;
    private Context context;
    /**
     * May be null; every call site checks it before calling onEffectSelected.
     */
    private OnEffectChangeListener effectListener;
    /**
     * Only the most recently built download dialog. The listeners and callbacks in
     * showDownloadDialog read this field rather than a local copy, so they act on whichever dialog
     * was created last. resetStaleDownloads dismisses it if it is still showing.
     */
    private Dialog downloadDialog;
    /**
     * Root folder of unpacked effects. Each effect is expected in a subfolder named glasses_N, and
     * both bindEffectItem and the click handlers test that subfolder's existence.
     */
    private File stickerDir;
    /**
     * Upper bound passed to random.nextInt when deciding whether the download dialog tries to show
     * an ad. It must be a positive integer. A value of 1 makes nextInt(1) return 0 every time, and
     * 4 gives about one chance in four.
     */
    private int adShowInterval;
    /**
     * True while the current download dialog shows an ad. It decides whether onSuccess and onError
     * close the dialog or keep it open, and whether closing it logs close_native_ad.
     */
    private boolean nativeAdShown = false;
    /**
     * Ad object returned by AdManager for the current dialog. The dismiss listener destroys it and
     * requests a new banner.
     */
    private AdBean nativeAd;
    private Random random = new Random();
    /**
     * Encrypted download URLs indexed by zero-based position, decrypted only when a request is
     * built. The list starts empty; setEffectUrls and the error and slow-download paths replace it
     * by reference with a region list from ResourceUpdater.
     */
    private ArrayList<String> effectUrls = new ArrayList<>();
    /**
     * The dialog views below belong to the most recent showPrimeVideoDialog call and stay null
     * until it first runs. They are fields so that showLoading and hideLoading can reach them from
     * outside.
     */
    private Dialog primeDialog;
    private ImageView closeView;
    private ImageView logoView;
    private LinearLayout watchVideoLayout;
    private LinearLayout primeLayout;
    private LinearLayout loadingLayout;
    private RotateLoading loadingView;

    /**
     * Reads the ad interval once at construction. A stored string that is not a number makes
     * Integer.valueOf throw here, before any cell is bound.
     */
    public OnlineEffectAdapter(Context context) {
        this.context = context;
        this.stickerDir = new File(EffectPaths.getOnlineEffectDir());
        String interval = PreferenceManager.getDefaultSharedPreferences(context).getString("fb_show_interval_times", "1");
        this.adShowInterval = Integer.valueOf(interval);
    }

    /**
     * Builds a new prime/video dialog on every call and points the view fields at its views. The
     * logo URL is the decrypted base followed by position + 1 and ".png", so position 4 loads the
     * same image name as the thumbnail of cell num 5.
     */
    private void showPrimeVideoDialog(final Context context, final int position) {
        View view = View.inflate(context, R.layout.dialog_primevideo, null);
        closeView = (ImageView) view.findViewById(R.id.close);
        logoView = (ImageView) view.findViewById(R.id.logo);
        watchVideoLayout = (LinearLayout) view.findViewById(R.id.watch_video);
        primeLayout = (LinearLayout) view.findViewById(R.id.prime);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingView = (RotateLoading) view.findViewById(R.id.loading);
        primeDialog = new Dialog(context);
        primeDialog.setContentView(view);
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by resource name. The null check covers themes or
        // dialogs where no such view exists, in which case nothing is recolored.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = primeDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + (position + 1) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(logoView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + (position + 1) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(logoView);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the icon and closing by any other route both clear
                // CameraApplication.primeDialogShowing; the dismiss listener below covers back
                // presses, because the dialog is cancelable.
                primeDialog.dismiss();
                CameraApplication.primeDialogShowing = false;
            }
        });
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rewarded key uses the zero-based position, the same indexing as the
                // "unlock_glasses_" preference that the click handlers check, and not the
                // one-based num of the "glasses_" state keys. The key is stored before the
                // broadcast is sent, so it is already in place when the broadcast is delivered.
                CameraPreviewActivity.rewardedStickerKey = "glasses_" + position;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_rewarded_video_ad"));
            }
        });
        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the prime view through a local broadcast, logs the click, then
                // dismisses; the dismiss listener then clears primeDialogShowing.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                FirebaseAnalytic.onEvent(context, "popup_sticker_click_prime");
                primeDialog.dismiss();
            }
        });
        primeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CameraApplication.primeDialogShowing = false;
            }
        });
        // Size and gravity are applied after show(): width is 330dp converted to pixels and height
        // wraps its content. Touches outside do not close the dialog, but the back key does.
        try {
            primeDialog.show();
            WindowManager.LayoutParams windowParams = primeDialog.getWindow().getAttributes();
            windowParams.width = Math.round(DimenUtil.dp2px(context, 330));
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER_VERTICAL;
            primeDialog.setCancelable(true);
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(windowParams);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the progress dialog for one cell and, when a URL exists for that position, starts the
     * zip download. position is zero-based and num is position + 1, so position 0 downloads
     * glasses_1.zip. The caller has already set the cell to "downloading" and shown its spinner.
     * Each exit route (close icon, close layout, dismiss, error) undoes that by cancelling the
     * OkGo tag, restoring the download icon and writing null back to the preference.
     */
    private void showDownloadDialog(final EffectViewHolder viewHolder, final int position, final int num) {
        // Start time for the duration that downloadProgress reports once the byte count is
        // complete.
        final long start = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAdView = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout closeLayout = (FrameLayout) view.findViewById(R.id.close);
        final TextView contentText = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBannerLayout = (FrameLayout) view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        builder.setView(view);
        downloadDialog = builder.create();
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);
        // The dialog logo uses the same decrypted base URL as the grid thumbnail, keyed by num,
        // with a larger thumbnail fraction.
        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + num + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + num + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoView);
        }
        // Because position is never negative, the second test alone decides this. With 15 URLs,
        // position 14 downloads but position 15 sends no request, and the dialog only offers its
        // close control.
        if (effectUrls.size() > 0 && effectUrls.size() > position) {
            // An ad is attempted only when the random draw hits 0 and the user has not bought ad
            // removal. Every other outcome falls through to the plain layout set in the else
            // branches.
            if (random.nextInt(adShowInterval) == 0
                    //是否解除广告
                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                //是否prime月订阅
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                if (1 == 0) {
                    //判断banner广告是否有缓存
                    if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "have");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "have");
                        // The click listener passed to AdManager performs the same cell reset as
                        // the close icon: dismiss, cancel the tag, restore the icon, clear the
                        // preference.
                        nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "banner", null, adLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                                OkGo.getInstance().cancelTag(position);
                                viewHolder.progressView.setVisibility(View.GONE);
                                viewHolder.progressView.stop();
                                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                                viewHolder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                                notifyDataSetChanged();
                                if (nativeAdShown) {
                                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                                }
                            }
                        });
                        if (nativeAd != null) {
                            closeAdView.setVisibility(View.VISIBLE);
                            frameAdLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            closeLayout.setVisibility(View.GONE);
                            nativeAdShown = true;
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_show");
                            nativeAd.setListener(new EmptyAdListener() {
                                @Override
                                public void onAdClicked(AdBean adBean) {
                                    super.onAdClicked(adBean);
                                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_click");
                                }
                            });
                        } else {
                            closeAdView.setVisibility(View.GONE);
                            frameAdLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            closeLayout.setVisibility(View.VISIBLE);
                            nativeAdShown = false;
                        }
                    } else {
                        closeAdView.setVisibility(View.GONE);
                        frameAdLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        closeLayout.setVisibility(View.VISIBLE);
                        nativeAdShown = false;
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "no");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "no");
                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                        // Reports how many seconds passed since the previous failed attempt to
                        // show an ad, then stores the current time for the next report. Values
                        // over 30 are bucketed as "31". With no stored time the default is now, so
                        // the first report is "0". A gap of 12 seconds reports "12".
                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", (System.currentTimeMillis() - requestTime) / 1000 > 30 ?
                                "31" : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                    }
                } else {
                    // No ad: hide the ad frame, divider and close-ad icon and show the plain close
                    // control, so the close listeners below stay reachable.
                    closeAdView.setVisibility(View.GONE);
                    frameAdLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                    nativeAdShown = false;
                }
            } else {
                closeAdView.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                closeLayout.setVisibility(View.VISIBLE);
                nativeAdShown = false;
            }
            // The request is tagged with the position so that OkGo.getInstance().cancelTag(position) can find it
            // again from the close, dismiss and reset paths.
            GetRequest request = OkGo.get(UrlCipher.decryptDes(effectUrls.get(position))).tag(position);
            // The zip is written to the public Downloads folder under s9camera as glasses_N.zip.
            // Both onSuccess and onError delete that file afterwards, so it does not stay in the
            // folder.
            request.execute(new com.lzy.okgo.callback.FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                    getAbsolutePath() + File.separator + "s9camera", "glasses_" + num + ".zip") {
                @Override
                public void onSuccess(Response<File> response) {
                    // Only a response that passes response.isSuccessful() installs the effect. Failures are handled in
                    // onError() below.
                    if (response.isSuccessful()) {
                        // With an ad on screen the dialog stays open and switches to the prime
                        // banner. Without one it is dismissed, and its dismiss listener writes
                        // null to the preference. bindEffectItem later rewrites that value from
                        // the unpacked directory, so the cell still ends up "downloaded".
                        if (!nativeAdShown) {
                            downloadDialog.dismiss();
                        } else {
                            primeBannerLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);
                        }
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.progressView.stop();
                        // The zip path and the name glasses_N are handed to EffectLoader. The
                        // selection built below points at stickerDir/glasses_N, which is therefore
                        // where the unpacked effect has to appear.
                        EffectLoader.copyFileEffect(context, response.body().getAbsolutePath(), "glasses_" + num);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloaded").apply();
                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // Cleared after a good download and set back to true by onError and by a
                        // completion slower than 30 seconds. downloadProgress shows the "server
                        // busy" toast only while this flag is true.
                        ResourceUpdater.enabledFlag = false;
                        File stickerDirs = new File(stickerDir + File.separator + "glasses_" + num);
                        // Selection is set before the listener call and the rebind, so the
                        // highlight moves to the new cell in the same pass that applies the
                        // effect.
                        selectedPosition = position;
                        StickerItem stickerItem = new StickerItem("glasses_" + num, 3, stickerDirs.getPath(), "glasses_" + num, "effect");
                        if (effectListener != null) {
                            effectListener.onEffectSelected(stickerItem);
                        }
                        notifyDataSetChanged();
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            if (1 == 0) {
                                if (position == 2 || position == 7 || position == 11 || position == 12) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    primeBannerLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    if (!nativeAdShown) {
                        downloadDialog.dismiss();
                    }
                    contentText.setText(context.getResources().getString(R.string.error));
                    // The tag is cancelled even though the request has already failed, which
                    // clears any other request still holding this position's tag.
                    OkGo.getInstance().cancelTag(position);
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.progressView.stop();
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                    File file = response.body();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    // The analytics event is named for the region, and for whether this URL entry
                    // contains the fixed fragment. Both variants report
                    // ResourceUpdater.pendingUrl.
                    if (ResourceUpdater.chinaRegion && effectUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                    } else {
                        FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                    }
                    if (ResourceUpdater.chinaRegion) {
                        // Switches effectUrls to the shared ResourceUpdater list for the current
                        // region, by reference, so later taps decrypt entries from that list.
                        // enabledFlag is re-armed so that a later slow download can show the busy
                        // toast again.
                        effectUrls = ResourceUpdater.glassesCnUrls;
                    } else {
                        effectUrls = ResourceUpdater.glassesUsUrls;
                    }
                    ResourceUpdater.enabledFlag = true;
                    notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    final int progressBarValue = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                    numBar.setProgress(progressBarValue);
                    if ((progress.currentSize) == (progress.totalSize)) {
                        contentText.setText(context.getResources().getString(R.string.downloaded));
                        // Whole seconds since the dialog opened. Up to 30 are reported as the
                        // exact value; 45 seconds is reported as "31". The slow case also may show
                        // a toast and switches effectUrls the same way onError does.
                        long endTime = (System.currentTimeMillis() - start) / 1000;
                        if (endTime <= 30) {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", String.valueOf(endTime));
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");
                            if (ResourceUpdater.enabledFlag) {
                                try {
                                    ToastUtil.makeText(context, "The server is busy, please try later",
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                            if (ResourceUpdater.chinaRegion && effectUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                            } else {
                                FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                            }
                            if (ResourceUpdater.chinaRegion) {
                                effectUrls = ResourceUpdater.glassesCnUrls;
                            } else {
                                effectUrls = ResourceUpdater.glassesUsUrls;
                            }
                            ResourceUpdater.enabledFlag = true;
                        }
                    }
                }
            });
        }
        // Close icon, shown only with an ad. It performs the full cell reset immediately instead
        // of waiting for the dismiss listener, so the cell is correct even before that listener
        // runs.
        closeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.progressView.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                notifyDataSetChanged();
                if (nativeAdShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });
        // Plain close control, shown whenever there is no ad. It performs the same reset as the
        // close icon above.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.progressView.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                notifyDataSetChanged();
                if (nativeAdShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });
        // The prime banner becomes visible only in onSuccess while an ad is showing. Tapping it
        // closes the dialog and requests the prime view by broadcast.
        primeBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Runs for every way the dialog closes, including the back key, so this is the one place
        // that always puts the cell back to its idle state. It also sends start_sleep_timer, which
        // pairs with the stop_sleep_timer broadcast sent when the download began. It destroys any
        // ad and requests the next banner ahead of time.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                primeBannerLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(position);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.progressView.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                notifyDataSetChanged();
                //启动休眠计时器
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                if (nativeAd != null) {
                    nativeAd.destroy();
                    //提前加载banner广告并缓存，后期用于直接显示
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }
            }
        });
        // Shown before sizing, like the prime dialog: 326dp wide, content height, centred.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams windowParams = downloadDialog.getWindow().getAttributes();
            windowParams.width = Math.round(DimenUtil.dp2px(context, 326));
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(windowParams);
        } catch (Exception e) {
        }
    }

    /**
     * Below 20 entries the grid gets five extra cells. A glassesSize of 15 yields 20 cells, and
     * bindEffectItem turns num 16 to 20 into fixed placeholders. resetStaleDownloads repeats this
     * formula, so the two must change together.
     */
    @Override
    public int getItemCount() {
        if (ResourceUpdater.glassesSize < 20) {
            return ResourceUpdater.glassesSize + 5;
        } else {
            return ResourceUpdater.glassesSize;
        }
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEffectItem((EffectViewHolder) viewHolder, position);
    }

    /**
     * Binds one cell: thumbnail, selection frame, download state and click handler. State comes
     * from the preference after it has been rewritten from the directory check, and the click
     * handler re-reads both when tapped, so a tap acts on the state at tap time rather than at
     * bind time.
     */
    public void bindEffectItem(final EffectViewHolder viewHolder, final int position) {
        // Falls back to the preview activity's context when none was given to the constructor.
        if (context == null) {
            context = CameraPreviewActivity.getActivityContext();
        }
        // One-based index used in every "glasses_" key, URL suffix and directory name; position 0
        // is glasses_1.
        final int num = position + 1;
        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + num + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(viewHolder.thumbView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquQinWG6rWVyc4DXhZPEfdCvMJWQOI7UXNBj1yU/TMqQGhJGI3FiaZNg==") + num + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(viewHolder.thumbView);
        }
        if (position == selectedPosition) {
            viewHolder.imageContainer.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            viewHolder.imageContainer.setBackgroundResource(0);
        }
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
            if (1 == 0) {
                if (position == 2 || position == 7 || position == 11 || position == 12) {
                    viewHolder.primeBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.primeBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.primeBadge.setVisibility(View.GONE);
            }
        } else {
            viewHolder.primeBadge.setVisibility(View.GONE);
        }
        // The directory on disk decides the stored state on every bind. An existing directory
        // writes "downloaded", and anything else writes null, including a "downloading" mark left
        // by a tap.
        File fileDir = new File(stickerDir + File.separator + "glasses_" + num);
        if (fileDir.exists() && fileDir.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
        }
        String state = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + num, null);
        if (state != null && state.equals("downloading")) {
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.progressView.start();
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.redPoint.setVisibility(View.GONE);
        } else if (state != null && state.equals("downloaded")) {
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.progressView.stop();
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.redPoint.setVisibility(View.GONE);
        } else {
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.progressView.stop();
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            // Only cells above 20 can show the red point. It stays visible until the
            // "glasses_red_point_N" preference reads "clear", which is written when that cell's
            // download starts.
            if (num > 20) {
                String redPointState = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_red_point_" + num, "");
                if (redPointState.equals("clear")) {
                    viewHolder.redPoint.setVisibility(View.GONE);
                } else {
                    viewHolder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }
        // When fewer than 20 entries exist, cells above 15 are placeholders: the fixed
        // sticker_world_cup_9 drawable serves as placeholder and error image, and progress,
        // download icon and red point are hidden. With glassesSize 12 there are 17 cells, where 13
        // to 15 behave normally and 16 and 17 are placeholders.
        if (ResourceUpdater.glassesSize < 20) {
            if (num > 15) {
                Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.sticker_world_cup_9).error(R.drawable.sticker_world_cup_9).thumbnail(0.2f).into(viewHolder.thumbView);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.progressView.stop();
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.redPoint.setVisibility(View.GONE);
            }
            // Cells with num 16 and above get no listener here. Any listener a recycled holder
            // kept from an earlier position is cleared first.
            viewHolder.rootLayout.setOnClickListener(null);
            if (num < 16) {
                // Tap handler for a regular cell. A stored "downloaded" state with its directory
                // present selects the effect. A stored "downloaded" state without the directory
                // clears the preference and the selection. Any other state starts a download when
                // the network is up, and shows a toast otherwise.
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String state = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + num, null);
                        File fileDir = new File(stickerDir + File.separator + "glasses_" + num);
                        if (state != null && state.equals("downloaded")) {
                            if (fileDir.exists() && fileDir.isDirectory()) {
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                    if (1 == 0) {
                                        if (position == 2 || position == 7 || position == 11 || position == 12) {
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                        } else {
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                        }
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                    }
                                }
                                selectedPosition = position;
                                StickerItem stickerItem = new StickerItem("glasses_" + num, 3, fileDir.getPath(), "glasses_" + num, "effect");
                                if (effectListener != null) {
                                    effectListener.onEffectSelected(stickerItem);
                                }
                                notifyDataSetChanged();
                            } else {
                                // The preference said downloaded but the folder is gone, so the
                                // state is reset to null. The next bind then shows the download
                                // icon, and a further tap will download again.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                                clearSelection();
                            }
                        } else if (ResourceUpdater.isNetworkAvailable(context)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                if (1 == 0) {
                                    if (position == 2 || position == 7 || position == 11 || position == 12) {
                                        if (state == null) {
                                            viewHolder.progressView.setVisibility(View.VISIBLE);
                                            viewHolder.progressView.start();
                                            viewHolder.downloadIcon.setVisibility(View.GONE);
                                            viewHolder.redPoint.setVisibility(View.GONE);
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloading").apply();
                                            showDownloadDialog(viewHolder, position, num);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                            if (num > 20) {
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + num, "clear").apply();
                                            }
                                        }
                                        FirebaseAnalytic.onEvent(context, "prime_sticker_click");
                                        return;
                                    }
                                    if (!PreferenceManager.getDefaultSharedPreferences(context).
                                            getBoolean("unlock_glasses_" + position, false)) {
                                        if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")) {
                                            showPrimeVideoDialog(context, position);
                                        } else {
                                            showPrimeVideoDialog(context, position);
                                            AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");
                                            long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                            FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time", (System.currentTimeMillis() - requestTime) / 1000 > 30 ?
                                                    "31" : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                        }
                                        return;
                                    }
                                }
                            }
                            // Only a null state starts a download, so a tap on a cell already
                            // marked "downloading" does nothing. The mark is written before the
                            // dialog opens, and each of the dialog's exit routes writes null back.
                            if (state == null) {
                                viewHolder.progressView.setVisibility(View.VISIBLE);
                                viewHolder.progressView.start();
                                viewHolder.downloadIcon.setVisibility(View.GONE);
                                viewHolder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloading").apply();
                                showDownloadDialog(viewHolder, position, num);
                                // Stops the sleep timer for the length of the download; the
                                // dialog's dismiss listener starts it again.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                // Writing "clear" keeps the red point hidden on later binds even
                                // if this download fails.
                                if (num > 20) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + num, "clear").apply();
                                }
                            }
                        } else {
                            // Shown inside try so that a failing toast does not break the click.
                            try {
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        } else {
            // With 20 or more entries every cell is a regular cell, and this handler works the
            // same way as the one for cells 1 to 15 above.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String state = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + num, null);
                    File fileDir = new File(stickerDir + File.separator + "glasses_" + num);
                    if (state != null && state.equals("downloaded")) {
                        if (fileDir.exists() && fileDir.isDirectory()) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                if (1 == 0) {
                                    if (position == 2 || position == 7 || position == 11 || position == 12) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                    }
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                            }
                            selectedPosition = position;
                            StickerItem stickerItem = new StickerItem("glasses_" + num, 3, fileDir.getPath(), "glasses_" + num, "effect");
                            if (effectListener != null) {
                                effectListener.onEffectSelected(stickerItem);
                            }
                            notifyDataSetChanged();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, null).apply();
                            clearSelection();
                        }
                    } else if (ResourceUpdater.isNetworkAvailable(context)) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            if (1 == 0) {
                                if (position == 2 || position == 7 || position == 11 || position == 12) {
                                    if (state == null) {
                                        viewHolder.progressView.setVisibility(View.VISIBLE);
                                        viewHolder.progressView.start();
                                        viewHolder.downloadIcon.setVisibility(View.GONE);
                                        viewHolder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloading").apply();
                                        showDownloadDialog(viewHolder, position, num);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                        if (num > 20) {
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + num, "clear").apply();
                                        }
                                    }
                                    FirebaseAnalytic.onEvent(context, "prime_sticker_click");
                                    return;
                                }
                                if (!PreferenceManager.getDefaultSharedPreferences(context).
                                        getBoolean("unlock_glasses_" + position, false)) {
                                    if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")) {
                                        showPrimeVideoDialog(context, position);
                                    } else {
                                        showPrimeVideoDialog(context, position);
                                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");
                                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                        FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time", (System.currentTimeMillis() - requestTime) / 1000 > 30 ?
                                                "31" : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                    }
                                    return;
                                }
                            }
                        }
                        if (state == null) {
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            viewHolder.progressView.start();
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                            viewHolder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + num, "downloading").apply();
                            showDownloadDialog(viewHolder, position, num);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                            if (num > 20) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + num, "clear").apply();
                            }
                        }
                    } else {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps only the list for the current region, by reference, and rebinds. Until this runs,
     * effectUrls is empty and showDownloadDialog sends no request.
     */
    public void setEffectUrls(ArrayList<String> effectCnUrls, ArrayList<String> effectUsUrls) {
        if (ResourceUpdater.chinaRegion) {
            this.effectUrls = effectCnUrls;
        } else {
            this.effectUrls = effectUsUrls;
        }
        notifyDataSetChanged();
    }

    /**
     * The only factory for holders: inflates the item layout and looks up each child by id.
     * EffectViewHolder's constructor fills none of these fields, so a holder made any other way
     * would have them null.
     */
    public EffectViewHolder createItemHolder(ViewGroup parent, int position) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout,
                parent, false);
        EffectViewHolder holder = new EffectViewHolder(parentView);
        holder.thumbView = (ImageView) parentView.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout) parentView.findViewById(R.id.effect_root);
        holder.imageContainer = (FrameLayout) parentView.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) parentView.findViewById(R.id.download_icon);
        holder.progressView = (RotateLoading) parentView.findViewById(R.id.progress_bar);
        holder.progressText = (TextView) parentView.findViewById(R.id.download_progress);
        holder.redPoint = parentView.findViewById(R.id.red_point);
        holder.primeBadge = (ImageView) parentView.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * -1 matches no position, so the rebind removes every highlight.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * No range check is made. Passing -1 has the same effect as clearSelection, and a value past
     * the last cell highlights nothing.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Puts every cell that is not "downloaded" back to null and cancels the OkGo tag for each
     * zero-based index, matching the tags set in showDownloadDialog. With glassesSize 15 it visits
     * i 0 to 19, that is glasses_1 to glasses_20. Finished downloads are left alone. Closing the
     * open dialog then triggers its own reset for the cell it belongs to.
     */
    public void resetStaleDownloads() {
        int maxData;
        if (ResourceUpdater.glassesSize < 20) {
            maxData = ResourceUpdater.glassesSize + 5;
        } else {
            maxData = ResourceUpdater.glassesSize;
        }
        for (int i = 0; i < maxData; i++) {
            String state = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + (i + 1), null);
            // The null and "downloading" cases get the same handling: write null and cancel the
            // request tagged with this index.
            if (state == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(i);
            } else if (state != null && state.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(i);
            }
        }
        // Only the most recent dialog can be closed here, because earlier ones are no longer
        // referenced.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Only the dialog from the latest showPrimeVideoDialog call is reached. Its dismiss listener
     * clears CameraApplication.primeDialogShowing.
     */
    public void dismissPrimeVideoDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Swaps the watch-video control for a spinner in the latest prime dialog. Each view is
     * null-checked, so calling this before any such dialog was built does nothing.
     */
    public void showLoading() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.start();
        }
    }

    /**
     * Reverses showLoading on the same views: shows the watch-video control again, hides the
     * loading row and stops the spinner.
     */
    public void hideLoading() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    /**
     * Passing null is allowed, since every call to onEffectSelected is guarded by a null check.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectListener = listener;
    }

    /**
     * Called from a tap on an unpacked cell and from a finished download, with a StickerItem whose
     * path is stickerDir/glasses_N.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(StickerItem effectItem);
    }

    /**
     * Plain container for one cell's views. Every field is assigned by createItemHolder right
     * after construction.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public FrameLayout rootLayout;
        public FrameLayout imageContainer;
        public ImageView downloadIcon;
        public RotateLoading progressView;
        public TextView progressText;
        public View redPoint;
        public ImageView primeBadge;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
