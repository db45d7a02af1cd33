/*
 * Shows a fixed list of downloadable stickers in a RecyclerView, where each row's position maps to
 * sticker id position + 12 and to the same index in the thumbnail and URL arrays. Each sticker's
 * download state lives in default SharedPreferences under "50109_<id>" as null, "downloading" or
 * "downloaded", and bindItem re-derives it from whether the unpacked directory exists. A tap on an
 * unpacked sticker selects it and passes a StickerItem to the registered OnEffectChangeListener.
 * Otherwise the tap starts an OkGo download shown in a progress dialog; on success the zip is
 * handed to EffectLoader, deleted, and the sticker selected. Cancel, dismiss and error paths
 * cancel the request by its position tag, clear the preference and refresh the list. When
 * FREE_USER_LIMITS is on, some taps open a second dialog instead, whose retained views
 * showLoading, hideLoading and dismissPrimeDialog act on.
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

import com.base.common.toast.ToastUtil;
import com.base.common.helper2.UrlCipher;
import com.camera.function.main.effect.resource.EffectLoader;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ResourceUpdater;
import com.galaxys.camera4k.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

import java.io.File;
import java.util.Random;

/**
 * The raw RecyclerView.Adapter type is used, so onBindViewHolder casts each holder to
 * EffectViewHolder; every view holder comes from buildViewHolder, which keeps that cast valid.
 */
public class DownloadStickerAdapter extends RecyclerView.Adapter {

    // ads and prime-only stickers for non-prime users are switched off
    private static final boolean FREE_USER_LIMITS = false;

    /**
     * Used for inflation, preferences and broadcasts; bindItem swaps in
     * CameraPreviewActivity.getInstance() if this is ever null.
     */
    private Context context;
    private OnEffectChangeListener effectChangeListener;
    /**
     * Adapter position of the highlighted sticker, or -1 for none; it is public, so outside code
     * can read or change it, and any change needs a notifyDataSetChanged to repaint the highlight.
     */
    public int selectedPosition = -1;
    /**
     * Folder holding one unpacked subdirectory per sticker, named "50109_<id>"; whether that
     * subdirectory exists decides whether a row counts as downloaded.
     */
    private File stickerDir;

    /**
     * Upper bound for random.nextInt in showDownloadDialog, so roughly one download dialog in this
     * many tries passes the ad roll; with the default "1", nextInt(1) always returns 0, so every
     * try passes that roll. nextInt needs a positive bound.
     */
    private int showIntervalTimes;

    /**
     * The next four fields keep the most recent showPrimeDialog views so showLoading, hideLoading
     * and dismissPrimeDialog can reach them after the method returns; they stay null until that
     * dialog is first built.
     */
    private Dialog primeDialog;
    private RotateLoading primeLoading;
    private ImageView closeView,logoView;
    private LinearLayout watchVideoLayout, primeLayout, loadingLayout;

