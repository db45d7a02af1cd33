/*
 * Shows a row of downloadable sticker frames and lets the user download and select them. bindItem
 * loads each item's thumbnail and works out the item's state from whether its unpacked directory
 * exists. It mirrors that state into a "frame_N" preference, where N is the position plus one, and
 * installs a click handler. A tap on a ready item selects it and passes a StickerItem to the
 * registered OnEffectChangeListener; a tap on a missing item marks it "downloading" and opens
 * showDownloadDialog, which fetches a zip through OkGo tagged with the position and, on success,
 * hands it to EffectLoader and selects it the same way. Closing the dialog, dismissing it and
 * refreshDownloads all cancel requests by that position tag and reset the "frame_N" key, so tag
 * numbering and key numbering must stay one apart.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ResourceUpdater;
import com.base.common.toast.ToastUtil;
import com.base.common.helper2.UrlCipher;
import com.camera.function.main.effect.resource.EffectLoader;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.galaxys.camera4k.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * RecyclerView adapter whose item count comes from ResourceUpdater.frameSize, not from urls; urls
 * only supplies download addresses, looked up by the same zero-based position as the item.
 */
public class EffectAdapter extends RecyclerView.Adapter
{

    /**
     * Null until setOnEffectChangeListener is called; every selection path checks for null before
     * notifying it.
     */
    private OnEffectChangeListener effectChangeListener;
    /**
     * Zero-based position of the highlighted item, or -1 for none. It is set on a tap on a ready
     * item or after a successful download, and bindItem compares each position against it to draw
     * the selected background.
     */
    public int selectedIndex = -1;
    private Context context;
    /**
     * Root under which each frame is unpacked into its own "frame_N" directory; bindItem and the
     * tap handlers treat that directory's existence as proof that the frame is downloaded.
     */
    private File downloadDir;
    /**
     * Encrypted address strings, one per position, passed through UrlCipher.decryptDes just before
     * a request. The whole list is replaced by setUrls, and by ResourceUpdater's lists after a
     * failed or slow download.
     */
    private ArrayList<String> urls = new ArrayList();
    /**
     * Upper bound for random.nextInt in showDownloadDialog. It is parsed from a string preference
     * whose default is "1", so a stored value of "3" gives draws of 0, 1 or 2.
     */
    private int adInterval;
    /**
     * Prime dialog and its views are kept as fields so showLoading, hideLoading and
     * dismissPrimeDialog can reach them; each showPrimeDialog call replaces them with a new
     * dialog's views.
     */
    private Dialog primeDialog;
    private ImageView closeButton;
    private ImageView logoImage;
    private LinearLayout watchVideoLayout;
    private LinearLayout primeLayout;
    private LinearLayout loadingLayout;
    private RotateLoading loadingView;
    /**
     * Most recent download dialog; refreshDownloads dismisses it if it is still showing.
     */
    private Dialog downloadDialog;
    /**
     * Banner returned by AdManager for the current download dialog; the dialog's dismiss listener
     * destroys it and preloads the next one.
     */
    private AdBean nativeAd;
    /**
     * True while the current download dialog shows a banner. In that state a successful download
     * keeps the dialog open and swaps in the prime banner instead of dismissing it, and the close
     * handlers log a close event.
     */
    private boolean adShown;
    private Random random;

