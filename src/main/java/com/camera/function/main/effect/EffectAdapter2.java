/*
 * Adapter for a RecyclerView grid of online effects that can be downloaded, selected and passed on
 * to a listener. setData picks the URL and thumbnail lists for the current region and derives each
 * effect's name from its decrypted URL. updateItem uses the three parallel lists, indexed by
 * adapter position, to draw each row, and rebuilds the per-effect download state in default
 * SharedPreferences from whether the effect's folder exists. Tapping a downloaded effect selects
 * it. Tapping one not yet downloaded opens a dialog that runs an OkGo file download tagged with
 * the position, hands the zip to EffectLoader, then selects the effect, while the dialog's dismiss
 * listener cancels the tagged request and resets the row.
 */
package com.camera.function.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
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
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ResourceUpdater;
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

public class EffectAdapter2 extends RecyclerView.Adapter<EffectAdapter2.EffectViewHolder>{
    /**
     * Adapter position of the highlighted row, or -1 for none; compared against each bound
     * position in updateItem and set by taps, by a finished download and by
     * setSelected/resetSelection.
     */
    public int selectedPosition = -1;
    private Context context;
    /**
     * Root folder for extracted effects; an effect counts as downloaded when a subfolder named
     * after it exists here.
     */
    private File effectDir;
    /**
     * Only the most recently built dialogs are kept, so cancelDownloads and dismissPrimeDialog act
     * on the last one shown.
     */
    private Dialog downloadDialog, primeDialog;
    private OnEffectChangeListener effectChangeListener;
    /**
     * Views of the latest prime dialog; they stay null until showPrimeDialog first runs, which is
     * why showLoading and hideLoading check each one.
     */
    private ImageView closeButton, logoImage;
    private LinearLayout watchVideoLayout, primeLayout, loadingLayout;
    private RotateLoading loadingView;
    /**
     * Bound for random.nextInt in showDownloadDialog; nextInt needs a positive bound, so a stored
     * value of 0 or less throws there.
     */
    private int showInterval;
    /**
     * Set on every showDownloadDialog call; onSuccess and onError read it to decide between
     * dismissing the dialog and swapping its content for the banner.
     */
    private boolean adShown = false;
    /**
     * Ad returned by the ad manager for the download dialog; the dismiss listener destroys it when
     * it is non-null.
     */
    private AdBean nativeAd;
    private Random random = new Random();