    /**
     * The sticker folder and URL set are fixed here, so region changes made after construction
     * only take effect when currentUrls is reassigned in a download callback.
     */
    public DownloadStickerAdapter(Context context) {
        this.context = context;
        stickerDir = new File(EffectPaths.getOnlineEffectDir());

        // Picks the URL table from the region flag; both tables are indexed by adapter position,
        // so position 0 downloads entry 0 of whichever table is chosen.
        if (ResourceUpdater.chinaRegion) {
            currentUrls = cnUrls;
        } else {
            currentUrls = usUrls;
        }

        // The preference is stored as a string and parsed here; a non-numeric value makes
        // Integer.valueOf throw and the constructor fail, and a value of 0 or below would later
        // make nextInt throw.
        showIntervalTimes = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("fb_show_interval_times", "1"));
    }

    /**
     * Builds and shows a fresh dialog each call, replacing the views held in the fields, so only
     * the most recent dialog responds to showLoading and hideLoading. Its three buttons only close
     * the dialog or send local broadcasts; no download starts here.
     */
    private void showPrimeDialog(Context context, final int position) {

        View view = View.inflate(context, R.layout.dialog_primevideo, null);
        closeView = view.findViewById(R.id.close);
        logoView = view.findViewById(R.id.logo);
        watchVideoLayout = view.findViewById(R.id.watch_video);
        primeLayout = view.findViewById(R.id.prime);
        loadingLayout = view.findViewById(R.id.loading_layout);
        primeLoading = view.findViewById(R.id.loading);

        primeDialog = new Dialog(context);
        primeDialog.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // hide the title divider line
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        // getIdentifier returns 0 when the platform has no such id, so the lookup can yield null;
        // the null check keeps that case harmless.
        View divider = primeDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // position indexes stickerThumbs directly, so it must be in 0..stickerThumbs.length - 1.
        logoView.setImageResource(stickerThumbs[position]);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primeDialog.dismiss();
                // The static flag is cleared both here and in the dismiss listener, so whichever
                // path closes the dialog, the flag ends false.
                CameraApplication.primeDialogShowing = false;
            }
        });

        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the sticker name in a static field of CameraPreviewActivity before
                // broadcasting; note it uses the adapter position, so position 3 gives "50109_3",
                // not the preference key "50109_15" built from the id.
                CameraPreviewActivity.rewardStickerName = "50109_" + (position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_rewarded_video_ad"));
            }
        });

        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request and dismisses the dialog; the dismiss listener then resets
                // primeDialogShowing.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                FirebaseAnalytic.onEvent(context, "popup_sticker_click_prime");
                primeDialog.dismiss();
            }
        });

        // Covers back-key cancels as well as dismiss() calls, since setCancelable(true) lets the
        // back key close the dialog.
        primeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CameraApplication.primeDialogShowing = false;
            }
        });

        // Window attributes are applied after show(); any exception from showing or sizing is
        // swallowed, so the dialog may simply not appear and no error surfaces. Width is 330 dp
        // converted to pixels, e.g. 660 px at density 2.0.
        try {
            primeDialog.show();
            WindowManager.LayoutParams params = primeDialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtil.dp2px(context,330f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            primeDialog.setCancelable(true);
            // Outside taps are ignored, so the close view, back key or a button is needed to leave
            // the dialog.
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Only the latest download dialog is kept; clearStaleDownloads dismisses it if it is still
     * showing.
     */
    private Dialog downloadDialog;
    /**
     * Stays set after the dialog closes; the dismiss listener destroys it whenever it is non-null.
     */
    private com.garnolia.ad.AdBean nativeAd;
    /**
     * Shared by all download callbacks: when true, a finished download keeps the dialog open and
     * shows the banner view instead of closing it.
     */
    private boolean adShown = false;
    /**
     * Drives the one-in-showIntervalTimes roll that gates the ad block in showDownloadDialog.
     */
    private Random random = new Random();

    /**
     * Starts the HTTP download for one sticker and shows a dialog that tracks it. holder and
     * position refer to the tapped row, and id is position + 12; all three are captured by the
     * callbacks, so the request tag, preference key and row views stay tied together. The caller
     * has already set the row to "downloading". Success copies the zip into place and selects the
     * sticker. Error, close buttons and dismissal cancel the tagged request, clear the key and
     * refresh the list.
     */
    private void showDownloadDialog(final EffectViewHolder holder, final int position, final int id) {

        // Start time for the elapsed seconds reported when progress reaches the total size.
        final long startTime = System.currentTimeMillis();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAdView = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView message = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout pB = view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = view.findViewById(R.id.download_layout);
        builder.setView(view);
        downloadDialog = builder.create();
        downloadDialog.setCancelable(true);
        // The back key may close the dialog but outside taps may not; either close runs the
        // dismiss listener, which cancels the download.
        downloadDialog.setCanceledOnTouchOutside(false);

        logo.setImageResource(stickerThumbs[position]);

        // Four conditions must hold together: the random roll hits, both purchase flags are false,
        // and FREE_USER_LIMITS is true. Otherwise the else branch shows only the plain close
        // button and leaves adShown false.
        if (random.nextInt(showIntervalTimes) == 0 &&
                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && FREE_USER_LIMITS) {
            if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                FirebaseAnalytic.onEvent(context,"ad_download_sticker_show_para","have");
                FirebaseAnalytic.onEvent(context,"ad_show_para","have");
                // The click listener given here closes the dialog and undoes the download state
                // for this row, mirroring the close buttons below.
                nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "banner",
                        null, adLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                                // Cancels by the position tag given to the request, so only this
                                // row's download stops.
                                OkGo.getInstance().cancelTag(position);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                // Writing null to SharedPreferences removes the key, so the row
                                // reads as not downloaded on the next bind.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putString("50109_" + (id), null).apply();
                                notifyDataSetChanged();
                                if (adShown) {
                                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                                }
                            }
                        });
                // A null result means no banner was shown; that branch falls back to the plain
                // close button.
                if (nativeAd != null) {
                    closeAdView.setVisibility(View.VISIBLE);
                    frameAdLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    adShown = true;
                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_show");
                    nativeAd.setListener(new com.garnolia.ad.EmptyAdListener(){
                        @Override
                        public void onAdClicked(com.garnolia.ad.AdBean adBean) {
                            super.onAdClicked(adBean);
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_click");
                        }
                    });
                } else {
                    // Layout for the no-ad case: ad close, ad frame and divider hidden, plain
                    // close button shown.
                    closeAdView.setVisibility(View.GONE);
                    frameAdLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    adShown = false;
                }
            } else {
                closeAdView.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                adShown = false;
                FirebaseAnalytic.onEvent(context,"ad_download_sticker_show_para","no");
                FirebaseAnalytic.onEvent(context,"ad_show_para","no");
                AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                // Defaults to now when no earlier request was recorded, so the first report is 0
                // seconds; the stored time is then reset to now for the next report.
                long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time",System.currentTimeMillis());
                // Elapsed whole seconds are capped into a "31" bucket: 12 s reports "12", while 45
                // s reports "31".
                FirebaseAnalytic.onEvent(context,"ad_download_sticker_showfail_request_time",
                        ((System.currentTimeMillis()-requestTime)/1000)>30 ? "31" : String.valueOf((System.currentTimeMillis()-requestTime)/1000));
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time",System.currentTimeMillis()).apply();
            }
        } else {
            closeAdView.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            adShown = false;
        }

        // The table entry is decrypted only at request time; the tag is the adapter position,
        // which every cancelTag call in this class uses to stop this download.
        GetRequest<File> request = OkGo.<File>get(UrlCipher.decryptDes(currentUrls[position])).tag(position);
        // The zip is written to a fixed folder under the public Downloads directory as
        // "50109_<id>.zip", e.g. "50109_20.zip" for position 8.
        request.execute(new FileCallback(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "s9camera",
                "50109_" + id + ".zip") {
            @Override
            public void onSuccess(Response<File> response) {
                // Only a successful response unpacks the file; an unsuccessful response passed
                // here leaves the dialog and row unchanged.
                if (response.isSuccessful()) {
                    // With no ad, the dialog closes at once; with an ad, it stays open and swaps
                    // the progress area for the banner view.
                    if(adShown == false){
                        downloadDialog.dismiss();
                    }else{
                        pB.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();

                    // EffectLoader receives the downloaded zip path and the folder name
                    // "50109_<id>"; the zip is deleted right after, so the unpacked copy under
                    // stickerDir is what bindItem checks.
                    EffectLoader.copyFileEffect(context, response.body().getAbsolutePath(), "50109_" + (id));
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("50109_" + (id), "downloaded").apply();
                    // body() is the downloaded File; the null and exists checks keep the delete
                    // from failing when the file is already gone.
                    File f = response.body();
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                    // Cleared after a completed download; the progress callback reads it to decide
                    // whether to show the busy-server toast.
                    ResourceUpdater.enabledFlag = false;

                    // Same path bindItem tests, so the newly selected sticker matches what the row
                    // will show after the refresh below.
                    File file = new File(stickerDir + File.separator + "50109_" + (id));
                    selectedPosition = position;
                    EffectRegistry.StickerItem sticker = new EffectRegistry.StickerItem("50109_" + (id),
                            3, file.getPath(),
                            "50109_" + (id), "effect");
                    if (effectChangeListener != null) {
                        effectChangeListener.onEffectChanged(sticker);
                    }
                    notifyDataSetChanged();

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && FREE_USER_LIMITS) {
                        // The ten positions listed here are the same set checked in bindItem and
                        // the click handler; a change to the set has to be made in all four
                        // places.
                        if (position == 2 || position == 3 || position == 5 || position == 14 || position == 17 || position == 18 || position == 20|| position == 24|| position == 26|| position == 28) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                    }
                }
            }

            // Clears the banner view, restores the progress area, cancels the tagged request and
            // clears the preference, so the next tap starts a fresh download. With an ad the
            // dialog stays open showing the error text.
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                pB.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if(adShown == false){
                    downloadDialog.dismiss();
                }
                // Only visible if the dialog is still open, which is the case only when an ad is
                // shown.
                message.setText(context.getResources().getString(R.string.error));
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("50109_" + (id), null).apply();
                File f = response.body();
                if (f != null && f.exists()) {
                    f.delete();
                }
                // The substring test on the still-encrypted table entry picks which analytics
                // event to log; both events carry ResourceUpdater.pendingUrl.
                if (ResourceUpdater.chinaRegion && currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                    FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                } else {
                    FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                }

                // switch to the other download source
                if (ResourceUpdater.chinaRegion) {
                    // currentUrls is reassigned from the region flag as it stands now, so a region
                    // change since construction takes effect for the next download.
                    currentUrls = cnUrls;
                } else {
                    currentUrls = usUrls;
                }

                // Re-enables the flag read in downloadProgress so a later slow download can show
                // the busy toast.
                ResourceUpdater.enabledFlag = true;
                notifyDataSetChanged();
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Percent done, rounded: 512 of 2048 bytes gives 0.25 × 100 = 25.
                int ratio = Math.round(1.0f * progress.currentSize / progress.totalSize * 1.0f * 100);
                numberBar.setProgress(ratio);
                // Runs once all bytes have arrived, before onSuccess, to show the finished text
                // and report the elapsed time.
                if (progress.currentSize == progress.totalSize) {
                    message.setText(context.getResources().getString(R.string.downloaded));
                    // Whole seconds since the dialog opened; 30 or less is reported as is,
                    // anything longer as "31".
                    long downloadTime = (System.currentTimeMillis()-startTime)/1000;
                    if(downloadTime <= 30){
                        FirebaseAnalytic.onEvent(context,
                                "download_time_live_sticker_para", String.valueOf(downloadTime));
                    }else{
                        FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");

                        // The toast shows only while the flag is true; onSuccess clears it, and
                        // each slow completion and onError set it back to true.
                        if (ResourceUpdater.enabledFlag) {
                            try {
                                ToastUtil.makeText(context, "The server is busy, please try later",
                                        0).show();
                            } catch (Exception e) {
                            }
                        }
                        if (ResourceUpdater.chinaRegion && currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                        }
                        // switch to the other download source
                        if (ResourceUpdater.chinaRegion) {
                            currentUrls = cnUrls;
                        } else {
                            currentUrls = usUrls;
                        }
                        ResourceUpdater.enabledFlag = true;
                    }
                }
            }
        });

        // Ad close button: the same undo as the plain close button, plus an analytics event when
        // an ad was shown.
        closeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + (id), null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // Closing stops the tagged download and returns the row to its download icon; the dismiss
        // listener then repeats this undo.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + (id), null).apply();

                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // Banner view shown after a finished download with an ad: it closes the dialog and
        // broadcasts the request for that screen.
        pB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // Runs on every dismissal, including after a finished download. It cancels the tagged
        // request, clears the key and resets the row. After a success the unpacked folder is
        // already in place, so the next bind restores "downloaded" from the directory check.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pB.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + (id), null).apply();

                notifyDataSetChanged();
                // Pairs with the "stop_sleep_timer" broadcast sent when the download starts.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));

                // The ad is destroyed and a new banner preloaded so the next dialog can have one;
                // nativeAd itself is not reset to null here.
                if (nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }
            }
        });

        // As in showPrimeDialog, sizing happens after show() and any exception is swallowed; width
        // is 326 dp, e.g. 652 px at density 2.0.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtil.dp2px(context, 326f));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * One thumbnail per sticker; its length sets getItemCount, and entry i is sticker id i + 12,
     * so the 29 entries cover ids 12 to 40.
     */
    private int[] stickerThumbs = new int[]{
            R.drawable.sticker_50109_12, R.drawable.sticker_50109_13, R.drawable.sticker_50109_14, R.drawable.sticker_50109_15,
            R.drawable.sticker_50109_16, R.drawable.sticker_50109_17, R.drawable.sticker_50109_18, R.drawable.sticker_50109_19,
            R.drawable.sticker_50109_20, R.drawable.sticker_50109_21, R.drawable.sticker_50109_22, R.drawable.sticker_50109_23,
            R.drawable.sticker_50109_24, R.drawable.sticker_50109_25, R.drawable.sticker_50109_26, R.drawable.sticker_50109_27,
            R.drawable.sticker_50109_28, R.drawable.sticker_50109_29, R.drawable.sticker_50109_30, R.drawable.sticker_50109_31,
            R.drawable.sticker_50109_32, R.drawable.sticker_50109_33, R.drawable.sticker_50109_34, R.drawable.sticker_50109_35,
            R.drawable.sticker_50109_36, R.drawable.sticker_50109_37, R.drawable.sticker_50109_38, R.drawable.sticker_50109_39,
            R.drawable.sticker_50109_40
    };

    /**
     * Encrypted download addresses indexed by adapter position, decrypted with
     * UrlCipher.decryptDes only when a request is built.
     */
    private String[] usUrls = new String[]{
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlxSf4NWjzvW4LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3OhrTt/E56QLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl4xJ2y5+YXG9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl6kPbXwoU9GWLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zlxe7/LYeqsHzLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zlxe7/LYeqsHzLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl5GvrBG/YZrtLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl+xAzmvyaY7aLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlxWTQWuSlwfGLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl8KwxqKKLtnCLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl7FH+uKkBL64LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl1Hrm/MR/u4XLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3vcFhjVmduPLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlwPqmVs6fXLJLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlzK2E9F6qUwnLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zlz2D+1tGw3SNLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlzpIvNgP2qSvLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0PBPUxlz9kGLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl/33c3Ylg292LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3G2nohZ4HPTLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3fCQyAvGXuVLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl4jsOaVjRVQsLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0PF+0QV3ZgXLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl6SF9nxRXs9BLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl/lJWXGTAg4QLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl+afpcSWngO9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0k2ptfAduQ9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl7e/bg2/M6xYLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zly9GE2ggFp+5LRnEs0ruk0k="
    };

    /**
     * Second table with the same indexing, used when ResourceUpdater.chinaRegion is set.
     */
    private String[] cnUrls = new String[]{
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlxSf4NWjzvW4LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3OhrTt/E56QLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl4xJ2y5+YXG9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl6kPbXwoU9GWLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zlxe7/LYeqsHzLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl+/lkH0peZFnLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl5GvrBG/YZrtLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl+xAzmvyaY7aLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlxWTQWuSlwfGLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl8KwxqKKLtnCLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl7FH+uKkBL64LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl1Hrm/MR/u4XLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3vcFhjVmduPLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlwPqmVs6fXLJLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlzK2E9F6qUwnLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zlz2D+1tGw3SNLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+ZlzpIvNgP2qSvLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0PBPUxlz9kGLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl/33c3Ylg292LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3G2nohZ4HPTLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl3fCQyAvGXuVLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl4jsOaVjRVQsLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0PF+0QV3ZgXLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl6SF9nxRXs9BLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl/lJWXGTAg4QLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl+afpcSWngO9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl0k2ptfAduQ9LRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zl7e/bg2/M6xYLRnEs0ruk0k=",
            "qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquqhoH733m07sJqQprN6+Zly9GE2ggFp+5LRnEs0ruk0k="
    };

    /**
     * Points at one of the two tables; set in the constructor and reassigned after failed or slow
     * downloads.
     */
    private String[] currentUrls;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast because onCreateViewHolder always returns an EffectViewHolder.
        bindItem((EffectViewHolder) holder, position);
    }

    /**
     * Binds one row and installs its click handler. The handler either selects an unpacked sticker
     * or starts showDownloadDialog. Any exception, such as a position past the thumbnail array, is
     * swallowed and leaves the row partly bound.
     */
    public void bindItem(final EffectViewHolder holder, final int position) {
        try {
            // Fallback context for rows bound while the adapter's context is null; all preference
            // calls below need one.
            if (context == null) {
                context = CameraPreviewActivity.getInstance();
            }
            holder.effectThumb.setBackgroundResource(stickerThumbs[position]);
            // Highlight follows selectedPosition; every selection change in this class ends with
            // notifyDataSetChanged so old and new rows repaint.
            if (position == selectedPosition) {
                holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
            } else {
                holder.imagePanel.setBackgroundResource(0);
            }

            // Badge shows only for the listed positions while FREE_USER_LIMITS is on and neither
            // purchase flag is set; otherwise it is hidden.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && FREE_USER_LIMITS) {
                if(position == 2 || position == 3 || position == 5 || position == 14 || position == 17 || position == 18 || position == 20|| position == 24|| position == 26|| position == 28){
                    holder.primeVideoIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.primeVideoIcon.setVisibility(View.GONE);
                }
            }else{
                holder.primeVideoIcon.setVisibility(View.GONE);
            }

            // sticker ids start at 50109_12
            int id = position + 12;

            // The directory check overwrites the stored state on every bind: an existing folder
            // forces "downloaded" and a missing one clears the key.
            File file = new File(stickerDir + File.separator + "50109_" + id);
            if (file.exists() && file.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("50109_" + (id), "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("50109_" + (id), null).apply();
            }

            // apply() updates the in-memory preferences at once, so this read sees the value just
            // written above.
            String id1 = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("50109_" + (id), null);
            // Three row states: spinner for "downloading", neither spinner nor icon for
            // "downloaded", download icon for anything else.
            if (id1 != null && id1.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (id1 != null && id1.equals("downloaded")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // The click re-reads the preference and folder at tap time, because either may have
            // changed since the row was bound.
            holder.effectRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // id is captured from the bind, so it stays position + 12 for this row.
                    String id2 = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("50109_" + (id), null);
                    File file = new File(stickerDir + File.separator + "50109_" + (id));
                    if (id2 != null && id2.equals("downloaded")) {
                        // The key can say "downloaded" while the folder is gone; the else branch
                        // handles that by clearing the key and selection.
                        if (file.exists() && file.isDirectory()) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && FREE_USER_LIMITS) {
                                if (position == 2 || position == 3 || position == 5 || position == 14 || position == 17 || position == 18 || position == 20|| position == 24|| position == 26|| position == 28) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                            }

                            selectedPosition = position;
                            EffectRegistry.StickerItem sticker = new EffectRegistry.StickerItem("50109_" + (id),
                                    3, file.getPath(),
                                    "50109_" + (id), "effect");
                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectChanged(sticker);
                            }
                            notifyDataSetChanged();
                        } else {
                            // The key is cleared and the selection reset, so the row shows its
                            // download icon again on refresh.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("50109_" + (id), null).apply();

                            // Resets the highlight and repaints the list, so the missing sticker
                            // no longer appears selected.
                            resetSelection();
                        }
                    } else {
                        // The offline check comes before any gate or preference write, so a tap
                        // with no network leaves the row unchanged and only shows a toast.
                        if (!ResourceUpdater.isNetworkAvailable(context)) {
                            try {
                                ToastUtil.makeText(context, "No network", ToastUtil.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // The gate runs only when FREE_USER_LIMITS is on and neither purchase flag
                        // is set; with it off, every undownloaded tap falls through to the
                        // download below.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && FREE_USER_LIMITS) {
                            if (position == 2 || position == 3 || position == 5 || position == 14 || position == 17 || position == 18 || position == 20|| position == 24|| position == 26|| position == 28) {
                                // Null means idle; a row already "downloading" gets no second
                                // request, but the click event still fires.
                                if (id2 == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString("50109_" + (id), "downloading").apply();
                                    showDownloadDialog(holder, position, id);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                }
                                FirebaseAnalytic.onEvent(context, "prime_sticker_click");
                                // Returns so the general download path below does not run a second
                                // time for these positions.
                                return;
                            } else {
                                // The unlock key uses the adapter position, e.g. "unlock_50109_7"
                                // for position 7; while it is false the tap opens the dialog and
                                // no download starts.
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_50109_" + position, false)) {
                                    // Both branches open the same dialog; when no video ad is
                                    // ready, the else branch also preloads one and reports the
                                    // wait in seconds, capped to "31" as in showDownloadDialog.
                                    if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")){
                                        showPrimeDialog(context, position);
                                    }else {
                                        showPrimeDialog(context, position);
                                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");
                                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time",System.currentTimeMillis());
                                        FirebaseAnalytic.onEvent(context,"ad_sticker_video_showfail_request_time",
                                                ((System.currentTimeMillis()-requestTime)/1000)>30 ? "31" : String.valueOf((System.currentTimeMillis()-requestTime)/1000));
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time",System.currentTimeMillis()).apply();
                                    }
                                    return;
                                }
                            }
                        }

                        // Marks the row downloading before the dialog opens, so a quick second tap
                        // sees a non-null key and is ignored.
                        if (id2 == null) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.start();
                            holder.downloadIcon.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("50109_" + (id), "downloading").apply();
                            showDownloadDialog(holder, position, id);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the default view type from the superclass, so every row uses one type and one
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches item views itself; view
     * lookups happen once here rather than on every bind.
     */
    public EffectViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder effectHolder = new EffectViewHolder(view);
        effectHolder.effectThumb = (ImageView) view.findViewById(R.id.effect_thumb_image);
        effectHolder.effectRoot = (FrameLayout) view.findViewById(R.id.effect_root);
        effectHolder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        effectHolder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        effectHolder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        effectHolder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        effectHolder.primeVideoIcon = (ImageView) view.findViewById(R.id.prime_video);
        return effectHolder;

    }

    /**
     * Row count equals the thumbnail count, so positions and ids stay aligned with the URL tables.
     */
    @Override
    public int getItemCount() {
        return stickerThumbs.length;
    }

    /**
     * Clears the highlight and repaints every row; it does not notify the effect listener.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Cancels every pending download and returns the rows to idle. For each sticker id, a null or
     * "downloading" entry is cleared and its position tag cancelled, e.g. i = 4 clears "50109_16"
     * and cancels tag 4. "downloaded" entries are kept.
     */
    public void clearStaleDownloads() {
        for (int i = 0; i < stickerThumbs.length; i++) {
            int id = i + 12;
            String id1 = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("50109_" + (id), null);
            if (id1 == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("50109_" + (id), null).apply();
                OkGo.getInstance().cancelTag(i);
            } else if (id1 != null) {
                if (id1.equals("downloading")) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("50109_" + (id), null).apply();
                    OkGo.getInstance().cancelTag(i);
                }
            }
        }
        // Dismissing runs the dialog's own listener, which cancels that row's request and clears
        // its key again.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        // The repaint lets bindItem re-derive each row's state from the sticker folders.
        notifyDataSetChanged();
    }

    /**
     * Plain view references filled in by buildViewHolder; downloadProgress is looked up there but
     * not used by any code shown here.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectThumb;
        public FrameLayout effectRoot;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public ImageView primeVideoIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Acts only on the most recently built prime dialog; the dialog's dismiss listener resets
     * primeDialogShowing.
     */
    public void dismissPrimeDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Swaps the watch-video button for the spinner in the latest prime dialog; each view is
     * null-checked, so a call before that dialog was built does nothing.
     */
    public void showLoading() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (primeLoading != null) {
            primeLoading.start();
        }
    }

    /**
     * Reverse of showLoading: shows the watch-video button again, hides the loading area and stops
     * the spinner.
     */
    public void hideLoading() {
        if (watchVideoLayout != null) {
            watchVideoLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (primeLoading != null) {
            primeLoading.stop();
        }
    }

    /**
     * Called each time a sticker is selected, from a tap on an unpacked sticker or after a
     * finished download.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(EffectRegistry.StickerItem sticker);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and with none set a
     * selection still updates the highlight.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }
}
