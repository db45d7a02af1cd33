/*
 * Drives a horizontal strip of sticker category tabs: it draws each tab's icon and badges, and on
 * a tap it either selects the tab or starts downloading that tab's sticker pack. Tabs 0 to 8 are
 * built in, and selecting one reports a null path to the registered listener; tab 2 also needs a
 * purchase flag, and without it a preview dialog opens instead. Tabs 9 and 10 are downloadable
 * packs whose state lives in default SharedPreferences under "emojis" and "other" as null,
 * "downloading" or "downloaded", and every bind re-syncs that value with whether the unpacked
 * folder exists. A download runs through showDownloadDialog, which fetches a zip with OkGo tagged
 * by the tab position, shows progress, unpacks the zip into the sticker directory and then
 * broadcasts the new folder path. selectedIndex, currentSourceKeys, nativeAdShown and the single
 * downloadDialog field are shared by all of these paths.
 */
package com.camera.function.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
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

import com.base.common.util.RateCounter;
import com.base.common.UI.RateStar.RateStarDialog;
import com.base.common.util.UrlBuilder;
import com.base.common.toast.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.effect.resource.EffectPaths;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.ResourceUpdater;
import com.camera.function.main.util.FirebaseAnalytic;
import com.galaxys.camera4k.R;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.EmptyAdListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StickerTabAdapter extends RecyclerView.Adapter {

    private Context context;
    private Dialog downloadDialog;
    /**
     * Position drawn with the selected icon; -1 matches no tab, which is how a missing pack folder
     * clears the highlight.
     */
    public int selectedIndex = 0;
    private File stickerDir;
    /**
     * Set to true only by a tap on tab 9, whether or not that tap starts a download, and set back
     * to false by taps on every other tab.
     */
    public boolean emojiTabClicked = false;
    /**
     * Recorded for each download dialog; when true, success and error keep the dialog open instead
     * of dismissing it, and the cancel paths log an ad-close event.
     */
    private boolean nativeAdShown = false;
    /**
     * Ad shown in the most recent download dialog, destroyed by that dialog's dismiss listener; it
     * stays null until an ad has actually been shown.
     */
    private AdBean nativeAd;
    /**
     * Upper bound for random.nextInt when deciding whether to try an ad; 1 means every dialog
     * tries one.
     */
    private int showIntervalTimes;
    private Random random = new Random();
    /**
     * Item count of the preview grid in showPrimeDialog; it is set before that grid's adapter is
     * attached.
     */
    private int primeCount;
    private OnItemClickListener listener;
    /**
     * Indexed by adapter position, and its length is the item count, so adding a tab means adding
     * an entry here and in tabIconsSelected at the same index.
     */
    public int[] tabIcons = {R.drawable.ic_camera_tab_my,
            R.drawable.ic_camera_tab_effect,
            R.drawable.ic_camera_tab_prime,
            R.drawable.ic_camera_tab_new,
            R.drawable.ic_camera_tab_summer,
            R.drawable.ic_tab_glasses_effect,
            R.drawable.ic_tab_scenes_effect,
            R.drawable.ic_tab_frame_effect,
            R.drawable.ic_camera_tab_seal,
            R.drawable.ic_camera_tab_emojis,
            R.drawable.ic_camera_tab_other};
    /**
     * Parallel to tabIcons; both arrays must keep the same length and order.
     */
    public int[] tabIconsSelected = {R.drawable.ic_camera_tab_my_select,
            R.drawable.ic_camera_tab_effect_select,
            R.drawable.ic_camera_tab_prime_select,
            R.drawable.ic_camera_tab_new_select,
            R.drawable.ic_camera_tab_summer_select,
            R.drawable.ic_tab_glasses_effect_select,
            R.drawable.ic_tab_scenes_effect_select,
            R.drawable.ic_tab_frame_effect_select,
            R.drawable.ic_camera_tab_seal_select,
            R.drawable.ic_camera_tab_emojis_select,
            R.drawable.ic_camera_tab_other_select};
    /**
     * Indexed by tab position and passed to UrlBuilder.build; only entries 9 and 10 are ever used,
     * because showDownloadDialog is reached only from those two tabs.
     */
    public String[] cnSourceKeys = new String[]{
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "emojis.zip",
            "other.zip"};
    public String[] usSourceKeys = new String[]{
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "null",
            "emojis.zip",
            "other.zip"};
    /**
     * Points at one of the two key arrays; it starts from the region and is swapped by a failed or
     * slow download, so the next attempt builds its URL from the other array.
     */
    public String[] currentSourceKeys;

    public interface OnItemClickListener {

        /**
         * path is null for built-in tabs and is the absolute folder of the unpacked pack for tabs
         * 9 and 10.
         */
        public  void onItemClick(View view, int position, String path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createStickerTabHolder(viewGroup,position);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder vh, int position) {
        // The cast holds because every holder comes from createStickerTabHolder.
        bindStickerTab((StickerTabHolder)vh,position);
    }

    public StickerTabAdapter(Context ctx) {
        this.context = ctx;

        stickerDir = new File(EffectPaths.getStickerDir());
        // Region picks which key array the first download uses; later errors can replace it.
        if(ResourceUpdater.chinaRegion) {
            currentSourceKeys = cnSourceKeys;
        } else {
            currentSourceKeys = usSourceKeys;
        }

        // The preference is stored as a string and parsed here, so a value that is not a number
        // throws NumberFormatException while the adapter is built, and "0" would make
        // random.nextInt throw in showDownloadDialog.
        showIntervalTimes = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ctx).getString("fb_show_interval_times", "1"));
    }

    public StickerTabHolder createStickerTabHolder(ViewGroup viewgroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item_layout, viewgroup, false);
        return new StickerTabHolder(view);
    }

    /**
     * Resets every visual part of a recycled holder (icon, red point, spinner, download arrow) and
     * sets a new click listener that captures this position, so every branch has to set all the
     * views it controls.
     */
    public void bindStickerTab(final StickerTabHolder holder, final int position) {

        // Any exception from the icon lookup is swallowed, so a bad index leaves the old icon
        // instead of stopping the bind.
        try {
            if (position == selectedIndex) {
                holder.stickerIcon.setImageResource(tabIconsSelected[selectedIndex]);
            } else {
                holder.stickerIcon.setImageResource(tabIcons[position]);
            }

        } catch (Exception ex) {
        }

        // Only tab 4 carries a red dot, shown until clear_summer_red_point is written by the first
        // tap on tab 4.
        if(position == 4) {
            boolean clearRedPoint = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clear_summer_red_point",false);
            if(clearRedPoint) {
                holder.redPoint.setVisibility(View.GONE);
            } else {
                holder.redPoint.setVisibility(View.VISIBLE);
            }
        } else {
            holder.redPoint.setVisibility(View.GONE);
        }

        //download state of the online tabs
        if(position <= 8) {
            // Built-in tabs never show a spinner or a download arrow; this reset is needed because
            // a holder may last have shown tab 9 or 10.
            holder.loadingView.setVisibility(View.INVISIBLE);
            holder.loadingView.stop();
            holder.downloadIcon.setVisibility(View.GONE);

        } else if(position == 9) {

                // The folder on disk overrides the stored state: if it exists the key is written
                // as "downloaded", otherwise the key is cleared to null.
                File itemDir = new File(EffectPaths.getStickerDir() + File.separator + "emojis");
                if(itemDir.exists() && itemDir.isDirectory()) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis","downloaded").apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).apply();
                }

            // Maps the stored state onto the indicators: "downloading" spins the loader,
            // "downloaded" hides both, and anything else shows the download arrow.
            String key = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis",null);
            if(key != null && key.equals("downloading")) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if(key != null && key.equals("downloaded")) {
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else if(position == 10) {

            // Same folder-to-state sync as tab 9, using the "other" key and folder.
            File itemDir = new File(EffectPaths.getStickerDir() + File.separator + "other");
            if(itemDir.exists() && itemDir.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other","downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other",null).apply();
            }

            // Same three-way mapping of state to indicators as tab 9.
            String key = PreferenceManager.getDefaultSharedPreferences(context).getString("other",null);
            if(key != null && key.equals("downloading")) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if(key != null && key.equals("downloaded")) {
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are set again on every bind, so the captured position always matches what the
        // holder currently shows.
        if(position <= 8) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab 2 is selectable only once the purchase flag is true; otherwise the tap
                    // opens the preview dialog and selectedIndex stays unchanged.
                    if (position == 2) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_mix_camera_sticker_buy_key_1", false)) {
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onItemClick(holder.itemView, position, null);
                            }

                            emojiTabClicked = false;

                            FirebaseAnalytic.onEvent(context, "main_click_stickertab_para", String.valueOf(position));
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();
                            // The rate prompt is counted only for users with neither the
                            // ad-removal flag nor the monthly flag, and only while the rate-dialog
                            // preference is still true.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                                    && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                                boolean needToShowRateDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_is_need_to_show_rate_dialog", true);
                                if (needToShowRateDialog) {
                                    // RateCounter.count is a static shared counter: for example,
                                    // the fifth counted tap brings it from 4 to 5, shows the rate
                                    // dialog, resets it to 0 and records that the dialog was shown
                                    // from here.
                                    RateCounter.count++;
                                    if (RateCounter.count == 5) {
                                        RateCounter.count = 0;
                                        RateStarDialog.show(context, false);
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                    }
                                }

                            }
                        } else {
                            showPrimeDialog(context);
                        }
                    } else {
                        // Exceptions from selection or analytics are swallowed so a tap can never
                        // crash the strip.
                        try {


                            if (position == 4) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("clear_summer_red_point", true).apply();
                            }
                            // selectedIndex is set before notifyDataSetChanged so that every tab
                            // rebinds with the right selected or normal icon before the listener
                            // reacts.
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onItemClick(holder.itemView, position, null);
                            }

                            emojiTabClicked = false;

                            FirebaseAnalytic.onEvent(context, "main_click_stickertab_para", String.valueOf(position));
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                }
            });

            } else if(position == 9) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    emojiTabClicked = true;

                    // The stored key is read after bind has already synced it with the folder, so
                    // here it is normally "downloaded" or null.
                    String key = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis",null);
                    File itemDir = new File(EffectPaths.getStickerDir() + File.separator + "emojis");
                    // A pack counts as usable only when the key says "downloaded" and the folder
                    // is still a directory; the listener then gets the folder's absolute path
                    // instead of null.
                    if(key != null && key.equals("downloaded")) {
                        if(itemDir.exists() && itemDir.isDirectory()) {
                            //show camera sticker
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if(listener != null) {
                                listener.onItemClick(holder.itemView,position,itemDir.getAbsolutePath());
                            }

                            FirebaseAnalytic.onEvent(context,"main_click_stickertab_para",String.valueOf(9));
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index",9).apply();

                        } else {
                            // The key says downloaded but the folder is gone: the highlight is
                            // cleared and the key reset, so the next bind shows the download arrow
                            // again.
                            selectedIndex = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).apply();
                            notifyDataSetChanged();
                        }

                    } else {
                        // A download starts only when the key is null; a key still reading
                        // "downloading" makes the tap do nothing, which keeps a second request
                        // from being queued for the same tab.
                        if(ResourceUpdater.isNetworkAvailable(context)) {
                            if(key == null) {
                                holder.loadingView.setVisibility(View.VISIBLE);
                                holder.loadingView.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                // The key is marked "downloading" before the dialog opens, and the
                                // stop_sleep_timer broadcast is paired with the start_sleep_timer
                                // broadcast sent when the dialog is dismissed.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis","downloading").apply();
                                showDownloadDialog(holder, position, "emojis");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                            }
                        } else {

                            try
                            {
                                // Toast creation is wrapped so that a failure to show it is
                                // ignored.
                                ToastUtil.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            } catch (Exception ex)
                            {
                                //ignore
                            }
                        }
                    }
                }
            });
        } else if(position == 10) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unlike tab 9, a tap here clears emojiTabClicked even when it only starts a
                    // download.
                    emojiTabClicked = false;

                    // Mirrors the tab 9 listener with the "other" key and folder, reporting
                    // position 10.
                    String key = PreferenceManager.getDefaultSharedPreferences(context).getString("other",null);
                    File itemDir = new File(EffectPaths.getStickerDir() + File.separator + "other");
                    if(key != null && key.equals("downloaded")) {
                        if(itemDir.exists() && itemDir.isDirectory()) {
                            //show camera sticker
                            selectedIndex = position;
                            notifyDataSetChanged();
                            if(listener != null) {
                                listener.onItemClick(holder.itemView,position,itemDir.getAbsolutePath());
                            }

                            FirebaseAnalytic.onEvent(context,"main_click_stickertab_para",String.valueOf(10));
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index",10).apply();

                        } else {
                            selectedIndex = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other",null).apply();
                            notifyDataSetChanged();
                        }

                    } else {
                        //download
                        if(ResourceUpdater.isNetworkAvailable(context)) {
                            // Same guard as tab 9: only a null key starts a download, with the
                            // same spinner, state write and timer broadcast.
                            if(key == null) {
                                holder.loadingView.setVisibility(View.VISIBLE);
                                holder.loadingView.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other","downloading").apply();
                                showDownloadDialog(holder, position, "other");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_sleep_timer"));
                            }
                        } else {
                            try
                            {
                                ToastUtil.makeText(context,"No network",Toast.LENGTH_SHORT).show();
                            } catch (Exception ex)
                            {
                                //ignore
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * key serves three purposes: the preference key for the pack state, the name of the downloaded
     * zip (key + ".zip") and the name of the folder expected after unpacking. The dialog either
     * shows a native ad or a prime button, and every way of closing it cancels the request through
     * its tag.
     */
    private void showDownloadDialog(final StickerTabHolder holder, final int position, final String key) {
        // Kept so that downloadProgress can report how many whole seconds the download took.
        final long startTime = System.currentTimeMillis();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeIcon = (ImageView) view.findViewById(R.id.close_ad);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout primeLayout = (FrameLayout) view.findViewById(R.id.close);
        final TextView contentTv = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberProgressBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout nativeAdLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View adIcon = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout) view.findViewById(R.id.prime_banner);
        final RelativeLayout signinLayout = (RelativeLayout) view.findViewById(R.id.download_layout);

        builder.setView(view);
        // The field is overwritten on every call, so clearPendingDownloads can dismiss only the
        // most recent dialog.
        downloadDialog = builder.create();
        // Back press can dismiss the dialog, which runs the dismiss listener and cancels the
        // download; touches outside the dialog cannot.
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);

        try {
            // The dialog logo uses the tab's normal icon, and a lookup failure is ignored.
            logo.setImageResource(tabIcons[position]);
        } catch (Exception e) {
            //ignore
        }


        // An ad is tried with a chance of one in showIntervalTimes (for example, a value of 3
        // gives roughly one dialog in three), and only when neither the ad-removal flag nor the
        // monthly flag is set.
        if(random.nextInt(showIntervalTimes) == 0
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
            if(AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                FirebaseAnalytic.onEvent(context,"ad_download_sticker_show_para","have");
                //show native ad
                nativeAd = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context,"download_sticker",null, nativeAdLayout
                        , new View.OnClickListener() {
                    // Close callback handed to the ad view: it dismisses the dialog, cancels the
                    // tagged request and restores the download arrow and the null state, the same
                    // as the other cancel paths.
                    @Override
                    public void onClick(View view) {
                        downloadDialog.dismiss();
                        OkGo.getInstance().cancelTag(Integer.valueOf(position));
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.loadingView.stop();
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,null).apply();
                        notifyDataSetChanged();

                        if(nativeAdShown) {
                            //Close ad
                            FirebaseAnalytic.onEvent(context, "close_native_ad");
                        }
                    }
                });

                // A null result means the ad could not be shown, so the dialog falls back to the
                // same layout used when no ad is tried.
                if(nativeAd != null) {
                    closeIcon.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.VISIBLE);
                    adIcon.setVisibility(View.VISIBLE);
                    primeLayout.setVisibility(View.GONE);
                    // Marking the ad as shown makes success and error keep the dialog open, so the
                    // ad stays visible.
                    nativeAdShown = true;
                    FirebaseAnalytic.onEvent(context,"ad_download_sticker_show");
                    nativeAd.setListener(new EmptyAdListener() {
                        @Override
                        public void onAdClicked(AdBean nativeAd) {
                            super.onAdClicked(nativeAd);
                            //AD Click
                            FirebaseAnalytic.onEvent(context,"ad_download_sticker_click");
                        }
                    });
                } else {
                    closeIcon.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                    adIcon.setVisibility(View.GONE);
                    primeLayout.setVisibility(View.VISIBLE);
                    nativeAdShown = false;
                }

            } else {
                // No banner is loaded: a preload starts, and the seconds since the previous failed
                // request are logged, capped so that anything above 30 is logged as 31.
                closeIcon.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                adIcon.setVisibility(View.GONE);
                primeLayout.setVisibility(View.VISIBLE);
                nativeAdShown = false;

                FirebaseAnalytic.onEvent(context, "ad_download_sticker_show_para", "");

                AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                // The default is the current time, so the first failure ever logs 0; a failure 95
                // seconds after the previous one logs "31".
                long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ad_request_download_sticker_time", System.currentTimeMillis());
                if ((System.currentTimeMillis() - lastRequestTime) / 1000 > 30) {
                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", String.valueOf(31));
                } else {
                    FirebaseAnalytic.onEvent(context, "ad_download_sticker_showfail_request_time", String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000));
                }

                // Stores this failure's time for the next comparison.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ad_request_download_sticker_time", System.currentTimeMillis()).apply();
            }
        } else {
            // No ad is tried for this dialog, so only the prime button is visible.
            closeIcon.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            adIcon.setVisibility(View.GONE);
            primeLayout.setVisibility(View.VISIBLE);
            nativeAdShown = false;
        }

        //Download
        ((GetRequest) OkGo.get(UrlBuilder.build(currentSourceKeys[position])).tag((Object) position)).execute(new com.lzy.okgo.callback.FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "", key + ".zip") {
            // The request above saves to the public Downloads folder as key + ".zip" and is tagged
            // with the boxed position, which is what cancelTag(Integer.valueOf(position)) matches
            // elsewhere. On success the zip is unpacked into the sticker directory, the state
            // becomes "downloaded", the zip is deleted and the new folder path is broadcast.
            @Override
            public void onSuccess(Response<File> response) {

                // A response that is not successful falls through with no UI change.
                if(response.isSuccessful()) {
                    try {

                        // With an ad showing, the dialog stays open and swaps the progress layout
                        // for primeBanner, so the ad stays on screen.
                        if (!nativeAdShown) {
                            downloadDialog.dismiss();
                        } else {
                            primeBanner.setVisibility(View.VISIBLE);
                            signinLayout.setVisibility(View.GONE);
                        }
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.loadingView.stop();
                        // Unpacking runs before the state is written, so if unzipInto throws, the
                        // catch below skips marking the pack as downloaded.
                        unzipInto(response.body().getAbsolutePath(), EffectPaths.getStickerDir());
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "downloaded").apply();

                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        // The new pack is selected and announced by the show_online_sticker
                        // broadcast with the folder path, not through the item listener.
                        selectedIndex = position;
                        File itemDir = new File(EffectPaths.getStickerDir() + File.separator + key);

                        Intent intent = new Intent("show_online_sticker");
                        intent.putExtra("path", itemDir.getAbsolutePath());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ResourceUpdater.enabledFlag = false;

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();


                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        //ignore
                    }
                }
            }

            @Override
            public void onError(Response<File> fileResponse) {
                super.onError(fileResponse);

                primeBanner.setVisibility(View.GONE);
                signinLayout.setVisibility(View.VISIBLE);

                // Without an ad the dialog closes; with an ad it stays open and shows the error
                // text set below.
                if(!nativeAdShown) {
                    downloadDialog.dismiss();
                }


                contentTv.setText(context.getResources().getString(R.string.error));

                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,null).apply();
                File file = fileResponse.body();
                if(file != null && file.exists()) {
                    file.delete();
                }

                //switch source
                if(ResourceUpdater.chinaRegion && currentSourceKeys[position].contains("")) {
                    FirebaseAnalytic.onEvent(context,"download_from_cn_server_timeout_para",ResourceUpdater.pendingUrl);
                } else {
                    FirebaseAnalytic.onEvent(context,"download_from_us_server_timeout_para",ResourceUpdater.pendingUrl);
                }

                // The swap depends on the region flag, not on the current array: in the China
                // region every failure points to usSourceKeys, so repeated failures keep using the
                // same alternate array.
                if(ResourceUpdater.chinaRegion) {
                    currentSourceKeys = usSourceKeys;
                } else {
                    currentSourceKeys = cnSourceKeys;
                }

                // enabledFlag is set here and by a slow download, and cleared by a successful one;
                // while it is true, a slow download also shows the busy toast.
                ResourceUpdater.enabledFlag = true;

                notifyDataSetChanged();

            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);



                int precent = (int) Math.round(((float) progress.currentSize * 1.0f / progress.totalSize) * 1.0f * 100);
                numberProgressBar.setProgress(precent);

                // When the received size equals the total, the elapsed whole seconds are logged;
                // anything over 30 seconds is logged as 31 and is treated like a failure by
                // swapping the source array.
                if(progress.currentSize == progress.totalSize) {
                    contentTv.setText(context.getResources().getString(R.string.downloaded));
                    long downloadTime = (System.currentTimeMillis() - startTime)/1000;
                    if(downloadTime <= 30) {
                        FirebaseAnalytic.onEvent(context,"download_time_static_sticker_para",String.valueOf(downloadTime));
                    } else {
                        FirebaseAnalytic.onEvent(context,"download_time_static_sticker_para",String.valueOf(31));
                        try
                        {
                            // The busy toast appears only while enabledFlag is true from an
                            // earlier failed or slow download.
                            if (ResourceUpdater.enabledFlag)
                            {
                                ToastUtil.makeText(context,"The server is busy, please try later",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex)
                        {
                            //ignore
                        }
                        //switch source
                        if(ResourceUpdater.chinaRegion && currentSourceKeys[position].contains("")) {
                            FirebaseAnalytic.onEvent(context,"download_from_cn_server_timeout_para",ResourceUpdater.pendingUrl);
                        } else {
                            FirebaseAnalytic.onEvent(context,"download_from_us_server_timeout_para",ResourceUpdater.pendingUrl);
                        }

                        // Same region-based swap as in onError.
                        if(ResourceUpdater.chinaRegion) {
                            currentSourceKeys = usSourceKeys;
                        } else {
                            currentSourceKeys = cnSourceKeys;
                        }

                        ResourceUpdater.enabledFlag = true;
                    }
                }
            }
        });

        // Close button of the ad layout: it cancels the download and clears the state, the same as
        // the ad's own close callback.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    downloadDialog.dismiss();

                   OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.loadingView.setVisibility(View.INVISIBLE);
                    holder.loadingView.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,null).apply();
                    notifyDataSetChanged();

                    if(nativeAdShown) {
                        //Close ad
                        FirebaseAnalytic.onEvent(context, "close_native_ad");
                    }


            }
        });

        // Button shown whenever no ad is visible: it cancels the download, clears the state and
        // restores the download arrow.
        primeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,null).apply();
                notifyDataSetChanged();

                if(nativeAdShown) {
                    //Close ad
                    FirebaseAnalytic.onEvent(context, "close_native_ad");
                }
            }
        });


        // After a successful download shown with an ad, tapping the banner closes the dialog and
        // asks for the prime view through a broadcast.
        final FrameLayout frameLayoutFinal = primeBanner;
        frameLayoutFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_prime_view"));
            }
        });

        // Runs on every dismissal, whichever path caused it: it restores the layouts, cancels the
        // tag, restores the download arrow, clears the key, restarts the sleep timer and, if an ad
        // is held, destroys it and preloads the next banner.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                frameLayoutFinal.setVisibility(View.GONE);
                signinLayout.setVisibility(View.VISIBLE);

                OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingView.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).apply();
                notifyDataSetChanged();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_sleep_timer"));

                if(nativeAd != null) {
                    nativeAd.destroy();
                    AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                    FirebaseAnalytic.onEvent(context, "ad_request_download_sticker");
                }

            }
        });
        // The window size is applied after show(); a failure to show or resize is ignored, leaving
        // the download running with no dialog.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
            layoutParams.width = Math.round(DimenUtil.dpToPx(context, 326f));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception ex) {
        }
    }

    /**
     * Unpacks each entry under destDirPath and refuses any entry whose canonical path leaves that
     * folder, so an entry such as "../x.png" raises IOException; entries written before it stay on
     * disk. Directory entries and missing parent folders are created, and file data is copied in 8
     * KB chunks.
     */
    private static void unzipInto(String zipPath, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        String destCanonical = destDir.getCanonicalPath();
        // The trailing separator stops a sibling folder from passing the check: with destination
        // "/data/stickers", "/data/stickers2/a.png" does not start with "/data/stickers/".
        String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                String outCanonical = out.getCanonicalPath();
                // An entry that resolves to the destination folder itself is allowed.
                if (!outCanonical.equals(destCanonical) && !outCanonical.startsWith(destPrefix)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                try {
                    // Nested finally blocks close the output stream, then the entry stream, then
                    // the zip file, even when a write fails.
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    @Override
    public int getItemCount() {
        // One item per tab icon, currently 11 including the two downloadable packs.
        return tabIcons.length;
    }


    /**
     * Caches the four views of a tab item so that binding does no lookups.
     */
    class StickerTabHolder extends RecyclerView.ViewHolder {

        private ImageView stickerIcon;
        private View redPoint;
        private ImageView downloadIcon;
        private RotateLoading loadingView;

        StickerTabHolder(View itemView) {
            super(itemView);
            stickerIcon = (ImageView) itemView.findViewById(R.id.sticker_tab);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            loadingView = (RotateLoading) itemView.findViewById(R.id.progress_bar);
            redPoint = itemView.findViewById(R.id.red_point);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        // Lets callers move or clear the highlight, for example with -1, and rebinds every tab.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * For tabs 9 and 10 only, a null or "downloading" state cancels that tab's tagged request and
     * leaves the key null, while a "downloaded" pack is left alone; then the open download dialog
     * is dismissed and the strip rebinds.
     */
    public void clearPendingDownloads() {
        for(int i = 0;i < tabIcons.length;i++) {
            if(i == 9) {
                //emojis
                String key = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis",null);
                if(key == null) {
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).apply();

                } else if(key != null && key.equals("downloading")) {
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis",null).apply();
                }
            } else if(i == 10) {
                //other
                String key = PreferenceManager.getDefaultSharedPreferences(context).getString("other",null);
                if(key == null) {
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other",null).apply();

                } else if(key != null && key.equals("downloading")) {
                    OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other",null).apply();
                }
            }
        }
        // Dismissing also runs the dialog's dismiss listener, which restarts the sleep timer and
        // releases the ad.
        if(downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }



    /**
     * Preview dialog for the locked tab 2: a 3-column grid of 11 images loaded with Glide, where
     * item n loads the URL from UrlBuilder.build followed by n + 1 and ".png" (for example, item 0
     * loads "…1.png"), plus a buy button.
     */
    private void showPrimeDialog(final Context context) {
        View view = View.inflate(context, R.layout.dialog_sticker_prime, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextView countTv = (TextView) view.findViewById(R.id.count);
        TextView buyTv = (TextView) view.findViewById(R.id.buy);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.prime_list);

        // The same asset font is loaded separately for each of the three text views.
        titleTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
        countTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
        buyTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));


        final Dialog dialog = new Dialog(context);


        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider is looked up by its framework name, and the null check covers themes
        // that have no such view.
        View divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        titleTv.setText("");
        // The count text is fixed and matches primeCount, which sizes the grid.
        countTv.setText("11 Stickers");
        primeCount = 11;

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = View.inflate(context, R.layout.dialog_prime_item, null);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if(ResourceUpdater.chinaRegion) {
                    // Glide caches both the original and the resized image on disk and shows a
                    // half-size thumbnail first.
                    Glide.with(context).load(UrlBuilder.build("") + (position + 1) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into((ImageView) holder.itemView);
                } else {
                    Glide.with(context).load(UrlBuilder.build("") + (position + 1) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into((ImageView) holder.itemView);
                }
            }

            @Override
            public int getItemCount() {
                return primeCount;
            }
        });
        // Buying is handed off through the camera_sticker_buy_1 broadcast, and the dialog closes
        // immediately.
        buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("camera_sticker_buy_1"));
                dialog.dismiss();

            }
        });


        // The dialog is shown before its width of 330 dp and vertical centring are applied to the
        // window, and a failure to show it is ignored.
        try {
            dialog.show();
        } catch (Exception ex) {
        }
        layoutParams.width = Math.round(DimenUtil.dpToPx(context, 330f));
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(layoutParams);

    }




}
