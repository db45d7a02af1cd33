/*
 * Feeds a RecyclerView with one "no effect" cell at position 0, followed by one cell per online
 * scene. Adapter position N stands for scene N and for index N-1 in the URL list. Each scene's
 * download state lives in default SharedPreferences under "scenes_N" and is re-derived on every
 * bind from the scene's folder under the online effect directory. Tapping a ready scene hands an
 * EffectRegistry.StickerItem to the registered listener, and tapping a missing one opens a
 * progress dialog that downloads a zip with OkGo and passes it to EffectLoader. setUrls must run
 * before any download can start.
 */
package com.camera.function.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class OnlineEffectAdapter3 extends RecyclerView.Adapter {
    /**
     * Adapter position of the highlighted cell, or -1 for none; 0 means the "no effect" cell is
     * selected. It is public and is also set by the download callback, so each change here is
     * followed by a notify call to redraw the highlight.
     */
    public int selectedPosition = -1;
    private Context context;
    /**
     * True while the current download dialog shows a native ad. It decides whether a finished or
     * failed download closes the dialog or keeps it open, and whether closing logs
     * close_native_ad. Each build of the download dialog sets it again.
     */
    private boolean adShown = false;
    private Random random = new Random();
    /**
     * Encrypted download URLs, one per scene, indexed by adapter position minus one. The list
     * stays empty until setUrls runs; failure and slow-download handling replace it with
     * ResourceUpdater's lists for the region.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Parent folder of downloaded scenes; scene N counts as downloaded when stickerDir/scenes_N
     * exists as a directory.
     */
    private File stickerDir;
    private com.garnolia.ad.AdBean nativeAd;
    /**
     * Bound for random.nextInt when the download dialog decides whether to try an ad, so on
     * average one in adInterval downloads passes that check; the default of 1 passes every time.
     */
    private int adInterval;
    /**
     * The prime/video dialog and the views below are rebuilt on each showPrimeVideoDialog call;
     * dismissPrimeDialog, showLoading and hideLoading act on whichever dialog was built last.
     */
    private Dialog primeDialog;
    /**
     * The latest download dialog, kept so clearDownloads and the download callbacks can close it.
     */
    private Dialog downloadDialog;
    private ImageView closeView;
    private ImageView logoView;
    private LinearLayout watchVideoLayout;
    private LinearLayout primeLayout;
    private LinearLayout loadingLayout;
    private RotateLoading loadingView;
    private OnEffectChangeListener effectListener;

    public OnlineEffectAdapter3(Context context) {
        this.context = context;
        stickerDir = new File(EffectPaths.getOnlineEffectDir());
        // The interval is stored as a string preference, so it must parse as an int and be
        // positive: Integer.valueOf throws on other text, and Random.nextInt throws for a bound of
        // zero or less.
        adInterval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("fb_show_interval_times", "1"));
    }

    @Override
    public int getItemCount() {
        // One cell per scene reported by ResourceUpdater plus the leading "no effect" cell, so
        // scenesSize 20 gives 21 cells at positions 0 to 20.
        int stickerCount = ResourceUpdater.scenesSize;
        return stickerCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses the same layout, so viewType has no effect on the holder built.
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((EffectViewHolder) holder, position);
    }

    /**
     * Draws one cell and attaches its click handler. Position 0 gets the blur icon with every
     * status indicator hidden; other positions load a remote thumbnail and show the spinner, the
     * download icon or the red dot according to the stored download state.
     */
    public void bindSticker(final EffectViewHolder holder, final int position) {
        if (context == null) {
            // Falls back to the preview activity's context when the adapter has none, since every
            // preference lookup and Glide call below needs one.
            context = CameraPreviewActivity.getCurrentContext();
        }

        // Clearing the background for unselected cells matters because holders are recycled and
        // may still carry the highlight of an earlier position.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        if (position == 0) {
            // Position 0 has nothing to download, so spinner, download icon, red dot and prime
            // badge are all hidden.
            holder.thumbView.setImageResource(R.drawable.ic_sticker_blur);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPointView.setVisibility(View.GONE);
            holder.primeIcon.setVisibility(View.GONE);
        } else {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                // constant false, so the prime icon is never shown here
                if (1 == 0) {
                    if (position == 1 || position == 4 || position == 5 || position == 11) {
                        holder.primeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.primeIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.primeIcon.setVisibility(View.GONE);
                }
            } else {
                holder.primeIcon.setVisibility(View.GONE);
            }

            // The thumbnail URL is the decrypted base string with the position and ".png"
            // appended, so position 7 requests base + "7.png". A smile drawable shows while
            // loading and on failure, and Glide caches every stage on disk.
            if (ResourceUpdater.chinaRegion) {
                Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + position + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.thumbView);
            } else {
                Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + position + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.thumbView);
            }

            // Re-derives the stored state from disk on each bind: the key becomes "downloaded"
            // when the scenes_N folder exists and is cleared otherwise. This keeps the key in step
            // with the files, since the download dialog's dismiss listener clears it after every
            // close, including one that follows a finished download.
            File stickerFile = new File(stickerDir + File.separator + "scenes_" + position);
            if (stickerFile.exists() && stickerFile.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
            }

            final String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + position, null);
            if (downloadState != null && downloadState.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPointView.setVisibility(View.GONE);
            } else if (downloadState != null && downloadState.equals("downloaded")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPointView.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // Only scenes above 12 carry the new-item red dot. It stays until the
                // "scenes_red_point_N" key reads "clear", which is written when that scene's
                // download starts.
                if (position > 12) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_red_point_" + position, "").equals("clear")) {
                        holder.redPointView.setVisibility(View.GONE);
                    } else {
                        holder.redPointView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The listener captures this bind's position and holder, so a new one is set on every bind
        // to keep it matched to the cell.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "no effect" passes null to the listener, clears the prime flag for
                // photo capture and tells the capture button to refresh through a local broadcast.
                if (position == 0) {
                    selectedPosition = position;
                    if (effectListener != null) {
                        effectListener.onEffectChanged(null);
                    }
                    notifyDataSetChanged();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                } else {
                    // The state is read again at tap time rather than reusing the bind-time value,
                    // because a download may have started or ended since the cell was drawn.
                    final int sceneId = position;
                    final String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + sceneId, null);
                    final File stickerFile = new File(stickerDir + File.separator + "scenes_" + sceneId);
                    
                    // A ready scene is applied only if its folder is still there. If the key says
                    // "downloaded" but the folder is gone, the selection is dropped and the key
                    // cleared, so the next bind shows the download icon.
                    if (downloadState != null && downloadState.equals("downloaded")) {
                        if (stickerFile.exists() && stickerFile.isDirectory()) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                // constant false, so this prime handling never runs
                                if (1 == 0) {
                                    if (position == 1 || position == 4 || position == 5 || position == 11) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                    }
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                            }

                            // Selection is set before the listener runs and the list is redrawn
                            // afterwards, so the highlight moves to the applied scene.
                            selectedPosition = position;
                            // The item uses "scenes_N" as both its first and fourth argument and
                            // carries the scene's folder path.
                            EffectRegistry.StickerItem stickerItem = new EffectRegistry.StickerItem(
                                    "scenes_" + sceneId, 3, stickerFile.getPath(), "scenes_" + sceneId, "effect"
                            );
                            if (effectListener != null) {
                                effectListener.onEffectChanged(stickerItem);
                            }
                            notifyDataSetChanged();
                        } else {
                            resetSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();
                        }
                    } else {
                        // Downloads start only with a network connection; otherwise a short toast
                        // is shown, inside a catch so a toast failure cannot break the click.
                        if (ResourceUpdater.isNetworkAvailable(context)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                                // constant false, so the prime and video gating never runs
                                if (1 == 0) {
                                    if (position == 1 || position == 4 || position == 5 || position == 11) {
                                        if (downloadState == null) {
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.progressBar.start();
                                            holder.downloadIcon.setVisibility(View.GONE);
                                            holder.redPointView.setVisibility(View.GONE);
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, "downloading").apply();
                                            showDownloadDialog(holder, position - 1, sceneId);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                            if (sceneId > 12) {
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_red_point_" + sceneId, "clear").apply();
                                            }
                                        }
                                        FirebaseAnalytic.onEvent(context, "prime_sticker_click");
                                        return;
                                    }
                                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_scenes_" + position, false)) {
                                        if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")) {
                                            showPrimeVideoDialog(context, position);
                                            return;
                                        }
                                        showPrimeVideoDialog(context, position);
                                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");
                                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                        FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time",
                                                (System.currentTimeMillis() - requestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                        return;
                                    }
                                }
                            }

                            // Only a scene with no stored state starts a download; a second tap
                            // while the key reads "downloading" does nothing. Starting marks the
                            // key, swaps the download icon for the spinner and passes position - 1
                            // as the URL index with the scene id, so scene 5 downloads urls[4].
                            if (downloadState == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPointView.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, "downloading").apply();
                                showDownloadDialog(holder, position - 1, sceneId);
                                // Sends stop_sleep_timer while the dialog is up; the dialog's
                                // dismiss listener sends start_sleep_timer to undo it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                // Starting a download of a scene above 12 marks its red dot as
                                // cleared, so it no longer appears on later binds.
                                if (sceneId > 12) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_red_point_" + sceneId, "clear").apply();
                                }
                            }
                        } else {
                            try {
                                ToastUtil.makeText(context, "No network", ToastUtil.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the list for the current region by reference, so later changes to the chosen list are
     * seen here, then redraws the cells.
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
     * Inflates one cell and caches its child views on the holder, since the holder's constructor
     * leaves these fields unset.
     */
    public EffectViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view);

        viewHolder.thumbView = (ImageView) view.findViewById(R.id.effect_thumb_image);
        viewHolder.rootLayout = (FrameLayout) view.findViewById(R.id.effect_root);
        viewHolder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        viewHolder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        viewHolder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        viewHolder.progressText = (TextView) view.findViewById(R.id.download_progress);
        viewHolder.redPointView = view.findViewById(R.id.red_point);
        viewHolder.primeIcon = (ImageView) view.findViewById(R.id.prime_video);

        return viewHolder;
    }

    /**
     * Clears the highlight without telling the listener, so the applied effect itself is not
     * changed here.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Sets the highlight without notifying the listener; the value is an adapter position, where 0
     * is the "no effect" cell.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Cancels pending downloads and clears state for scenes whose key is missing or reads
     * "downloading"; keys with any other value, such as "downloaded", are left alone. Scene N's
     * request is tagged N - 1, matching the tag set in showDownloadDialog, so loop index i cancels
     * scene i + 1.
     */
    public void clearDownloads() {
        for (int i = 0; i < ResourceUpdater.scenesSize; i++) {
            final int position = i + 1;
            String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + position, null);
            if (downloadState == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            } else if (downloadState != null && downloadState.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
                OkGo.getInstance().cancelTag(Integer.valueOf(i));
            }
        }
        // Closing the dialog also fires its dismiss listener, which cancels that dialog's request
        // and resets its cell once more.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh dialog offering a rewarded video or the prime screen for one scene. Its views
     * go into fields so showLoading and hideLoading can swap the video button for a spinner later.
     */
    private void showPrimeVideoDialog(Context context, final int sceneId) {
        View dialogView = View.inflate(context, R.layout.dialog_primevideo, null);
        closeView = (ImageView) dialogView.findViewById(R.id.close);
        logoView = (ImageView) dialogView.findViewById(R.id.logo);
        watchVideoLayout = (LinearLayout) dialogView.findViewById(R.id.watch_video);
        primeLayout = (LinearLayout) dialogView.findViewById(R.id.prime);
        loadingLayout = (LinearLayout) dialogView.findViewById(R.id.loading_layout);
        loadingView = (RotateLoading) dialogView.findViewById(R.id.loading);

        primeDialog = new Dialog(context);
        primeDialog.setContentView(dialogView);
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The framework title divider is looked up by name and may not exist in the current theme,
        // hence the null check before blanking it.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = primeDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(0);
        }

        if (ResourceUpdater.chinaRegion) {
            // Shows the scene's thumbnail as the dialog logo, from the same URL pattern the cell
            // uses.
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + sceneId + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2f)
                    .into(logoView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + sceneId + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2f)
                    .into(logoView);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primeDialog.dismiss();
                // CameraApplication.primeDialogShowing is cleared on close and on any dismiss, so
                // other code can open the dialog again.
                CameraApplication.primeDialogShowing = false;
            }
        });

        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the scene as "scenes_N" in a static field of the preview activity, then
                // asks for a rewarded video by local broadcast; the dialog stays open.
                CameraPreviewActivity.rewardSceneName = "scenes_" + sceneId;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_rewarded_video_ad"));
            }
        });

        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the prime screen by broadcast and logs the choice before closing the
                // dialog; the dismiss listener then clears the showing flag.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
                FirebaseAnalytic.onEvent(context, "popup_sticker_click_prime");
                primeDialog.dismiss();
            }
        });

        // Clears the static showing flag however the dialog closes, back key included.
        primeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CameraApplication.primeDialogShowing = false;
            }
        });

        // The window size is set only after show(): a width of 330 dp converted to pixels with
        // wrapped height. Any exception from showing or sizing is caught and ignored.
        try {
            primeDialog.show();
            WindowManager.LayoutParams layoutParams = primeDialog.getWindow().getAttributes();
            layoutParams.width = Math.round(DimenUtil.dp2px(context, 330.0f));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            primeDialog.setCancelable(true);
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the last prime dialog built, if any; calling it before one exists does nothing.
     */
    public void dismissPrimeDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Swaps the video button for the spinner in the last prime dialog. Each view is null-checked,
     * so a call before any dialog exists does nothing; hideLoading reverses it.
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
     * Opens the progress dialog for one scene and downloads it when a URL exists. position is the
     * zero-based URL index and OkGo tag, sceneId the one-based scene and adapter position, so at
     * both call sites they differ by one.
     */
    private void showDownloadDialog(final EffectViewHolder holder, final int position, final int sceneId) {
        // Start time for the download-duration event sent once all bytes have arrived.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View dialogView = View.inflate(context, R.layout.dialog_download, null);
        ImageView adCloseView = (ImageView) dialogView.findViewById(R.id.close_ad);
        ImageView logoImage = (ImageView) dialogView.findViewById(R.id.logo);
        FrameLayout closeLayout = (FrameLayout) dialogView.findViewById(R.id.close);
        final TextView contentView = (TextView) dialogView.findViewById(R.id.content);
        final NumberProgressBar progressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
        LinearLayout adLayout = (LinearLayout) dialogView.findViewById(R.id.ad_layout);
        FrameLayout adFrameLayout = (FrameLayout) dialogView.findViewById(R.id.frame_ad_layout);
        View divider = dialogView.findViewById(R.id.divider);
        final FrameLayout bannerLayout = (FrameLayout) dialogView.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.download_layout);

        builder.setView(dialogView);
        // Kept in a field so clearDownloads and the callbacks below can close it; the back key
        // closes it but touches outside are ignored.
        downloadDialog = builder.create();
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);

        if (ResourceUpdater.chinaRegion) {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + sceneId + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .thumbnail(0.5f)
                    .into(logoImage);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquEnrpSkFAOeuCNBhxKQ9kkeX4GaUxlJTiKF1nkPXh0TktGcSzSu6TSQ==") + sceneId + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .thumbnail(0.5f)
                    .into(logoImage);
        }

        // Without a URL for this index, such as before setUrls, the dialog opens but no request
        // starts, and only the close controls end it.
        if (urls.size() > 0 && urls.size() > position) {
            if (random.nextInt(adInterval) == 0 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                // constant false, so the native ad is never shown here
                if (1 == 0) {
                    if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "have");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "have");

                        nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "banner", null, adLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.redPointView.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();
                                notifyDataSetChanged();
                                if (adShown) {
                                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                                }
                            }
                        });

                        if (nativeAd != null) {
                            adCloseView.setVisibility(View.VISIBLE);
                            adFrameLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            closeLayout.setVisibility(View.GONE);
                            adShown = true;
                            FirebaseAnalytic.onEvent(context, "ad_download_sticker_show");
                            nativeAd.setListener(new EmptyAdListener() {
                                @Override
                                public void onAdClicked(AdBean ad) {
                                    super.onAdClicked(ad);
                                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_click");
                                }
                            });
                        } else {
                            adCloseView.setVisibility(View.GONE);
                            adFrameLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            closeLayout.setVisibility(View.VISIBLE);
                            adShown = false;
                        }
                    } else {
                        adCloseView.setVisibility(View.GONE);
                        adFrameLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        closeLayout.setVisibility(View.VISIBLE);
                        adShown = false;

                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "no");
                        FirebaseAnalytic.onEvent(context, "ad_show_para", "no");
                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");

                        long requestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                        FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time",
                                (System.currentTimeMillis() - requestTime) / 1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - requestTime) / 1000));
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                    }
                } else {
                    adCloseView.setVisibility(View.GONE);
                    adFrameLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                    adShown = false;
                }
            } else {
                // Without an ad, the plain close button replaces the ad close icon, and adShown
                // false makes the dialog close itself when the download ends.
                adCloseView.setVisibility(View.GONE);
                adFrameLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                closeLayout.setVisibility(View.VISIBLE);
                adShown = false;
            }

            // The request is tagged with the URL index so the close handlers, the dismiss listener
            // and clearDownloads can cancel it. The file is saved as scenes_N.zip in an s9camera
            // folder under the public Downloads directory.
            GetRequest request = OkGo
                    .get(UrlCipher.decryptDes(urls.get(position)))
                    .tag(position);
            request.execute(new FileCallback(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "s9camera",
                    "scenes_" + sceneId + ".zip"
            ) {
                @Override
                public void onSuccess(Response<File> response) {
                    // A finished download closes the dialog unless an ad is showing, in which case
                    // the dialog switches to its prime banner and stays open.
                    if (response.isSuccessful()) {
                        if (!adShown) {
                            downloadDialog.dismiss();
                        } else {
                            bannerLayout.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);
                        }

                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();

                        // The zip is handed to EffectLoader under the scene's name and then
                        // deleted. The key is marked "downloaded", and the rebind from
                        // notifyDataSetChanged also re-derives it from the folder.
                        File sourceFile = response.body();
                        EffectLoader.copyFileEffect(context, sourceFile.getAbsolutePath(), "scenes_" + sceneId);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, "downloaded").apply();

                        if (sourceFile != null && sourceFile.exists()) {
                            sourceFile.delete();
                        }

                        // enabledFlag is cleared after a success and set after a failure or a
                        // download over 30 seconds; the "server is busy" toast appears only while
                        // it is set.
                        ResourceUpdater.enabledFlag = false;
                        File stickerFile = new File(stickerDir + File.separator + "scenes_" + sceneId);
                        // A new download is selected and applied at once, with sceneId serving as
                        // the adapter position.
                        selectedPosition = sceneId;
                        EffectRegistry.StickerItem stickerItem = new EffectRegistry.StickerItem(
                                "scenes_" + sceneId, 3, stickerFile.getPath(), "scenes_" + sceneId, "effect"
                        );
                        if (effectListener != null) {
                            effectListener.onEffectChanged(stickerItem);
                        }
                        notifyDataSetChanged();

                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            // constant false, so this prime handling never runs
                            if (1 == 0) {
                                if (position == 0 || position == 3 || position == 4 || position == 10) {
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
                    bannerLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    if (!adShown) {
                        downloadDialog.dismiss();
                    }

                    contentView.setText(context.getResources().getString(R.string.error));
                    OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.redPointView.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();

                    File sourceFile = response.body();
                    if (sourceFile != null && sourceFile.exists()) {
                        sourceFile.delete();
                    }

                    // Picks the CN or US timeout event by region and by whether the URL contains a
                    // fixed marker string, sending ResourceUpdater.pendingUrl as the value.
                    if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                    } else {
                        FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                    }

                    // Swaps in ResourceUpdater's current list for the region, so a retry uses
                    // whatever URLs it holds at that moment.
                    if (ResourceUpdater.chinaRegion) {
                        urls = ResourceUpdater.scenesCnUrls;
                    } else {
                        urls = ResourceUpdater.scenesUsUrls;
                    }
                    ResourceUpdater.enabledFlag = true;
                    notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Percent done, rounded: 512 KB of 2048 KB gives 0.25 * 100 = 25.
                    int progressValue = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f);
                    progressBar.setProgress(progressValue);
                    // Runs once all bytes have arrived. Duration is in whole seconds, and anything
                    // over 30 is reported as "31": 45 seconds logs "31", fires the timeout event,
                    // swaps the URL list and shows the "server is busy" toast if enabledFlag is
                    // set.
                    if (progress.currentSize == progress.totalSize) {
                        contentView.setText(context.getResources().getString(R.string.downloaded));
                        long downloadTime = (System.currentTimeMillis() - startTime) / 1000;
                        if (downloadTime <= 30) {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", String.valueOf(downloadTime));
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");
                            if (ResourceUpdater.enabledFlag) {
                                try {
                                    ToastUtil.makeText(context, "The server is busy, please try later", ToastUtil.LENGTH_SHORT).show();
                                } catch (Exception ignored) {
                                }
                            }

                            if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                            } else {
                                FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                            }

                            if (ResourceUpdater.chinaRegion) {
                                urls = ResourceUpdater.scenesCnUrls;
                            } else {
                                urls = ResourceUpdater.scenesUsUrls;
                            }
                            ResourceUpdater.enabledFlag = true;
                        }
                    }
                }
            });
        }

        // The ad close icon and the plain close button do the same work: close the dialog, cancel
        // the request and reset the cell and key so the scene can be downloaded again.
        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPointView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPointView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // Shown after a download finished with an ad present; tapping it closes the dialog and
        // asks for the prime screen.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // Runs on every dismissal, including after a success. It cancels the request tag, clears
        // the spinner and resets the key to null, and bindSticker later restores "downloaded" if
        // the scene folder exists. It also restarts the sleep timer and, when a native ad was
        // loaded, destroys it and preloads a new banner.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bannerLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPointView.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + sceneId, null).apply();
                notifyDataSetChanged();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                if (nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }
            }
        });

        // The window attributes are changed only after show(), and any exception from showing or
        // sizing is caught and ignored.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
            layoutParams.width = Math.round(DimenUtil.dp2px(context, 326.0f));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The dialog is centred. Width is 326 dp converted to pixels, and the height wraps its
            // content.
            layoutParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops notifications.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        effectListener = listener;
    }

    /**
     * Receives the scene to apply, or null when the "no effect" cell is chosen.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(EffectRegistry.StickerItem stickerItem);
    }

    /**
     * Plain holder whose view fields are filled in by buildViewHolder.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView progressText;
        public View redPointView;
        public ImageView primeIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }
}
