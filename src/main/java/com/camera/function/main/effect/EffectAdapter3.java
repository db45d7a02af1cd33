/*
 * Shows a grid of downloadable online effects, one per position, and fetches, unpacks and selects
 * them on tap. Each item's id is position + 1, and its state lives in the default
 * SharedPreferences under "summer_<id>" as null, "downloading" or "downloaded". Every bind resyncs
 * that state from whether the folder summer_<id> exists under cacheDir. A tap on a downloaded item
 * selects it and hands a StickerItem to the listener. A tap on any other item, with network, opens
 * a progress dialog and starts an OkGo download tagged with the position; on success it selects
 * the item. setUrls must supply an entry for a position before its download can start.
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
import com.base.common.helper2.UrlCipher;
import com.base.common.toast.ToastUtil;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ResourceUpdater;
import com.camera.function.main.effect.resource.EffectLoader;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.galaxys.camera4k.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class EffectAdapter3 extends RecyclerView.Adapter<EffectAdapter3.EffectViewHolder> {

    /**
     * Position drawn with the selected background, or -1 for none. Taps, successful downloads,
     * resetSelection and setSelectedPosition write it. It is public, so a direct write needs a
     * notifyDataSetChanged to show.
     */
    public int selectedPosition = -1;

    /**
     * Can be null; onBindViewHolder then takes CameraPreviewActivity.getActivityContext() before
     * any preference or Glide call.
     */
    private Context context;

    /**
     * Holds only the latest download dialog, because each showDownloadDialog call overwrites it.
     * clearDownloads dismisses just that one, and the success and error callbacks dismiss whatever
     * it refers to when they run.
     */
    private Dialog downloadDialog;
    /**
     * Decides whether a download dialog closes itself on success or error: false dismisses it,
     * true keeps it open to show the banner. It is one field shared by every dialog, so callbacks
     * read the value left by the most recent showDownloadDialog.
     */
    private boolean hasNativeAd = false;
    /**
     * Ad from the latest download dialog; the dialog's dismiss listener destroys it and preloads a
     * new "banner" when it is non-null.
     */
    private AdBean nativeAd;

    private Random random;
    /**
     * Encrypted download addresses indexed by position. Each is passed through
     * UrlCipher.decryptDes just before the request. setUrls replaces the list, and so do the
     * slow-download and error paths, which swap in the ResourceUpdater lists.
     */
    private ArrayList<String> urls;
    /**
     * Root folder for unpacked effects. The subfolder summer_<id> existing as a directory is what
     * every path treats as proof that the item is downloaded.
     */
    private File cacheDir;

    /**
     * Read once in the constructor, so later preference changes do not reach this adapter.
     * Integer.valueOf throws on non-numeric text. The value must be positive, because
     * showDownloadDialog evaluates random.nextInt(adShowInterval) before the rest of its
     * condition, and nextInt throws for zero or negatives.
     */
    private int adShowInterval;

    /**
     * The prime dialog and the views below are kept as fields, so showLoading, hideLoading and
     * dismissPrimeDialog can reach the most recently built dialog from outside. Each
     * showPrimeDialog call replaces all of them.
     */
    private Dialog primeDialog;
    private ImageView closeView, logoView;
    private LinearLayout watchVideoLayout, primeLayout, loadingLayout;
    private RotateLoading loadingView;
    private OnEffectChangeListener changeListener;

    /**
     * Called with the chosen effect whenever an item becomes selected: a tap on an item already
     * downloaded, or the end of a successful download.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(StickerItem item);
    }

    /**
     * Reads the ad interval preference here; the default "1" makes random.nextInt(1) always return
     * 0.
     */
    public EffectAdapter3(Context context) {
        this.context = context;
        random = new Random();
        urls = new ArrayList<>();
        cacheDir = new File(EffectPaths.getOnlineEffectDir());
        adShowInterval = Integer.valueOf(android.preference.PreferenceManager
                .getDefaultSharedPreferences(context).getString("fb_show_interval_times", "1"));
    }

    /**
     * Looks up each child view once and caches it in the holder, so binds and click handlers reuse
     * the references without further findViewById calls.
     */
    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideoIcon = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Returns the default, so every item shares one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Rebuilds the item from disk and preferences every time. It sets the thumbnail, then the
     * highlight, then the state icons, then a click listener that captures this holder and
     * position.
     */
    @Override
    public void onBindViewHolder(final EffectViewHolder holder, final int position) {
        if (context == null) {
            context = CameraPreviewActivity.getActivityContext();
        }

        // Maps the 0-based position to a 1-based id, e.g. position 0 gives summer_1. The id names
        // the preference keys, the folder, the zip and the thumbnail. OkGo tags use the position
        // instead.
        final int id = position + 1;

        // Thumbnail address is the decrypted base plus id plus ".png", so id 3 ends in "3.png". It
        // is cached on disk, shows ic_smile while loading or on failure, and shows a 20%-size
        // preview first.
        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==")
                    + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==")
                    + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
        }

        // The else branch clears the background too, so a recycled holder does not keep an old
        // highlight.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad",false)) {
            // the prime branch is switched off: the condition is always false
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month",false) && false) {
                if (position == 1 || position == 3 || position == 4 || position == 5 || position == 15 || position == 19) {
                    holder.primeVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.primeVideoIcon.setVisibility(View.GONE);
                }
            } else {
                holder.primeVideoIcon.setVisibility(View.GONE);
            }
        } else {
            holder.primeVideoIcon.setVisibility(View.GONE);
        }

        // Makes the preference agree with disk. If the folder exists, the key is set to
        // "downloaded"; otherwise it is set to null, which replaces any earlier value. apply()
        // updates the in-memory preferences at once, so the read below sees the value just
        // written.
        File summerFolder = new File(cacheDir + File.separator + "summer_" + id);
        if (summerFolder.exists() && summerFolder.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();
        }

        // Chooses the icons from the state: a spinner for "downloading", nothing for "downloaded",
        // and the download icon plus a possible red point otherwise.
        String state = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("summer_" + id, null);
        if (state != null && state.equals("downloading")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (state != null && state.equals("downloaded")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // Red points apply only to ids above 20, i.e. positions 20 and up. Starting a download
            // for such an item writes "clear" to "summer_red_point_<id>", which hides the point
            // from then on.
            if (id > 20) {
                String clear = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("summer_red_point_" + id, "");
                if (clear.equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }
        // Reads the state and folder again at click time, so a download that finished or was reset
        // after the bind is seen correctly.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String state = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("summer_" + id, null);
                File aeEffectFolder = new File(cacheDir + File.separator + "summer_" + id);
                // Selects only when both the preference and the folder agree. If the preference
                // says "downloaded" but the folder is gone, the selection is cleared and the key
                // is reset to null, so the next tap downloads again.
                if (state != null && state.equals("downloaded")) {
                    if (aeEffectFolder.exists() && aeEffectFolder.isDirectory()) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad",false)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month",false) && false) {
                                if (position == 1 || position == 3 || position == 4 || position == 5 || position == 15 || position == 19) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("take_sticker_photo_to_prime", true).apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("take_sticker_photo_to_prime", false).apply();
                                }

                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                            }
                        }

                        // Built from the id and the folder path. The success callback in
                        // showDownloadDialog builds the same shape, so changes here should be made
                        // there too.
                        selectedPosition = position;
                        StickerItem item = new StickerItem(
                                "summer_" + id,
                                3,
                                aeEffectFolder.getPath(),
                                "summer_" + id,
                                "effect"
                        );
                        if (changeListener != null) {
                            changeListener.onEffectChanged(item);
                        }
                        // Rebinds every item so the old highlight goes away and the new one shows.
                        notifyDataSetChanged();
                    } else {
                        resetSelection();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();
                    }
                } else {
                    // Without network it only shows a toast. Exceptions from the toast are
                    // swallowed.
                    boolean isConnected = ResourceUpdater.isNetworkAvailable(context);
                    if (isConnected) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad",false)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month",false) && false) {
                                if (position == 1 || position == 3 || position == 4 || position == 5 || position == 15 || position == 19) {
                                    if (state == null) {
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.progressBar.start();
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.redPoint.setVisibility(View.GONE);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, "downloading").apply();

                                        showDownloadDialog(holder, position, id);

                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));

                                        if (id > 20) {
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_red_point_" + id, "clear").apply();
                                        }
                                    }
                                    FirebaseAnalytic.onEvent(context,"prime_sticker_click");
                                    return;
                                } else {
                                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("unlock_summer_" + position, false)) {
                                        if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")) {//视频激励
                                            showPrimeDialog(context, position);
                                        } else {//视频激励没广告
                                            showPrimeDialog(context, position);
                                            AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");//预加载
                                            long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                            if ((System.currentTimeMillis() - requestTime) / 1000L > 30L) {
                                                FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time", "31");
                                            } else {
                                                FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time", String.valueOf((System.currentTimeMillis() - requestTime) / 1000L));
                                            }
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                        }
                                        return;
                                    }
                                }
                            }
                        }

                        // Starts only when the state is null, so a second tap while the state is
                        // "downloading" does nothing. The item is marked "downloading" before the
                        // dialog opens. The dialog's dismiss listener resets that mark on any
                        // close.
                        if (state == null) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.start();
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, "downloading").apply();

                            showDownloadDialog(holder, position, id);

                            // Pauses the sleep timer for the length of the download. The download
                            // dialog's dismiss listener sends "start_sleep_timer" to resume it.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));

                            if (id > 20) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_red_point_" + id, "clear").apply();
                            }
                        }
                    } else {
                        try {
                            ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * The count comes from ResourceUpdater.summerSize, not from urls. A position with no matching
     * address still shows, but tapping it opens a dialog with no download behind it.
     */
    @Override
    public int getItemCount() {
        return ResourceUpdater.summerSize;
    }

    /**
     * Plain holder whose fields are all filled by onCreateViewHolder.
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

    /**
     * Keeps the chosen list itself and rebinds. It picks the list by region, the same way the
     * thumbnail code branches.
     */
    public void setUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls) {
        if (ResourceUpdater.chinaRegion) {
            urls = cnUrls;
        } else {
            urls = usUrls;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new unlock dialog on each call and repoints the shared view fields at it. The logo
     * uses position + 1, the same as the item id.
     */
    private void showPrimeDialog(final Context context, final int position) {
        View view = View.inflate(context, R.layout.dialog_primevideo, null);

        closeView = view.findViewById(R.id.close);
        logoView = view.findViewById(R.id.logo);
        watchVideoLayout = view.findViewById(R.id.watch_video);
        primeLayout = view.findViewById(R.id.prime);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingView = view.findViewById(R.id.loading);

        primeDialog = new Dialog(context);
        primeDialog.setContentView(view);
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name. A missing one gives id 0 and a null view,
        // which the check skips.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = primeDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==") + (position + 1) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(logoView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==") + (position + 1) + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(logoView);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primeDialog.dismiss();
                // This adapter only ever clears CameraApplication.primeDialogShowing, on close and
                // again in the dismiss listener.
                CameraApplication.primeDialogShowing = false;
            }
        });

        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the 0-based position, which matches the "unlock_summer_" + position key
                // checked on click, not the id-based "summer_<id>" names.
                CameraPreviewActivity.rewardedStickerName = "summer_" + position;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_rewarded_video_ad"));
            }
        });

        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The window attributes are set after show(), at 330 dp wide with content height. Any
        // exception from showing, e.g. with a finished activity, is dropped.
        try {
            primeDialog.show();
            WindowManager.LayoutParams lp = primeDialog.getWindow().getAttributes();
            lp.width = Math.round(DimenUtil.dp2px(context, 330f));
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            primeDialog.setCancelable(true);
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the highlight on every item.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Walks ids 1..summerSize. For each key that is null or "downloading" it resets the key and
     * cancels OkGo tag i, which is the position used when the request was tagged. Downloaded items
     * are left alone.
     */
    public void clearDownloads() {
        for (int i = 0; i < ResourceUpdater.summerSize; i++) {
            String state = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("summer_" + (i + 1), null);
            if (state == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + (i + 1), null).apply();

                OkGo.getInstance().cancelTag(i);
            } else if (state != null && state.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + (i + 1), null).apply();

                OkGo.getInstance().cancelTag(i);
            }
        }

        // Dismissing runs the dialog's own dismiss listener, which cancels its download again,
        // resets its holder and resumes the sleep timer.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        notifyDataSetChanged();
    }

    public void dismissPrimeDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Swaps the watch-video button for the spinner in the latest prime dialog. The null checks
     * allow a call before any prime dialog exists.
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
     * Reverses showLoading and has the same null guards.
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

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Opens the progress dialog for one item and starts its download. Success, error and every way
     * of closing the dialog all return the item to a consistent state: downloaded and selected, or
     * back to the download icon with its key null.
     */
    private void showDownloadDialog(EffectViewHolder holder, int position, int id) {
        // Start time used to report the download duration in whole seconds when the last byte
        // arrives.
        long startTime = System.currentTimeMillis();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAdView = view.findViewById(R.id.close_ad);
        ImageView logoImage = view.findViewById(R.id.logo);
        final FrameLayout closeLayout = view.findViewById(R.id.close);
        final TextView contentText = view.findViewById(R.id.content);
        final NumberProgressBar numberBar = view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = view.findViewById(R.id.download_layout);
        builder.setView(view);
        // Only the latest dialog stays reachable through the field. The back button closes it, but
        // outside touches do not, and any close cancels the download through the dismiss listener.
        downloadDialog = builder.create();
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);

        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==") + id + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoImage);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquyXVuKPBYELmCNBhxKQ9kkSgY8PgqcN7vKF1nkPXh0TktGcSzSu6TSQ==") + id + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoImage);
        }

        // The request is sent only if urls holds an entry for this position. Otherwise the dialog
        // opens with no progress until the user closes it.
        if (urls.size() > 0) {
            if (urls.size() > position) {
                // the ad branch is switched off: the condition is always false
                if (random.nextInt(adShowInterval) == 0 &&
                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) &&
                        !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                    if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "have");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "have");
                        nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "banner", null, adLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                                OkGo.getInstance().cancelTag(position);

                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();

                                notifyDataSetChanged();

                                if (hasNativeAd) {
                                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                                }
                            }
                        });

                        if (nativeAd != null) {
                            closeAdView.setVisibility(View.VISIBLE);
                            frameAdLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            closeLayout.setVisibility(View.GONE);
                            hasNativeAd = true;
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_show");
                            nativeAd.setListener(new EmptyAdListener() {
                                @Override
                                public void onAdClicked(AdBean nativeAd) {
                                    super.onAdClicked(nativeAd);
                                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_click");
                                }
                            });
                        } else {
                            closeAdView.setVisibility(View.GONE);
                            frameAdLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            closeLayout.setVisibility(View.VISIBLE);
                            hasNativeAd = false;
                        }
                    } else {
                        closeAdView.setVisibility(View.GONE);
                        frameAdLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        closeLayout.setVisibility(View.VISIBLE);
                        hasNativeAd = false;
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "no");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "no");
                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");//预加载
                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - requestTime) / 1000L > 30L) {
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", "31");
                        } else {
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", String.valueOf((System.currentTimeMillis() - requestTime) / 1000L));
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                    }
                } else {
                    // Layout without an ad: the plain close button is shown, and hasNativeAd false
                    // makes success and error close the dialog.
                    closeAdView.setVisibility(View.GONE);
                    frameAdLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                    hasNativeAd = false;
                }

                // The tag is the position, which is what every cancelTag in this class passes,
                // including cancelTag(i) in clearDownloads.
                GetRequest request = OkGo.<File>get(UrlCipher.decryptDes(urls.get(position))).tag(position);
                // Saves the zip as summer_<id>.zip in the public Downloads folder under s9camera;
                // the success callback deletes it after copying.
                request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "s9camera", "summer_" + id + ".zip") {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Percentage of bytes received. For example, 512 of 2048 bytes gives 0.25
                        // × 100, which rounds to 25.
                        int currentProgress = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                        numberBar.setProgress(currentProgress);
                        // Runs once all bytes are in. A duration up to 30 s is reported as its
                        // number of seconds; anything longer is reported as "31", so 45 s is sent
                        // as "31".
                        if (progress.currentSize == progress.totalSize) {
                            contentText.setText(context.getResources().getString(R.string.downloaded));

                            long downloadTime = (System.currentTimeMillis() - startTime) / 1000;
                            if (downloadTime <= 30) {
                                FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", String.valueOf(downloadTime));
                            } else {
                                FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");

                                // The busy toast appears only if an earlier slow or failed
                                // download left enabledFlag set and no later success cleared it.
                                // The flag is then set for the next time.
                                if (ResourceUpdater.enabledFlag) {
                                    try {
                                        ToastUtil.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }

                                // The substring test on the stored encrypted address only chooses
                                // which of the two timeout events is sent.
                                if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                    FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                                } else {
                                    FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                                }

                                // Later downloads use the ResourceUpdater lists, while this
                                // request keeps running against its original address.
                                if (ResourceUpdater.chinaRegion) {
                                    urls = ResourceUpdater.summerCnUrls;
                                } else {
                                    urls = ResourceUpdater.summerUsUrls;
                                }
                                ResourceUpdater.enabledFlag = true;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Order matters here: the zip goes to EffectLoader.copyFileEffect before
                        // the key is marked "downloaded" and before the zip is deleted. The
                        // dismiss listener also writes null to this key, but the folder check in
                        // the next bind restores "downloaded" whenever the folder is present.
                        if (response.isSuccessful()) {
                            // With an ad, the dialog stays open and swaps the progress layout for
                            // the prime banner; the user closes it.
                            if (!hasNativeAd) {
                                downloadDialog.dismiss();
                            } else {
                                primeBanner.setVisibility(View.VISIBLE);
                                downloadLayout.setVisibility(View.GONE);
                            }

                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            EffectLoader.copyFileEffect(context, response.body().getAbsolutePath(), "summer_" + id);
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putString("summer_" + id, "downloaded").apply();

                            File zipFile = response.body();
                            if (zipFile != null && zipFile.exists()) {
                                zipFile.delete();
                            }

                            // Clearing the flag means the next slow download shows no busy toast.
                            ResourceUpdater.enabledFlag = false;
                            File aeEffectFolder = new File(cacheDir + File.separator + "summer_" + id);
                            // Selects the new item and reports it, in the same way as a tap on an
                            // item already downloaded.
                            selectedPosition = position;
                            StickerItem item = new StickerItem(
                                    "summer_" + id,
                                    3,
                                    aeEffectFolder.getPath(),
                                    "summer_" + id,
                                    "effect"
                            );
                            if (changeListener != null) {
                                changeListener.onEffectChanged(item);
                            }
                            notifyDataSetChanged();

                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad",false)) {
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month",false) && false) {
                                    if (position == 1 || position == 3 || position == 4 || position == 5 || position == 15 || position == 19) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putBoolean("take_sticker_photo_to_prime", true).apply();
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putBoolean("take_sticker_photo_to_prime", false).apply();
                                    }

                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                            }
                        }
                    }

                    // Puts back the progress layout, shows the error text, and keeps the dialog
                    // open only when an ad is shown. It then cancels the tag and resets the item
                    // to the download icon with its key null. The partial zip is deleted only if
                    // the body is a file that exists.
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        primeBanner.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);

                        if (!hasNativeAd) {
                            downloadDialog.dismiss();
                        }
                        contentText.setText(context.getResources().getString(R.string.error));

                        OkGo.getInstance().cancelTag(position);

                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.redPoint.setVisibility(View.GONE);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();

                        File zipFile = response.body();
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }

                        // Reports the failure with the same event choice and URL-list swap as a
                        // slow download, and sets enabledFlag so a later slow download shows the
                        // busy toast.
                        if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                        }

                        if (ResourceUpdater.chinaRegion) {
                            urls = ResourceUpdater.summerCnUrls;
                        } else {
                            urls = ResourceUpdater.summerUsUrls;
                        }
                        ResourceUpdater.enabledFlag = true;

                        notifyDataSetChanged();
                    }
                });
            }
        }

        // The close button used when an ad is shown. It cancels the download and resets the item,
        // and the dismiss listener then repeats the same reset.
        closeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);

                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();

                notifyDataSetChanged();

                if (hasNativeAd) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // The close button used when no ad is shown; it behaves the same as the ad close button.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);

                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();

                notifyDataSetChanged();

                if (hasNativeAd) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // Shown only after a successful download with an ad; a tap closes the dialog and asks for
        // the prime view.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // Every close passes through here: back button, close buttons, banner, success, error and
        // clearDownloads. It resets the holder and the key to null and rebinds, so
        // onBindViewHolder's folder check decides the final state. It also resumes the sleep timer
        // paused when the download started.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);

                OkGo.getInstance().cancelTag(position);

                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("summer_" + id, null).apply();

                notifyDataSetChanged();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));

                // The ad is destroyed only when one was shown, and a new "banner" load is
                // requested at once.
                if (nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }
            }
        });

        // The width of 326 dp is applied after show(). A failure while showing or sizing is
        // ignored, and the download keeps running.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
            lp.width = Math.round(DimenUtil.dp2px(context, 326f));
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }
}