    public EffectAdapter(Context context1)
    {
        this.adShown = false;
        this.random = new Random();
        context = context1;
        downloadDir = new File(EffectPaths.getOnlineEffectDir());
        // Integer.valueOf throws NumberFormatException if the stored string is not a number, so
        // the preference must hold digits.
        adInterval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context1).getString("fb_show_interval_times", "1"));
    }

    /**
     * Builds and shows the dialog offered for a locked item, with a reward-video choice and a
     * prime choice. Its clicks only send local broadcasts or set static fields, so whatever
     * happens next is handled by the receivers of those broadcasts.
     */
    private void showPrimeDialog(final Context context, final int position) {
        View controlView = View.inflate(context, R.layout.dialog_primevideo, null);
        closeButton = controlView.findViewById(R.id.close);
        logoImage = controlView.findViewById(R.id.logo);
        watchVideoLayout = controlView.findViewById(R.id.watch_video);
        primeLayout = controlView.findViewById(R.id.prime);
        loadingLayout = controlView.findViewById(R.id.loading_layout);
        loadingView = controlView.findViewById(R.id.loading);
        primeDialog = new Dialog(context);
        primeDialog.setContentView(controlView);
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier returns 0 when the platform has no such id, and the null check then skips
        // the recolouring.
        int titleDividerId = context.getResources().getIdentifier("android:id/titleDivider",
                null, null);
        View titleDivider = primeDialog.findViewById(titleDividerId);
        if(titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        // Both branches request the same address: the decrypted prefix plus position + 1 plus
        // ".png", so position 4 loads the "5.png" image. ic_smile is shown while loading and if
        // the load fails.
        if (ResourceUpdater.chinaRegion) {
            Glide
                    .with(context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + (position + 1) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2F).into(logoImage);
        } else {
            Glide
                    .with(context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + (position + 1) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2F).into(logoImage);
        }
        // Clears CameraApplication.primeDialogShowing. The dismiss listener below clears it as
        // well, so the flag is reset however the dialog closes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EffectAdapter.this.primeDialog.dismiss();
                CameraApplication.primeDialogShowing = false;
            }
        });
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the zero-based position, not position + 1. Position 3 gives "frame_3", the
                // same numbering as the "unlock_frame_" key, while that item's download-state key
                // is "frame_4".
                CameraPreviewActivity.rewardFrameName = "frame_" + position;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_rewarded_video_ad"));
            }
        });
        // Sends the prime broadcast and logs the click before dismissing; the dismiss listener
        // then resets primeDialogShowing.
        primeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                FirebaseAnalytic.onEvent(context, "popup_sticker_click_prime");
                EffectAdapter.this.primeDialog.dismiss();
            }
        });
        primeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CameraApplication.primeDialogShowing = false;
            }
        });
        // Window attributes are changed after show(): width 330dp, height wrap-content, centred
        // vertically. Back cancels the dialog, but a touch outside it does not. Any exception from
        // showing or resizing is swallowed, and the dialog is left as it is.
        try {
            primeDialog.show();
            WindowManager.LayoutParams params = primeDialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtil.dp2px(context, 330.0F));
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            primeDialog.setCancelable(true);
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(params);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the download dialog and starts downloading urls[position] into
     * Downloads/s9camera/frame_<frameIndex>.zip. It also wires the close and dismiss handlers that
     * undo the "downloading" state the caller set before calling it. Every caller passes
     * frameIndex equal to position + 1. startTime is captured here so downloadProgress can report
     * how many seconds the download took.
     */
    private void showDownloadDialog(final EffectViewHolder holder, final int position, final int frameIndex) {
        final long startTime = System.currentTimeMillis();
        // Back cancels the dialog but a touch outside does not, so most closes go through the
        // buttons or the back key, and each of these ends in the dismiss listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.Platform_V21_AppCompat_Light);
        View controlView = View.inflate(this.context, R.layout.dialog_download, null);
        ImageView closeAd = controlView.findViewById(R.id.close_ad);
        final ImageView thumbImg = controlView.findViewById(R.id.logo);
        final FrameLayout _closeBtn = controlView.findViewById(R.id.close);
        final TextView content = controlView.findViewById(R.id.content);
        final NumberProgressBar progressBar = controlView.findViewById(R.id.number_bar);
        final LinearLayout adLayout = controlView.findViewById(R.id.ad_layout);
        final FrameLayout bannerLayout = controlView.findViewById(R.id.frame_ad_layout);
        final View _adDividerLine = controlView.findViewById(R.id.divider);
        final FrameLayout primeLayout = controlView.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = controlView.findViewById(R.id.download_layout);
        builder.setView(controlView);
        this.downloadDialog = builder.create();
        this.downloadDialog.setCancelable(true);
        this.downloadDialog.setCanceledOnTouchOutside(false);
        // frameIndex is already position + 1, so no offset is added here; the dialog thumbnail
        // matches the item's own thumbnail.
        if(ResourceUpdater.chinaRegion) {
            Glide
                    .with(this.context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + frameIndex + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .thumbnail(0.5F)
                    .into(thumbImg);
        } else {
            Glide
                    .with(this.context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + frameIndex + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .thumbnail(0.5F)
                    .into(thumbImg);
        }
        // A request is started only when urls has an entry for this position. Otherwise the dialog
        // opens without a download, the banner and close views keep their layout defaults, and
        // only closing the dialog resets the item.
        if (this.urls.size() > 0 && this.urls.size() > position) {
            // || evaluates left to right, so random.nextInt(adInterval) still runs for every
            // dialog before the constant settles the test. adInterval must therefore stay
            // positive, because nextInt throws on a bound of zero or less.
            boolean ishaveBanner;
            // the banner in the download dialog is switched off; the preference checks still run
            if((0 != this.random.nextInt(this.adInterval)) || (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false)) || (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) || true) {
                ishaveBanner = false;
            } else {
                ishaveBanner = true;
            }
            if (ishaveBanner) {
                // Asks AdManager whether a "banner" ad is ready; the two outcomes log different
                // analytics values.
                boolean ad_have = AdManager.getInstance(this.context.getApplicationContext()).hasAd("banner");
                if (ad_have) {
                    FirebaseAnalytic.onEvent(this.context, "ad_download_sticker_show_para", "have");
                    FirebaseAnalytic.onEvent(this.context, "ad_show_para", "have");
                    // The ad's own close click performs the same reset as the dialog's close
                    // buttons: dismiss, cancel the request, restore the download icon, clear the
                    // key and rebind.
                    this.nativeAd = AdManager.getInstance(this.context.getApplicationContext()).showAdWithListener(this.context, "banner", null, adLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EffectAdapter.this.downloadDialog.dismiss();
                            OkGo.getInstance().cancelTag(Integer.valueOf(position));
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context)
                                    .edit().putString("frame_" + frameIndex,
                                    null).apply();
                            EffectAdapter.this.notifyDataSetChanged();
                            if (EffectAdapter.this.adShown) {
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "close_native_ad");
                            }
                        }
                    });
                    // A non-null banner shows the ad area and hides the plain close button, and
                    // sets adShown so that success and close behave in banner mode. The ad
                    // listener only logs clicks.
                    if (this.nativeAd != null) {
                        closeAd.setVisibility(View.VISIBLE);
                        bannerLayout.setVisibility(View.VISIBLE);
                        _adDividerLine.setVisibility(View.VISIBLE);
                        _closeBtn.setVisibility(View.GONE);
                        this.adShown = true;
                        FirebaseAnalytic.onEvent(this.context, "ad_download_sticker_show");
                        this.nativeAd.setListener(new EmptyAdListener() {
                            @Override
                            public void onAdClicked(AdBean ad) {
                                super.onAdClicked(ad);
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "ad_download_sticker_click");
                            }
                        });
                    } else {
                        closeAd.setVisibility(View.GONE);
                        bannerLayout.setVisibility(View.GONE);
                        _adDividerLine.setVisibility(View.GONE);
                        _closeBtn.setVisibility(View.VISIBLE);
                        this.adShown = false;
                    }
                } else {
                    // With no ad ready, the plain close button is used and a banner is preloaded
                    // for next time.
                    closeAd.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                    _adDividerLine.setVisibility(View.GONE);
                    _closeBtn.setVisibility(View.VISIBLE);
                    this.adShown = false;
                    FirebaseAnalytic.onEvent(this.context, "ad_download_sticker_show_para", "no");
                    FirebaseAnalytic.onEvent(this.context, "ad_show_para", "no");
                    AdManager.getInstance(this.context.getApplicationContext()).preloadAds(this.context, "banner");
                    // getLong defaults to the current time, so the first failure logs "0". Later
                    // failures log the whole seconds since the previous one: 12,400 ms gives "12",
                    // and anything over 30 s is capped as "31". The current time is then stored
                    // for the next failure.
                    long stickerAdRequestTime = PreferenceManager.getDefaultSharedPreferences(this.context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                    FirebaseAnalytic.onEvent(this.context, "ad_download_sticker_showfail_request_time", (System.currentTimeMillis() - stickerAdRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - stickerAdRequestTime) / 1000));
                    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                }
            } else {
                // Branch taken when no banner is wanted: plain close button, adShown false.
                closeAd.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                _adDividerLine.setVisibility(View.GONE);
                _closeBtn.setVisibility(View.VISIBLE);
                this.adShown = false;
            }
            // tag(position) autoboxes the position to an Integer. The
            // cancelTag(Integer.valueOf(position)) calls elsewhere match it by equal value, so
            // both sides must keep using the zero-based position. frameIndex 7 saves to
            // "frame_7.zip" in the s9camera folder under public Downloads.
            OkGo.<File>get(UrlCipher.decryptDes(this.urls.get(position))).tag(position).execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "s9camera", "frame_" + frameIndex + ".zip") {
                @Override
                public void onSuccess(Response<File> response) {
                    // An unsuccessful response reaching onSuccess changes nothing, so the item
                    // stays in its current state until the dialog is closed.
                    if (response.isSuccessful()) {
                        // Without a banner the dialog closes at once. With a banner it stays open
                        // and swaps the download area for the prime banner.
                        if (!EffectAdapter.this.adShown) {
                            EffectAdapter.this.downloadDialog.dismiss();
                        } else {
                            primeLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();
                        // The zip path and the "frame_N" name go to EffectLoader.copyFileEffect;
                        // the key is then marked downloaded and the zip is deleted. bindItem works
                        // the state out from the directory again on every bind, so the
                        // "downloaded" marker lasts only while the unpacked directory exists.
                        EffectLoader.copyFileEffect(EffectAdapter.this.context, response.body().getAbsolutePath(), "frame_" + frameIndex);

                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloaded").apply();
                        File downloadFile = response.body();
                        if (downloadFile != null && downloadFile.exists()) {
                            downloadFile.delete();
                        }
                        // Setting enabledFlag false suppresses the "server busy" toast in
                        // downloadProgress until a later error or slow download sets the flag true
                        // again.
                        ResourceUpdater.enabledFlag = false;
                        // The directory path is built the same way as in bindItem, so the
                        // StickerItem points at the location the next bind will check.
                        File file = new File(String.valueOf(EffectAdapter.this.downloadDir) + File.separator + "frame_" + frameIndex);
                        EffectAdapter.this.selectedIndex = position;
                        StickerItem selectedItem = new StickerItem("frame_" + frameIndex, 3, file.getPath(), "frame_" + frameIndex, "effect");
                        if(EffectAdapter.this.effectChangeListener != null) {
                            EffectAdapter.this.effectChangeListener.onEffectChanged(selectedItem);
                        }
                        // Rebinds every item so the new selection and the downloaded state show.
                        EffectAdapter.this.notifyDataSetChanged();
                        // the prime-only branch is switched off; the preference checks still run
                        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                            if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                            }
                            LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                        }
                    }
                }

                // Puts the dialog back into download mode. If there is a banner the dialog stays
                // open showing the error text; otherwise it is dismissed. Either way the request
                // is cancelled, the item's icons and key are reset and any partial file is
                // deleted.
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    primeLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    if (!EffectAdapter.this.adShown) {
                        EffectAdapter.this.downloadDialog.dismiss();
                    }
                    content.setText(EffectAdapter.this.context.getResources().getString(R.string.error));
                    OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                    File downloadFile = response.body();
                    if (downloadFile != null && downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    // The event name depends on whether this position's encrypted address contains
                    // a fixed fragment while ResourceUpdater.chinaRegion is set. Both events
                    // report ResourceUpdater.pendingUrl.
                    if(ResourceUpdater.chinaRegion && EffectAdapter.this.urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                    } else {
                        FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                    }
                    // Replaces urls with ResourceUpdater's list for the current region, so the
                    // next tap on any item reads its address from there. enabledFlag is set true
                    // and all items are rebound.
                    if(ResourceUpdater.chinaRegion) {
                        EffectAdapter.this.urls = ResourceUpdater.frameCnUrls;
                    } else {
                        EffectAdapter.this.urls = ResourceUpdater.frameUsUrls;
                    }
                    ResourceUpdater.enabledFlag = true;
                    EffectAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Example: 512 bytes of 2048 gives 0.25 × 100 = 25. If totalSize is 0, the
                    // float division gives NaN or Infinity, which Math.round turns into 0 or
                    // Integer.MAX_VALUE.
                    int percent = Math.round(progress.currentSize * 1.0F / progress.totalSize * 1.0F * 100.0F);
                    progressBar.setProgress(percent);
                    // Runs once the byte counts are equal. downloadTime is in whole seconds, so
                    // 45,800 ms gives 45. Times up to 30 are logged as is; longer ones are logged
                    // as "31" and treated as a slow server.
                    if (progress.currentSize == progress.totalSize) {
                        content.setText(EffectAdapter.this.context.getResources().getString(R.string.downloaded));
                        long downloadTime = (System.currentTimeMillis() - startTime) / 1000;
                        if (downloadTime <= 30) {
                            FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_time_live_sticker_para", String.valueOf(downloadTime));
                        } else {
                            FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_time_live_sticker_para", "31");

                            // The busy toast appears only while enabledFlag is true; any exception
                            // from creating or showing it is ignored.
                            if (ResourceUpdater.enabledFlag) {
                                try {
                                    ToastUtil.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {
                                }
                            }

                            // Same logging and list swap as onError, but the download has already
                            // finished, and the dialog and item are not reset here.
                            if(ResourceUpdater.chinaRegion && EffectAdapter.this.urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                            } else {
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                            }
                            if(ResourceUpdater.chinaRegion) {
                                EffectAdapter.this.urls = ResourceUpdater.frameCnUrls;
                            } else {
                                EffectAdapter.this.urls = ResourceUpdater.frameUsUrls;
                            }
                            ResourceUpdater.enabledFlag = true;
                        }
                    }
                }
            });
        }
        // The closeAd button and the plain close button run the same reset. Dismissing, cancelling
        // by the position tag, restoring the download icon and clearing the key together return
        // the item to "not downloaded".
        closeAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EffectAdapter.this.downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                EffectAdapter.this.notifyDataSetChanged();
                if (EffectAdapter.this.adShown) {
                    FirebaseAnalytic.onEvent(EffectAdapter.this.context, "close_native_ad");
                }
            }
        });
        // Same handler as closeAd, used when no banner is shown.
        _closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EffectAdapter.this.downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                EffectAdapter.this.notifyDataSetChanged();
                if (EffectAdapter.this.adShown) {
                    FirebaseAnalytic.onEvent(EffectAdapter.this.context, "close_native_ad");
                }
            }
        });
        // The prime banner is visible only after a successful download with a banner; tapping it
        // closes the dialog and sends the prime broadcast.
        primeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EffectAdapter.this.downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });
        // Runs for every way the dialog closes, including dismissal after success. It restores the
        // dialog layout, cancels the tag and clears the key; the rebind that follows restores
        // "downloaded" when the directory exists. start_sleep_timer pairs with the
        // stop_sleep_timer broadcast sent when the download was started. The banner, if any, is
        // destroyed and a new one is preloaded.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                EffectAdapter.this.notifyDataSetChanged();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                if (nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(EffectAdapter.this.context.getApplicationContext()).preloadAds(EffectAdapter.this.context, "banner");
                    FirebaseAnalytic.onEvent(EffectAdapter.this.context, "ad_request_download_sticker");
                }
            }
        });
        // Width 326dp, height wrap-content, centred; set after show(), and any exception is
        // ignored.
        try {
            this.downloadDialog.show();
            WindowManager.LayoutParams params = this.downloadDialog.getWindow().getAttributes();
            params.width = Math.round(DimenUtil.dp2px(this.context, 326.0F));
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            this.downloadDialog.getWindow().setAttributes(params);
        } catch (Exception ignored) {

        }
    }

    /**
     * Below 20 frames, five extra items are added: frameSize 12 gives 17 items and 25 gives 25.
     * refreshDownloads uses the same formula, so both cover the same positions.
     */
    @Override
    public int getItemCount() {
        return ResourceUpdater.frameSize < 20 ? 5 + ResourceUpdater.frameSize : ResourceUpdater.frameSize;
    }

    /**
     * Only one layout is used, so the default view type is kept.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((EffectViewHolder) holder, position);
    }

    /**
     * Binds one item; frameIndex = position + 1 names the preference keys, the thumbnail and the
     * directory, so position 0 uses "frame_1".
     */
    public void bindItem(final EffectViewHolder holder, final int position) {
        // If the adapter has no context, it falls back to the preview activity instance.
        if (this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
        }

        final int frameIndex = position + 1;
        // Same thumbnail address as the prime dialog, with ic_smile shown while loading or on
        // failure.
        if(ResourceUpdater.chinaRegion) {
            Glide
                    .with(this.context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + (frameIndex) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2F).into(holder.thumbImage);
        } else {
            Glide
                    .with(this.context)
                    .load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu80neifhjQseLKbloQR1WbIK36dS3mgJ8wEZSZrBNDpc=") + (frameIndex) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2F).into(holder.thumbImage);
        }

        // The background is cleared explicitly because RecyclerView reuses holders, and a reused
        // holder could otherwise keep the highlight of another item.
        if (position == this.selectedIndex) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        // the prime-only branch is switched off, so the icon stays hidden; the preference checks still run
        if(!PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false) && false) {
            if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                holder.primeVideoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.primeVideoIcon.setVisibility(View.GONE);
            }
        } else {
            holder.primeVideoIcon.setVisibility(View.GONE);
        }

        // The directory check overwrites the key on every bind: "downloaded" if the directory
        // exists, otherwise null, which SharedPreferences treats as removing the key. apply
        // updates the in-memory values at once, so the read below sees the value just written.
        File frameDir = new File(this.downloadDir + File.separator + "frame_" + frameIndex);
        if (frameDir.exists() && frameDir.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + frameIndex, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + frameIndex, null).apply();
        }

        String downloadState = PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_" + frameIndex, null);
        if (downloadState != null && downloadState.equals("downloading")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (downloadState != null && downloadState.equals("downloaded")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            if (frameIndex > 20) {
                if (PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_red_point_" + frameIndex, "").equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        // With fewer than 20 frames, frameIndex 16 and above show a fixed drawable and have no
        // click action; with frameSize 12, items 16 and 17 fall in this case. The listener is set
        // to null because a reused holder would otherwise keep a previous item's listener.
        if (ResourceUpdater.frameSize < 20) {
            if (frameIndex > 15) {
                Glide.with(this.context).load("").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.sticker_world_cup_9).error(R.drawable.sticker_world_cup_9).thumbnail(0.2F).into(holder.thumbImage);
                holder.rootLayout.setOnClickListener(null);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
            }

            // Items up to 15 get the same tap handler that every item gets when frameSize is 20 or
            // more.
            if (frameIndex < 16) {
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The state is read at tap time, not captured at bind time, so it reflects
                        // downloads that finished or were reset after the last bind.
                        String downloadState = PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getString("frame_" + frameIndex, null);
                        File frameDir = new File(String.valueOf(EffectAdapter.this.downloadDir) + File.separator + "frame_" + frameIndex);
                        StickerItem selectedItem;
                        // Selected only when both the key says "downloaded" and the directory
                        // exists. If the directory is missing, the selection is cleared and the
                        // key removed, so the next tap starts a download.
                        if (downloadState != null && downloadState.equals("downloaded")) {
                            if (frameDir.exists() && frameDir.isDirectory()) {
                                // the prime-only branch is switched off; the preference checks still run
                                if(!PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_prime_month", false) && false) {
                                    if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                    }
                                    LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                                EffectAdapter.this.selectedIndex = position;
                                selectedItem = new StickerItem("frame_" + frameIndex, 3, frameDir.getPath(), "frame_" + frameIndex, "effect");
                                if (EffectAdapter.this.effectChangeListener != null) {
                                    EffectAdapter.this.effectChangeListener.onEffectChanged(selectedItem);
                                }
                                EffectAdapter.this.notifyDataSetChanged();
                            } else {
                                EffectAdapter.this.clearSelection();
                                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                            }
                        } else if (ResourceUpdater.isNetworkAvailable(EffectAdapter.this.context)) {
                            // the prime-only branch is switched off; the preference checks still run
                            if(!PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_prime_month", false) && false) {
                                if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                                    if (downloadState == null) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.progressBar.start();
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                        EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                        LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                        if (frameIndex > 20) {
                                            PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                        }
                                    }
                                    FirebaseAnalytic.onEvent(EffectAdapter.this.context, "prime_sticker_click");
                                } else if (PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("unlock_frame_" + position, false)) {
                                    if (downloadState == null) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.progressBar.start();
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                        EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                        LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                        if (frameIndex > 20) {
                                            PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                        }
                                    }
                                } else if (AdManager.getInstance(EffectAdapter.this.context.getApplicationContext()).hasAd("jl_video")) {
                                    // Both branches open the prime dialog. When no "jl_video" ad
                                    // is ready, one is also preloaded, and the seconds since the
                                    // last such failure are logged (capped at "31") and the time
                                    // stored.
                                    showPrimeDialog(EffectAdapter.this.context, position);
                                } else {
                                    showPrimeDialog(EffectAdapter.this.context, position);
                                    AdManager.getInstance(EffectAdapter.this.context.getApplicationContext()).preloadAds(EffectAdapter.this.context, "jl_video");
                                    long videoAdRequestTime = PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                    FirebaseAnalytic.onEvent(EffectAdapter.this.context, "ad_sticker_video_showfail_request_time", (System.currentTimeMillis() - videoAdRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - videoAdRequestTime) / 1000));
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                }
                            } else {
                                // The null check means a second tap while the key holds
                                // "downloading" starts nothing, so one tap opens one dialog and
                                // one request. The key is set before showDownloadDialog, and that
                                // dialog's close and dismiss handlers clear it again.
                                if (downloadState == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.redPoint.setVisibility(View.GONE);
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                    EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                    // Stops the sleep timer while the download runs; the dialog's
                                    // dismiss listener sends start_sleep_timer.
                                    LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                    if (frameIndex > 20) {
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                    }
                                }
                            }
                        } else {
                            // Without a network only a toast is shown, and any exception from it
                            // is ignored; the item's state is unchanged.
                            try {
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            }
        } else {
            // With 20 or more frames every item is tappable, with the same handler as items 1 to
            // 15 in the other case.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Read fresh on each tap, for the same reason as the other handler.
                    String downloadState = PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getString("frame_" + frameIndex, null);
                    File frameDir = new File(String.valueOf(EffectAdapter.this.downloadDir) + File.separator + "frame_" + frameIndex);
                    StickerItem selectedItem;
                    // Same rule as above: the key and the directory must both show a downloaded
                    // frame before the item is selected.
                    if (downloadState != null && downloadState.equals("downloaded")) {
                        if (frameDir.exists() && frameDir.isDirectory()) {
                            // the prime-only branch is switched off; the preference checks still run
                            if(!PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_prime_month", false) && false) {
                                if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                }
                                LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                            }
                            EffectAdapter.this.selectedIndex = position;
                            selectedItem = new StickerItem("frame_" + frameIndex, 3, frameDir.getPath(), "frame_" + frameIndex, "effect");
                            if (EffectAdapter.this.effectChangeListener != null) {
                                EffectAdapter.this.effectChangeListener.onEffectChanged(selectedItem);
                            }
                            EffectAdapter.this.notifyDataSetChanged();
                        } else {
                            EffectAdapter.this.clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, null).apply();
                        }
                    } else if (ResourceUpdater.isNetworkAvailable(EffectAdapter.this.context)) {
                        // the prime-only branch is switched off; the preference checks still run
                        if(!PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("is_prime_month", false) && false) {
                            if(position == 1 || position == 3 || position == 6 || position == 10 || position == 14) {
                                if (downloadState == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.redPoint.setVisibility(View.GONE);
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                    EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                    LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                    if (frameIndex > 20) {
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                    }
                                }
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "prime_sticker_click");
                            } else if (PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getBoolean("unlock_frame_" + position, false)) {
                                if (downloadState == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.redPoint.setVisibility(View.GONE);
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                    EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                    LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                    if (frameIndex > 20) {
                                        PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                    }
                                }
                            } else if (AdManager.getInstance(EffectAdapter.this.context.getApplicationContext()).hasAd("jl_video")) {
                                showPrimeDialog(EffectAdapter.this.context, position);
                            } else {
                                showPrimeDialog(EffectAdapter.this.context, position);
                                AdManager.getInstance(EffectAdapter.this.context.getApplicationContext()).preloadAds(EffectAdapter.this.context, "jl_video");
                                long videoAdRequestTime = PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                FirebaseAnalytic.onEvent(EffectAdapter.this.context, "ad_sticker_video_showfail_request_time", (System.currentTimeMillis() - videoAdRequestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - videoAdRequestTime) / 1000));
                                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                            }
                        } else {
                            // Same single-start guard as the other handler: only a null key starts
                            // a download.
                            if (downloadState == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_" + frameIndex, "downloading").apply();
                                EffectAdapter.this.showDownloadDialog(holder, position, frameIndex);
                                LocalBroadcastManager.getInstance(EffectAdapter.this.context).sendBroadcast(new Intent("stop_sleep_timer"));
                                if (frameIndex > 20) {
                                    PreferenceManager.getDefaultSharedPreferences(EffectAdapter.this.context).edit().putString("frame_red_point_" + frameIndex, "clear").apply();
                                }
                            }
                        }
                    } else {
                        // Toast shown when no network is available, with any exception from it
                        // ignored.
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the list chosen by ResourceUpdater.chinaRegion itself, not a copy, and rebinds.
     * Entries are looked up by zero-based position in showDownloadDialog.
     */
    public void setUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls) {
        if(ResourceUpdater.chinaRegion) {
            this.urls = cnUrls;
        } else {
            this.urls = usUrls;
        }
        this.notifyDataSetChanged();
    }

    /**
     * viewType is ignored because there is one layout. The holder's fields are filled here, once
     * per holder, and reused by every later bind.
     */
    public EffectAdapter.EffectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View root = inflater.inflate(R.layout.online_effect_item_layout, parent, false);
        EffectAdapter.EffectViewHolder holder = new EffectAdapter.EffectViewHolder(root);
        holder.thumbImage = root.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = root.findViewById(R.id.effect_root);
        holder.imagePanel = root.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = root.findViewById(R.id.download_icon);
        holder.progressBar = root.findViewById(R.id.progress_bar);
        holder.downloadProgress = root.findViewById(R.id.download_progress);
        holder.redPoint = root.findViewById(R.id.red_point);
        holder.primeVideoIcon = root.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * -1 matches no position, so the rebind clears every highlight.
     */
    public void clearSelection() {
        this.selectedIndex = -1;
        this.notifyDataSetChanged();
    }

    /**
     * There is no bounds check. -1 clears the highlight, and an index past the item count
     * highlights nothing.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    /**
     * For each item, a missing or "downloading" key is cleared and the request tagged with that
     * zero-based position is cancelled; "downloaded" keys are left alone. frameSize 12 gives 17
     * passes over keys frame_1 to frame_17 and tags 0 to 16. Dismissing an open dialog then runs
     * its dismiss listener's reset as well.
     */
    public void refreshDownloads() {
        int length = ResourceUpdater.frameSize < 20 ? 5 + ResourceUpdater.frameSize : ResourceUpdater.frameSize;
        for (int i = 0; i < length; i++) {
            String isDownload = PreferenceManager.getDefaultSharedPreferences(this.context).getString("frame_" + (i + 1), null);
            if (isDownload == null) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            } else if (isDownload != null && isDownload.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("frame_" + (i + 1), null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            }
        }
        if (this.downloadDialog != null && this.downloadDialog.isShowing()) downloadDialog.dismiss();
        notifyDataSetChanged();
    }

    /**
     * Safe to call before any prime dialog exists, because of the null check.
     */
    public void dismissPrimeDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Acts on the views of the most recently built prime dialog and does nothing before the first
     * showPrimeDialog call; hideLoading reverses it.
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
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }

    /**
     * Receives the StickerItem built for the chosen frame, both after a tap on a ready item and
     * after a successful download.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(StickerItem item);
    }

    /**
     * Holds the views of one item; inflateViewHolder assigns all the fields right after
     * construction.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideoIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