    public EffectAdapter2(Context context) {
        this.context = context;
        this.effectDir = new File(EffectPaths.getOnlineEffectDir());
        // The preference is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException; the default "1" makes nextInt(1) return 0 every time.
        showInterval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("fb_show_interval_times", "1"));
    }

    @Override
    public int getItemCount() {
        // The row count comes from the shared ResourceUpdater.newSize, not from the lists, so rows
        // can exist before setData has filled them; binding then falls back to placeholders.
        return ResourceUpdater.newSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemHolder, which caches the row's child views in the holder.
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder vh, int position) {
        // All binding work, including the click listener, happens in updateItem.
        updateItem(vh, position);
    }

    /**
     * Parallel lists indexed by adapter position: encrypted download URLs, thumbnail URLs and
     * effect names derived from the URLs; names doubles as the SharedPreferences key for each
     * effect's state.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> thumbnailUrls = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    /**
     * Binds one row: thumbnail, selection highlight, download state and red point, then installs a
     * click listener that captures this position. Each part is skipped when its list does not yet
     * hold exactly newSize entries.
     */
    public void updateItem(EffectViewHolder viewHolder, int position) {
        // Falls back to the preview activity when the adapter has no context.
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }

        // Red-point keys are 1-based: position 0 reads "new_red_point_1".
        int showPos = position + 1;

        // Thumbnails load only once the list is complete; otherwise position could fall outside
        // the list, so the placeholder is shown instead.
        if (thumbnailUrls.size() == ResourceUpdater.newSize) {
            Glide.with(context)
                    .load(thumbnailUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2f)
                    .into(viewHolder.thumbImage);

            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                // prime-only stickers are switched off, so this branch never runs
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                    if (position == 11 || position == 12 || position == 16 || position == 18 || position == 19 || position == 20 || position == 30 || position == 34) {
                        viewHolder.primeVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.primeVideoIcon.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.primeVideoIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.primeVideoIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.thumbImage.setImageResource(R.drawable.ic_smile);
        }

        // Recycled rows must have their background reset as well, or an old highlight would stay
        // on a reused view.
        if (position == selectedPosition) {
            viewHolder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            viewHolder.imagePanel.setBackgroundResource(0);
        }

        // State is rebuilt from disk on every bind: an existing folder writes "downloaded" and a
        // missing one removes the key (putString with null removes it). apply() updates the
        // in-memory map at once, so the read below sees the value just written.
        if (names.size() == ResourceUpdater.newSize) {
            String effectName = names.get(position);
            File esutDir = new File(effectDir + File.separator + effectName);
            if (esutDir.exists() && esutDir.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
            }
            String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
            if (downloadState != null) {
                if (downloadState.equals("downloaded")) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.redPoint.setVisibility(View.GONE);
                } else if (downloadState.equals("downloading")) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.start();
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.redPoint.setVisibility(View.GONE);
                }
            } else {
                // No stored state: show the download icon and, for the first newRedPointCount
                // rows, the red point unless its key says "clear". With newRedPointCount 3,
                // positions 0 to 2 check keys new_red_point_1 to new_red_point_3, and later rows
                // leave the red point as it is.
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                if (ResourceUpdater.newRedPointCount != 0) {
                    if (position < ResourceUpdater.newRedPointCount) {
                        String redPointState = PreferenceManager.getDefaultSharedPreferences(context).getString("new_red_point_" + showPos, "");
                        if (redPointState.equals("clear")) {
                            viewHolder.redPoint.setVisibility(View.GONE);
                        } else {
                            viewHolder.redPoint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // A new listener is installed on each bind; it reads names and preferences when tapped,
        // not when bound.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (names.size() == ResourceUpdater.newSize) {
                    String effectName = names.get(position);
                    String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString(effectName, null);
                    File esutDir = new File(effectDir + File.separator + effectName);
                    // Selection needs both the stored "downloaded" state and the folder on disk.
                    // If the preference says downloaded but the folder is gone, the selection is
                    // cleared and the state removed, so the next tap starts a download.
                    if (downloadState != null && downloadState.equals("downloaded")) {
                        if (esutDir.exists() && esutDir.isDirectory()) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                // prime-only stickers are switched off, so this branch never runs
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                                    if (position == 11 || position == 12 || position == 16 || position == 18 || position == 19 || position == 20 || position == 30 || position == 34) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                    }
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                            }
                            // Selecting builds a StickerItem that points at the extracted folder
                            // and hands it to the listener. notifyDataSetChanged then redraws
                            // every row, so the old highlight is removed too.
                            selectedPosition = position;
                            StickerItem localPath = new StickerItem(effectName, 3, esutDir.getPath(), effectName, "effect");
                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectSelected(localPath);
                            }
                            notifyDataSetChanged();
                        } else {
                            resetSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                        }
                    } else {
                        // A download is only started with a network connection; otherwise a short
                        // toast is shown.
                        if (ResourceUpdater.isNetworkAvailable(context)) {
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                                // prime-only stickers are switched off, so this branch never runs
                                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                                    if (position == 11 || position == 12 || position == 16 || position == 18 || position == 19 || position == 20 || position == 30 || position == 34) {
                                        if (downloadState == null) {
                                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                                            viewHolder.progressBar.start();
                                            viewHolder.downloadIcon.setVisibility(View.GONE);
                                            viewHolder.redPoint.setVisibility(View.GONE);
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloading").apply();

                                            showDownloadDialog(viewHolder, position, effectName);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                            if (ResourceUpdater.newRedPointCount != 0) {
                                                if (position < ResourceUpdater.newRedPointCount) {
                                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_red_point_" + showPos, "clear").apply();
                                                }
                                            }
                                        }
                                        FirebaseAnalytic.onEvent(context, "prime_sticker_click");
                                        return;
                                    }
                                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_new_" + position, false)) {
                                        if (position != 0) {
                                            if (AdManager.getInstance(context.getApplicationContext()).hasAd("jl_video")) {
                                                showPrimeDialog(context, position);
                                            } else {
                                                showPrimeDialog(context, position);
                                                AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "jl_video");
                                                long start = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_sticker_video_time", System.currentTimeMillis());
                                                FirebaseAnalytic.onEvent(context, "ad_sticker_video_showfail_request_time", (System.currentTimeMillis() - start)/1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - start)/1000));
                                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_sticker_video_time", System.currentTimeMillis()).apply();
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                            // A download starts only when no state is stored, so a second tap on
                            // an effect marked "downloading" does nothing. The state is written
                            // before the dialog opens so that a rebind in between does not show
                            // the download icon again.
                            if (downloadState == null) {
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.start();
                                viewHolder.downloadIcon.setVisibility(View.GONE);
                                viewHolder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloading").apply();

                                showDownloadDialog(viewHolder, position, effectName);
                                // Pauses the sleep timer while the download dialog is open; the
                                // dialog's dismiss listener sends "start_sleep_timer" to resume
                                // it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                                if (ResourceUpdater.newRedPointCount != 0) {
                                    if (position < ResourceUpdater.newRedPointCount) {
                                        // Starting a download clears the red point for good by
                                        // storing "clear" under the 1-based key.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("new_red_point_" + showPos, "clear").apply();
                                    }
                                }
                            }
                        } else {
                            try {
                                // Any exception from showing the toast is ignored, so the tap has
                                // no other effect.
                                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {}
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the lists only when they do not already all hold newSize entries; once all three
     * match, later calls are ignored. The lists passed in are kept by reference rather than
     * copied.
     */
    public void setData(ArrayList<String> cnUrls, ArrayList<String> usUrls, ArrayList<String> cnThUrls, ArrayList<String> elseUrls) {
        if (urls.size() == ResourceUpdater.newSize && thumbnailUrls.size() == ResourceUpdater.newSize && names.size() == ResourceUpdater.newSize) {
        } else {
            // names is rebuilt below, while urls and thumbnailUrls are swapped for the region's
            // lists.
            names.clear();
            if (ResourceUpdater.chinaRegion) {
                urls = cnUrls;
                thumbnailUrls = cnThUrls;
            } else {
                urls = usUrls;
                thumbnailUrls = elseUrls;
            }
            // Names are derived only when the chosen URL list has exactly newSize entries;
            // otherwise names stays empty and rows show no download state.
            if (urls.size() == ResourceUpdater.newSize) {
                for (int i = 0 ; i < urls.size() ; i++) {
                    String name = UrlCipher.decryptDes(urls.get(i)).toString().trim();
                    name = name.substring(name.lastIndexOf(File.separator)+1, name.lastIndexOf("."));
                    names.add(name);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates one row and looks up its child views once, so binding does not repeat findViewById.
     */
    public EffectViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideoIcon = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Clears the highlight and redraws every row.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Highlights the given position without checking it against the item count.
     */
    public void setSelected(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Stops every effect whose state is absent or "downloading": it removes the state and cancels
     * the OkGo request tagged with that index. Downloads were tagged with the boxed position, so
     * Integer.valueOf(i) matches them. Effects marked "downloaded" are left alone. Runs only when
     * names is complete.
     */
    public void cancelDownloads() {
        int count = ResourceUpdater.newSize;
        if (names.size() == count) {
            for (int i = 0; i < count; i++) {
                String name = names.get(i);
                String downloadState = PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);
                if (downloadState == null) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, null).apply();
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                } else if (downloadState != null && downloadState.equals("downloading")) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, null).apply();
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                }
            }
        }
        // Dismissing also fires the dialog's own dismiss listener, which resets its row and
        // restarts the sleep timer.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Dismisses the most recently built prime dialog, if one was built.
     */
    public void dismissPrimeDialog() {
        if (primeDialog != null) {
            primeDialog.dismiss();
        }
    }

    /**
     * Swaps the watch-video button for the spinner in the latest prime dialog; views not yet
     * created are skipped.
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
     * Reverses showLoading: the watch-video button returns and the spinner stops.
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
     * Builds a new prime dialog on every call and stores its views in the fields that showLoading,
     * hideLoading and dismissPrimeDialog use. It loads thumbnailUrls.get(position) without a size
     * check, so that list must already cover position.
     */
    private void showPrimeDialog(Context context, int position) {
        View primeVideoView = View.inflate(context, R.layout.dialog_primevideo, null);
        closeButton = (ImageView) primeVideoView.findViewById(R.id.close);
        logoImage = (ImageView) primeVideoView.findViewById(R.id.logo);
        watchVideoLayout = (LinearLayout) primeVideoView.findViewById(R.id.watch_video);
        primeLayout = (LinearLayout) primeVideoView.findViewById(R.id.prime);
        loadingLayout = (LinearLayout) primeVideoView.findViewById(R.id.loading_layout);
        loadingView = (RotateLoading) primeVideoView.findViewById(R.id.loading);

        primeDialog = new android.app.Dialog(context);
        primeDialog.setContentView(primeVideoView);
        primeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name and makes it transparent; when no view with
        // that id is found, nothing changes.
        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        android.view.View divider = primeDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        Glide.with(context)
                .load(thumbnailUrls.get(position))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerCrop()
                .crossFade()
                .placeholder(com.galaxys.camera4k.R.drawable.ic_smile)
                .error(com.galaxys.camera4k.R.drawable.ic_smile)
                .thumbnail(0.2f)
                .into(logoImage);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primeDialog.dismiss();
                // Clears the application-wide flag as well; the dismiss listener below does the
                // same for any other way the dialog closes.
                CameraApplication.primeDialogShowing = false;
            }
        });

        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which item the reward is for before broadcasting; another component
                // receives "show_rewarded_video_ad" and shows the ad.
                CameraPreviewActivity.rewardedItemKey = "new_" + position;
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
        // The window size can only be applied after show() has created the window: 330 dp wide,
        // content height, vertically centred. Any exception from showing or sizing is ignored.
        try{
            primeDialog.show();
            WindowManager.LayoutParams params = primeDialog.getWindow().getAttributes();
            params.width = java.lang.Math.round(DimenUtil.dpToPx(context, 330));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            primeDialog.setCancelable(true);
            primeDialog.setCanceledOnTouchOutside(false);
            primeDialog.getWindow().setAttributes(params);
        }catch(Exception e){}
    }

    /**
     * Builds and shows the download dialog for one position and, if urls covers that position,
     * starts the download. Every way the dialog can close ends in the dismiss listener, which
     * cancels the request and resets the row.
     */
    private void showDownloadDialog(EffectViewHolder viewHolder, int position, String effectName) {
        // Start time for the duration bucket logged when the progress reaches the total.
        final long startTime = System.currentTimeMillis();

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View downloadView = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAd = (ImageView)downloadView.findViewById(R.id.close_ad);
        final ImageView cover = (ImageView)downloadView.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout)downloadView.findViewById(R.id.close);
        final TextView contentDown = (TextView)downloadView.findViewById(R.id.content);
        final NumberProgressBar downloadNumberBar = (NumberProgressBar)downloadView.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout)downloadView.findViewById(R.id.ad_layout);
        final FrameLayout frameAd = (FrameLayout)downloadView.findViewById(R.id.frame_ad_layout);
        final android.view.View line = downloadView.findViewById(R.id.divider);
        final FrameLayout bannerLayout = (FrameLayout)downloadView.findViewById(R.id.prime_banner);
        final RelativeLayout contentLayout = (RelativeLayout)downloadView.findViewById(R.id.download_layout);

        builder.setView(downloadView);
        downloadDialog = builder.create();

        // The back key closes the dialog, but a touch outside does not.
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);

        // The cover uses the same thumbnail rules as the grid row: it is loaded only when the
        // thumbnail list is complete.
        if (thumbnailUrls.size() == ResourceUpdater.newSize) {
            Glide.with(context)
                    .load(thumbnailUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_smile)
                    .error(R.drawable.ic_smile)
                    .thumbnail(0.2f)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.ic_smile);
        }

        // Without a URL for this position, no request is made and the dialog shows only its plain
        // close button.
        if (urls.size() > 0 && urls.size() > position) {
            // the ad branch is switched off, so the plain layout is always shown
            if (random.nextInt(showInterval) == 0 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "have");
                    FirebaseAnalytic.onEvent(context, "ad_show_para", "have");

                    nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "banner", null, adLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadDialog.dismiss();
                            OkGo.getInstance().cancelTag(Integer.valueOf(position));
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.progressBar.stop();
                            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            viewHolder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                            notifyDataSetChanged();
                            if (adShown) {
                                FirebaseAnalytic.onEvent(context, "close_native_ad");
                            }
                        }
                    });

                    if (nativeAd != null) {
                        closeAd.setVisibility(View.VISIBLE);
                        frameAd.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        close.setVisibility(View.GONE);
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
                        closeAd.setVisibility(View.GONE);
                        frameAd.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        close.setVisibility(View.VISIBLE);
                        adShown = false;
                    }
                } else {
                    closeAd.setVisibility(View.GONE);
                    frameAd.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    adShown = false;

                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "no");
                    FirebaseAnalytic.onEvent(context, "ad_show_para", "no");

                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    long start = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", (System.currentTimeMillis() - start)/1000 > 30 ? "31" : String.valueOf((System.currentTimeMillis() - start)/1000));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
                }
            } else {
                closeAd.setVisibility(View.GONE);
                frameAd.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                adShown = false;
            }

            // The request URL is decrypted here, and the request is tagged with the boxed
            // position; each cancelTag(Integer.valueOf(position)) in this class matches that tag.
            GetRequest getRequest = OkGo
                    .get(UrlCipher.decryptDes(urls.get(position)))
                    .tag(position);

            final FrameLayout banner = bannerLayout;
            // The zip is saved as "<effect name>.zip" in an "s9camera" folder under the public
            // Downloads directory.
            getRequest.execute(new com.lzy.okgo.callback.FileCallback(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                            getAbsolutePath() + File.separator + "s9camera", effectName + ".zip") {

                @Override
                public void onSuccess(Response<File> result) {
                    // Only a successful response is processed; any other result leaves the row and
                    // state as they are.
                    if (result.isSuccessful()) {
                        // Without an ad the dialog closes at once. With an ad it stays open and
                        // swaps its content for the banner.
                        if (!adShown) {
                            downloadDialog.dismiss();
                        } else {
                            banner.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.stop();
                        viewHolder.downloadIcon.setVisibility(View.GONE);

                        // The downloaded zip is passed to EffectLoader.copyFileEffect before the
                        // state is set to "downloaded", and the zip is deleted afterwards.
                        EffectLoader.copyFileEffect(context, result.body().getAbsolutePath(), effectName);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, "downloaded").apply();
                        File zip = result.body();
                        if (zip != null && zip.exists()) {
                            zip.delete();
                        }
                        // Cleared after a successful download and set again after an error or a
                        // download slower than 30 seconds; it decides whether the "server busy"
                        // toast is shown.
                        ResourceUpdater.enabledFlag = false;

                        File esutDir = new File(effectDir + File.separator + effectName);
                        // After a download the effect is selected just as a tap on a downloaded
                        // effect would select it.
                        selectedPosition = position;
                        StickerItem localPath = new StickerItem(effectName, 3, esutDir.getPath(), effectName, "effect");
                        if (effectChangeListener != null) {
                            effectChangeListener.onEffectSelected(localPath);
                        }
                        // The dismiss listener also clears the state when the dialog closes, but
                        // the next bind writes "downloaded" again because the effect folder now
                        // exists.
                        EffectAdapter2.this.notifyDataSetChanged();

                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)) {
                            // prime-only stickers are switched off, so this branch never runs
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false) && false) {
                                if (position == 11 || position == 12 || position == 16 || position == 18 || position == 19 || position == 20 || position == 30 || position == 34) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_takephoto_btn_state"));
                            }
                        }
                    }
                }

                // On failure the dialog's content comes back, the dialog is closed when no ad is
                // shown, and the status text reads the error string.
                @Override
                public void onError(Response<File> result) {
                    super.onError(result);
                    banner.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (!adShown) {
                        downloadDialog.dismiss();
                    }
                    contentDown.setText(context.getResources().getString(R.string.error));
                    // Cancels any request still tagged with this position, then resets the row to
                    // its download icon and removes the stored state.
                    OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressBar.stop();
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();

                    // Deletes any partial zip the callback left behind.
                    File zip = result.body();
                    if (zip != null && zip.exists()) {
                        zip.delete();
                    }

                    // The region and a fixed marker in the encrypted URL decide which timeout
                    // event is logged; both events carry ResourceUpdater.pendingUrl.
                    if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                    } else {
                        FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                    }

                    // Reloads urls from ResourceUpdater's current lists, so the next download uses
                    // those URLs; names and thumbnails are not rebuilt here.
                    if (ResourceUpdater.chinaRegion) {
                        urls = ResourceUpdater.newCnUrls;
                    } else {
                        urls = ResourceUpdater.newUsUrls;
                    }
                    ResourceUpdater.enabledFlag = true;
                    EffectAdapter2.this.notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Float division gives the percentage: 512 of 2048 bytes makes round(0.25 *
                    // 100) = 25. A total of 0 gives NaN, which Math.round turns into 0 rather than
                    // throwing.
                    int percent = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                    downloadNumberBar.setProgress(percent);

                    // Runs when the received size equals the total, which marks the transfer as
                    // complete.
                    if (progress.currentSize == progress.totalSize) {
                        contentDown.setText(context.getResources().getString(R.string.downloaded));
                        // Whole seconds since the dialog opened. Up to 30 seconds is logged as the
                        // exact count, and anything longer is logged as "31": 12 seconds logs
                        // "12", 45 seconds logs "31".
                        long spentTime = (System.currentTimeMillis() - startTime)/1000;
                        if (spentTime <= 30) {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", String.valueOf(spentTime));
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");
                            // The toast appears only while enabledFlag is set; the flag is set
                            // just below, so a later slow download shows it even when this one did
                            // not.
                            if (ResourceUpdater.enabledFlag) {
                                try {
                                    ToastUtil.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {}
                            }

                            if (ResourceUpdater.chinaRegion && urls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                            } else {
                                FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                            }

                            // Same switch as the error path: urls is reloaded from ResourceUpdater
                            // and enabledFlag is set.
                            if (ResourceUpdater.chinaRegion) {
                                urls = ResourceUpdater.newCnUrls;
                            } else {
                                urls = ResourceUpdater.newUsUrls;
                            }
                            ResourceUpdater.enabledFlag = true;
                        }
                    }
                }
            });
        } else {
            closeAd.setVisibility(View.GONE);
            frameAd.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            adShown = false;
        }

        // The close button beside the ad and the plain close button do the same thing: close the
        // dialog, cancel the request and reset the row. The close_native_ad event is logged only
        // when an ad was shown.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });

        // Tapping the banner shown after a download closes the dialog and asks, by broadcast, for
        // the prime view.
        View.OnClickListener primeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        };

        final FrameLayout primeClick = bannerLayout;
        primeClick.setOnClickListener(primeListener);

        // Runs for every dismissal, including the one in onSuccess. It restores the content
        // layout, cancels the tagged request, resets the row, removes the state, resumes the sleep
        // timer and, if an ad was shown, destroys it and preloads the next banner.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeClick.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.stop();
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(effectName, null).apply();
                notifyDataSetChanged();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));
                if (nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }
            }
        });

        // As with the prime dialog, the size is applied after show(): 326 dp wide, content height,
        // centred. Any exception is ignored.
        try{
            downloadDialog.show();
            WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
            params.width = java.lang.Math.round(DimenUtil.dpToPx(context, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(params);
        }catch(Exception e){}
    }

    /**
     * Holds the row views looked up once in createItemHolder.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public android.view.View redPoint;
        public ImageView primeVideoIcon;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the StickerItem for a selected effect, whether it was chosen by a tap or selected
     * after a finished download.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(StickerItem stickerItem);
    }

    /**
     * Only one listener is kept. It may be null, because each call site checks it before use.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }
}
