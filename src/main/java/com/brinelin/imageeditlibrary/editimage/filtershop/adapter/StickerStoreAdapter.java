/*
 * Lists six sticker packs in a RecyclerView and downloads the missing ones. Each bound row checks
 * whether its pack folder under the app files directory exists, then shows either an apply button
 * or a free badge. Tapping the badge opens a dialog that fetches the pack zip with OkGo into
 * public Downloads/s9camera, unzips it, records it in default shared preferences, deletes the zip
 * and refreshes the list. The apply button acts only when the "main_filter_more" preference is
 * true; it then sends local broadcasts naming the pack and closing the shop activity.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import com.brinelin.imageeditlibrary.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper2.InstalledShareApps;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ZipUtils;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.editlibrary.StickerPaths;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;

import java.io.File;

/**
 * Rows use 0-based positions 0 to 5. The download code refers to the same pack by a 1-based index,
 * so row 0 is pack 1.
 */
public class StickerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Six row icons whose length fixes getItemCount. bindItem's switches cover exactly positions 0
     * to 5, in the order emoji, face, glass, love, flicker, star.
     */
    private int[] stickerIcons = {R.drawable.ic_store_emoji, R.drawable.ic_store_face, R.drawable.ic_store_glass,
            R.drawable.ic_store_love, R.drawable.ic_store_flicker, R.drawable.ic_store_star};
    /**
     * Asset path of the font that the constructor loads once and every row's name label uses.
     */
    private String fontPath = "fonts/ColorTube-2.otf";
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Typeface typeface;
    /**
     * Holds only the most recently opened dialog. The download and close callbacks read this field
     * when they fire, so they act on whichever dialog was created last.
     */
    private Dialog downloadDialog;
    /**
     * Reset for each dialog. While it is false, onSuccess and onError dismiss the dialog
     * themselves.
     */
    private boolean adShown = false;

    /**
     * These six folders sit under filesDir/S9Camera/Sticker. In bindItem, a folder's existence
     * decides whether its row shows the apply button instead of the free badge.
     */
    private File faceDir;
    private File emojisDir;
    private File starsDir;
    private File shinesDir;
    private File heartDir;
    private File glassDir;

    /**
     * Indexed by the 1-based pack index, so a badge click never reaches entry 0. The entry at an
     * index is the preference key under which that pack's archive path is stored, e.g. index 1
     * gives "emojis".
     */
    private String[] categoryNames = {"stamp", "emojis", "face", "glass", "heart", "shines", "stars"};

    /**
     * Uses the same 1-based indexing as categoryNames: entry 1 is the emoji preview for row 0, and
     * entry 6 is the star preview for row 5.
     */
    private int[] stickerPreviewIcons = {R.drawable.ic_store_emoji, R.drawable.ic_store_emoji, R.drawable.ic_store_face, R.drawable.ic_store_glass, R.drawable.ic_store_love, R.drawable.ic_store_flicker, R.drawable.ic_store_star};

    /**
     * Ad handle released in the dismiss listener. When it is non-null on dismissal, it is
     * destroyed and the "download_sticker" placement is preloaded again.
     */
    private AdBean adHandle;



    /**
     * Loads the typeface once and builds the six folder File objects. No folder is created here;
     * the objects serve only as existence checks in bindItem.
     */
    public StickerStoreAdapter(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This single editor is reused for every preference write in the adapter, and each write
        // calls apply() immediately.
        this.prefsEditor = prefs.edit();
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

        emojisDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/emojis");
        faceDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/face");
        glassDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/glass");
        heartDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/heart");
        shinesDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/shines");
        starsDir = new File(context.getFilesDir() + File.separator + "S9Camera/Sticker/stars");
    }

    /**
     * Every row uses the same layout and holder type, so viewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.item_filter_effect_shop, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder creates only StickerViewHolder
        // instances.
        StickerViewHolder imageHolder = (StickerViewHolder) holder;
        bindItem(imageHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return stickerIcons.length;
    }

    /**
     * Looks up the row's views once per holder. The shared typeface is applied to the name label
     * here, so bindItem never has to set it.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public RecyclingTransitionView downloadView;
        public ImageView freeBadge;
        public ImageView applyButton;
        public TextView nameText;

        public StickerViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.background);
            nameText = (TextView) v.findViewById(R.id.text_name);
            downloadView = (RecyclingTransitionView) v.findViewById(R.id.download);
            freeBadge = (ImageView) v.findViewById(R.id.free);
            applyButton = (ImageView) v.findViewById(R.id.apply);
            nameText.setTypeface(typeface);
        }
    }

    /**
     * Sets the icon, label and state for one row and attaches its two click listeners.
     * notifyDataSetChanged re-runs this for every row, which is how a finished download turns the
     * badge into an apply button once the pack folder exists.
     */
    private void bindItem(final StickerViewHolder imageHolder, final int position) {
        imageHolder.downloadView.setTag(position);

        imageHolder.icon.setImageResource(stickerIcons[position]);

        // Each case pairs a label with its folder check. For example, row 3 is labelled LOVE and
        // reads heartDir: if the folder exists it shows the apply button, otherwise the free
        // badge.
        switch (position) {
            case 0:
                imageHolder.nameText.setText("EMOJI");
                if (emojisDir != null && emojisDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
            case 1:
                imageHolder.nameText.setText("FACE");
                if (faceDir != null && faceDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
            case 2:
                imageHolder.nameText.setText("GLASS");
                if (glassDir != null && glassDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
            case 3:
                imageHolder.nameText.setText("LOVE");
                if (heartDir != null && heartDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
            case 4:
                imageHolder.nameText.setText("FLICKER");
                if (shinesDir != null && shinesDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
            case 5:
                imageHolder.nameText.setText("STAR");
                if (starsDir != null && starsDir.exists()) {
                    showAppliedState(imageHolder);
                } else {
                    showFreeBadge(imageHolder);
                }
                break;
        }

        // Listeners are created on every bind and capture this binding's position. They replace
        // whatever an earlier binding of the recycled view had set.
        imageHolder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unless main_filter_more is stored as true, a tap on the apply button does
                // nothing.
                if (prefs.getBoolean("main_filter_more", false)) {
                    switch (position) {
                        case 0:
                            // Each case sends two broadcasts: the pack-specific action first, then
                            // the request to finish the shop activity.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_emoji"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 1:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_face"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 2:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_glass"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 3:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_love"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 4:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_flicker"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                        case 5:
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("apply_store_star"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("finish_filter_effect_shop_activity"));
                            break;
                    }

                }
            }
        });

        // Opens the download dialog for this pack and logs a "store_click_sticker_para" event with
        // the pack's lowercase name.
        imageHolder.freeBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts to the 1-based index used by categoryNames, stickerPreviewIcons and the
                // download flags. Row 0 (EMOJI) becomes 1, which selects "emojis", the emoji
                // preview and download_emoji.
                showDownloadDialog(position + 1);
                switch (position) {
                    case 0:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "emoji");
                        break;
                    case 1:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "face");
                        break;
                    case 2:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "glass");
                        break;
                    case 3:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "love");
                        break;
                    case 4:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "flicker");
                        break;
                    case 5:
                        FirebaseAnalytic.onEvent(context, "store_click_sticker_para", "star");
                        break;
                }
            }
        });
    }

    /**
     * State for an installed pack: badge and download view hidden, apply button visible. It also
     * stops the download view's transition.
     */
    private void showAppliedState(final StickerViewHolder imageHolder) {
        imageHolder.freeBadge.setVisibility(View.GONE);
        imageHolder.downloadView.stopTransition();
        imageHolder.downloadView.setVisibility(View.GONE);
        imageHolder.applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * State for a missing pack: only the free badge stays visible. Like showAppliedState, it stops
     * and hides the download view.
     */
    private void showFreeBadge(final StickerViewHolder imageHolder) {
        imageHolder.freeBadge.setVisibility(View.VISIBLE);
        imageHolder.downloadView.stopTransition();
        imageHolder.applyButton.setVisibility(View.GONE);
        imageHolder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Takes the 1-based pack index (1 to 6). Without a network it shows only a toast. Otherwise it
     * builds the dialog, starts the download and then shows the dialog. Tagging the request with
     * the index lets every close path cancel it.
     */
    private void showDownloadDialog(final int position) {

        boolean isConnected = InstalledShareApps.isNetworkAvailable(context);
        if (isConnected) {

            downloadDialog = new Dialog(context);
            downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Finds the platform title divider by resource name and makes it transparent. If the
            // lookup yields no view, the step is skipped.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = downloadDialog.findViewById(dividerId);
            if (divider != null)
                divider.setBackgroundColor(Color.TRANSPARENT);
            View v = View.inflate(context, R.layout.dialog_download_store, null);

            final ImageView closeAdView = (ImageView) v.findViewById(R.id.close_ad);
            ImageView logoView = (ImageView) v.findViewById(R.id.logo);
            FrameLayout closeView = (FrameLayout) v.findViewById(R.id.close);
            final TextView contentText = (TextView) v.findViewById(R.id.content);
            final NumberProgressBar progressBar = (NumberProgressBar) v.findViewById(R.id.number_bar);
            LinearLayout adLayout = (LinearLayout) v.findViewById(R.id.ad_layout);
            FrameLayout frameAdLayout = (FrameLayout) v.findViewById(R.id.frame_ad_layout);
            View dividerBottomView = v.findViewById(R.id.divider);

            downloadDialog.setContentView(v);
            // Back cancels the dialog, which still triggers the dismiss listener. A touch outside
            // the dialog does not close it.
            downloadDialog.setCancelable(true);
            downloadDialog.setCanceledOnTouchOutside(false);
            logoView.setImageResource(stickerPreviewIcons[position]);

            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
            // ads are switched off for every user; the premium flag above is read but not used
            if (false) {
                adHandle = AdManager.getInstance(context.getApplicationContext()).showAdWithListener(context, "download_sticker", null, adLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                        OkGo.getInstance().cancelTag(position);
                    }
                });

                if (adHandle != null) {
                    adShown = true;
                    closeAdView.setVisibility(View.VISIBLE);
                    frameAdLayout.setVisibility(View.VISIBLE);
                    dividerBottomView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.GONE);
                    FirebaseAnalytic.onEvent(context, "ad_store_show_para", "sticker");
                } else {
                    adShown = false;
                    closeAdView.setVisibility(View.GONE);
                    frameAdLayout.setVisibility(View.GONE);
                    dividerBottomView.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            } else {
                // On this path adShown is false and the plain close button is shown. The download
                // callbacks therefore close the dialog themselves on success or error.
                adShown = false;
                closeAdView.setVisibility(View.GONE);
                frameAdLayout.setVisibility(View.GONE);
                dividerBottomView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
            }

            // All four values come from the same 1-based index. extractPath is where the archive
            // is unpacked and is independent of the index.
            final String zipFileURL = StickerPaths.getStickerPath(position);
            final String categoryName = categoryNames[position];
            String zipFileName = StickerPaths.stickerFileNames[position];
            final String extractPath = StickerPaths.getStickerDir(context);

            // The zip is written to a public Downloads subfolder, which is created first if it
            // does not exist.
            String zipPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/s9camera";
            File zipPathFile = new File(zipPath);
            if (!zipPathFile.exists())
                zipPathFile.mkdirs();

            // The tag equal to the pack index is what lets cancelTag(position) in the close,
            // dismiss and error paths stop this particular request.
            GetRequest getRequest = OkGo.get(zipFileURL).tag(position);
            // FileCallback saves the response body as zipPath/zipFileName. The overrides below
            // update the dialog views captured above.
            getRequest.execute(new FileCallback(zipPath, zipFileName) {
                @Override
                public void onSuccess(Response<File> response) {
                    // Steps run in this order: dismiss, unzip, record the path, delete the zip,
                    // set the download flag, refresh. An exception in any step skips all the steps
                    // after it.
                    if (response.isSuccessful()) {
                        try {
                            if (!adShown)
                                downloadDialog.dismiss();

                            ZipUtils.unzipFile(response.body().getAbsolutePath(), extractPath);
                            // Stores the zip's absolute path under the pack's category key, e.g.
                            // "emojis" for index 1.
                            prefsEditor.putString(categoryName, response.body().getAbsolutePath()).apply();

                            File f = response.body();
                            if (f != null && f.exists()) {
                                f.delete();
                            }

                            // Cases 1 to 6 follow the 1-based index: 1 sets download_emoji and 6
                            // sets download_star. No case exists for 0.
                            switch (position) {
                                case 1:
                                    prefsEditor.putBoolean("download_emoji", true).apply();
                                    break;
                                case 2:
                                    prefsEditor.putBoolean("download_face", true).apply();
                                    break;
                                case 3:
                                    prefsEditor.putBoolean("download_glass", true).apply();
                                    break;
                                case 4:
                                    prefsEditor.putBoolean("download_love", true).apply();
                                    break;
                                case 5:
                                    prefsEditor.putBoolean("download_flicker", true).apply();
                                    break;
                                case 6:
                                    prefsEditor.putBoolean("download_star", true).apply();
                                    break;
                            }

                            // Rebinding runs every row's folder check again, which decides whether
                            // the apply button appears.
                            StickerStoreAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                }

                // On failure the dialog closes (when adShown is false), the request is cancelled,
                // any partly written file is deleted, the pack's download flag is set to false and
                // the list is refreshed.
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    if (!adShown)
                        downloadDialog.dismiss();
                    contentText.setText("Error!");
                    OkGo.getInstance().cancelTag(position);

                    File f = response.body();
                    if (f != null && f.exists()) {
                        f.delete();
                    }

                    // Uses the same 1-based mapping as the success path, so a failed pack 3 stores
                    // download_glass = false.
                    switch (position) {
                        case 1:
                            prefsEditor.putBoolean("download_emoji", false).apply();
                            break;
                        case 2:
                            prefsEditor.putBoolean("download_face", false).apply();
                            break;
                        case 3:
                            prefsEditor.putBoolean("download_glass", false).apply();
                            break;
                        case 4:
                            prefsEditor.putBoolean("download_love", false).apply();
                            break;
                        case 5:
                            prefsEditor.putBoolean("download_flicker", false).apply();
                            break;
                        case 6:
                            prefsEditor.putBoolean("download_star", false).apply();
                            break;
                    }

                    StickerStoreAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);

                    // Float division scaled to a percentage, e.g. 512 of 2048 bytes gives 0.25 ×
                    // 100 = 25, which is then rounded to an int.
                    int percent = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                    progressBar.setProgress(percent);
                    // Equal sizes mean the last bytes have arrived, so the label switches to
                    // "Downloaded".
                    if (progress.currentSize == progress.totalSize) {
                        contentText.setText("Downloaded");
                    }
                }
            });

            // Both close controls dismiss the dialog and cancel the request by its tag. The
            // dismiss listener then cancels the same tag again.
            closeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                    OkGo.getInstance().cancelTag(position);
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                    OkGo.getInstance().cancelTag(position);
                }
            });

            // Runs on every dismissal, whether from Back, the close controls or the callbacks' own
            // dismiss calls. So the request is cancelled and any ad handle released however the
            // dialog closes.
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    OkGo.getInstance().cancelTag(position);
                    if (adHandle != null) {
                        adHandle.destroy();
                        AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "download_sticker");
                    }
                }
            });

            // The window size is set after show(): a fixed 326 dp converted to pixels, with
            // wrapped height, centred. The download has already started before this point, so an
            // exception here leaves it running.
            try {
                downloadDialog.show();

                WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
                params.width = Math.round(DimenUtil.dpToPx(context, 326.0f));
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                downloadDialog.getWindow().setAttributes(params);

            } catch (Exception e) {
            }

        } else {
            // Without a network, no dialog or request is created. Exceptions from the toast are
            // caught.
            try {
                ToastUtil.makeText(context, "No network", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

}
