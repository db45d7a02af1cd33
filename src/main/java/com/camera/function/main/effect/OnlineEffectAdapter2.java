/*
 * Shows a RecyclerView list of downloadable effects, where row position p stands for effect id p+1
 * and each id's state is kept in default shared preferences under "prime_<id>" as "downloading",
 * "downloaded" or absent. bindItem works out that state from whether the unpacked folder exists
 * under the online effect directory, draws the row, and for ids 1 to 11 sets a click handler that
 * either selects a downloaded effect or opens showDownloadDialog. The dialog runs an OkGo file
 * download tagged with the row position, then unpacks the zip through EffectLoader, marks the id
 * downloaded and passes a StickerItem to the registered listener. URLs come from setEffectUrls and
 * are swapped for a ResourceUpdater fallback list after a slow or failed download, while
 * selectedPosition and the dialog field are shared by all these paths.
 */
package com.camera.function.main.effect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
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
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.seekbar.NumberProgressBar;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.ResourceUpdater;
import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;

public class OnlineEffectAdapter2 extends RecyclerView.Adapter {
    private Context context;
    /**
     * Row index drawn with the selected background, or -1 for none. Clicks and successful
     * downloads set it, and resetSelection clears it.
     */
    public int selectedPosition = -1;
    /**
     * Parent of the unpacked folders named "prime_<id>". Whether such a folder exists is what
     * bindItem and the click handler treat as downloaded.
     */
    private File effectDir;
    private OnEffectChangeListener effectChangeListener;
    /**
     * Holds only the latest download dialog so refreshDownloadStates can dismiss it. Each
     * showDownloadDialog call replaces it.
     */
    private Dialog dialog;
    /**
     * Encrypted URLs indexed by row position and decrypted just before each request. The list is
     * empty until setEffectUrls runs and is replaced by a ResourceUpdater list after a slow or
     * failed download.
     */
    private ArrayList<String> effectUrls = new ArrayList<>();

    public OnlineEffectAdapter2(Context context) {
        this.context = context;
        this.effectDir = new File(EffectPaths.getOnlineEffectDir());
    }

    /**
     * Builds and shows the download dialog for one row. When a URL exists for the position, it
     * also starts the download into the public Downloads folder as "prime_<id>.zip". The caller
     * has already shown the spinner and stored "downloading". Every way the dialog ends puts the
     * row back to its download icon: success, error, either close control or a plain dismiss.
     */
    private void showDownloadDialog(final EffectViewHolder holder, final int position, final int id) {
        // Taken before the request so downloadProgress can time the whole download in seconds.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Platform_V21_AppCompat_Light);
        View view = View.inflate(context, com.galaxys.camera4k.R.layout.dialog_download, null);
        ImageView closeAdView = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.close_ad);
        ImageView logoView = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.logo);
        FrameLayout closeLayout = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.close);
        final TextView content = (TextView) view.findViewById(com.galaxys.camera4k.R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(com.galaxys.camera4k.R.id.number_bar);
        LinearLayout adLayout = (LinearLayout) view.findViewById(com.galaxys.camera4k.R.id.ad_layout);
        FrameLayout frameAdLayout = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.frame_ad_layout);
        View divider = view.findViewById(com.galaxys.camera4k.R.id.divider);
        final FrameLayout primeBanner = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(com.galaxys.camera4k.R.id.download_layout);
        builder.setView(view);
        dialog = builder.create();
        // Back can dismiss the dialog, which cancels the download through the dismiss listener
        // below. A touch outside the dialog cannot dismiss it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        if (ResourceUpdater.chinaRegion) {
            // Loads the row's thumbnail into the dialog logo from a decrypted base address plus
            // the id and ".png". Both region branches use the same address.
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquvpOPQNGZC+OLKbloQR1WbF5kogLvo+aOwEZSZrBNDpc=") + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoView);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquvpOPQNGZC+OLKbloQR1WbF5kogLvo+aOwEZSZrBNDpc=") + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().thumbnail(0.5f).into(logoView);
        }

        // Only the plain close control is shown, and the other ad views stay hidden.
        closeAdView.setVisibility(View.GONE);
        frameAdLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
        // When the list is empty or has no entry at this position, no request is made and the
        // dialog only offers its close controls.
        if (effectUrls.size() > 0 && effectUrls.size() > position) {
            ((GetRequest) com.lzy.okgo.OkGo.get(UrlCipher.decryptDes(effectUrls.get(position))).tag(position)).execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "s9camera", "prime_" + id + ".zip") {

                // Runs as bytes arrive. It updates the bar and, once the whole file is in, reports
                // how long the download took.
                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Rounded percent done, for example 512 of 2048 bytes gives 0.25 * 100 = 25.
                    int pro = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                    numberBar.setProgress(pro);
                    // Equal sizes mean the last bytes have arrived, so the text switches to the
                    // downloaded message.
                    if (progress.currentSize == progress.totalSize) {
                        content.setText(context.getResources().getString(com.galaxys.camera4k.R.string.downloaded));
                        // Whole seconds since the dialog opened, for example 30900 ms / 1000 = 30.
                        long pass = (System.currentTimeMillis() - startTime) / 1000;
                        // Up to 30 seconds the exact count is logged. Anything longer is logged as
                        // "31" and treated as a slow download.
                        if (pass <= 30) {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", String.valueOf(pass));
                        } else {
                            FirebaseAnalytic.onEvent(context, "download_time_live_sticker_para", "31");
                            // The toast shows only if an earlier slow or failed download already
                            // set the flag, because the flag is set to true only after this check.
                            if (ResourceUpdater.enabledFlag) {
                                try {
                                    ToastUtil.makeText(context, "The server is busy, please try later", ToastUtil.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                            // The region, and whether the current URL contains that substring,
                            // decide which timeout event is logged. The event value is
                            // ResourceUpdater.pendingUrl.
                            if (ResourceUpdater.chinaRegion && effectUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                            } else {
                                FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                            }
                            // Slow download: switch to the fallback server list
                            if (ResourceUpdater.chinaRegion) {
                                effectUrls = ResourceUpdater.primeCnUrls;
                            } else {
                                effectUrls = ResourceUpdater.primeUsUrls;
                            }
                            // Set here and in onError, and cleared on success. The next slow
                            // download reads it to decide on the toast.
                            ResourceUpdater.enabledFlag = true;
                        }
                    }
                }

                // On a successful response, unpacks the zip, records the id as downloaded, deletes
                // the zip and selects the new effect.
                @Override
                public void onSuccess(Response<File> response) {
                    if (response.isSuccessful()) {
                        // Dismissing also fires the dismiss listener, which writes null to this
                        // id's stored state. bindItem restores "downloaded" from the folder on the
                        // next bind.
                        dialog.dismiss();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();
                        // The listener below gets effectDir/prime_<id> as the effect path, which
                        // is the same folder bindItem checks.
                        EffectLoader.copyFileEffect(context, response.body().getAbsolutePath(), "prime_" + id);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, "downloaded").apply();
                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // A completed download clears the flag, so the next slow download logs an
                        // event without a toast.
                        ResourceUpdater.enabledFlag = false;
                        File effectPath = new File(effectDir + File.separator + "prime_" + id);
                        StickerItem item;
                        // The new row becomes the selection before the listener is told, and
                        // notifyDataSetChanged redraws the highlight.
                        selectedPosition = position;
                        item = new StickerItem("prime_" + id,
                                3,
                                effectPath.getPath(), "prime_" + id, "effect");
                        if (effectChangeListener != null) {
                            effectChangeListener.onEffectChange(item);
                        }
                        notifyDataSetChanged();
                    }
                }

                // Resets the dialog and row, clears the stored state, deletes any partial file and
                // logs a timeout event. It then switches to the fallback URL list, so a retry at
                // the same position reads from the new list.
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    primeBanner.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    content.setText(context.getResources().getString(com.galaxys.camera4k.R.string.error));
                    // The boxed position matches the tag(position) given when the request was
                    // built, so only this row's request is cancelled.
                    com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(position));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
                    File file = response.body();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (ResourceUpdater.chinaRegion && effectUrls.get(position).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        FirebaseAnalytic.onEvent(context, "download_from_cn_server_timeout_para", ResourceUpdater.pendingUrl);
                    } else {
                        FirebaseAnalytic.onEvent(context, "download_from_us_server_timeout_para", ResourceUpdater.pendingUrl);
                    }
                    if (ResourceUpdater.chinaRegion) {
                        effectUrls = ResourceUpdater.primeCnUrls;
                    } else {
                        effectUrls = ResourceUpdater.primeUsUrls;
                    }
                    ResourceUpdater.enabledFlag = true;
                    notifyDataSetChanged();
                }
            });
        }
        // Both close controls run the same reset as the dismiss listener. They cancel the request
        // by its position tag, restore the download icon and clear the stored state.
        closeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
                notifyDataSetChanged();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
                notifyDataSetChanged();
            }
        });
        // The banner only dismisses the dialog and asks for the prime view by local broadcast. The
        // dismiss listener then does the reset.
        View.OnClickListener showPrime = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("show_prime_view"));
            }
        };
        primeBanner.setOnClickListener(showPrime);
        // Runs on every dismiss, including after success or error, so it always cancels the
        // request and restores the row. It also broadcasts to restart the sleep timer that the
        // click handler stopped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
                notifyDataSetChanged();
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("start_sleep_timer"));
            }
        });
        // show() has to run first because the dialog window's attributes are adjusted only after
        // that. Any exception from showing or resizing is swallowed.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            // 326 dp converted to pixels for this display and rounded to the nearest int.
            params.width = Math.round(DimenUtil.dp2px(context, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * ResourceUpdater.primeSize plus nine rows. With primeSize 3 there are 12 rows, ids 1 to 12.
     */
    @Override
    public int getItemCount() {
        return ResourceUpdater.primeSize + 9;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createEffectViewHolder is the only holder factory, so every holder here is an
        // EffectViewHolder.
        bindItem((EffectViewHolder) holder, position);
    }

    /**
     * Draws one row and, for ids up to 11, installs its click behaviour. Position is zero-based
     * and id is one-based, so position 0 shows effect 1.
     */
    public void bindItem(final EffectViewHolder holder, final int position) {
        // Falls back to the preview activity's instance when the adapter has no context.
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        final int id = position + 1;
        if (ResourceUpdater.chinaRegion) {
            // Thumbnail from a decrypted base address plus the id and ".png", with a smile
            // drawable while loading and on failure.
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquvpOPQNGZC+OLKbloQR1WbF5kogLvo+aOwEZSZrBNDpc=") + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(com.galaxys.camera4k.R.drawable.ic_smile).error(com.galaxys.camera4k.R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
        } else {
            Glide.with(context).load(UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wquvpOPQNGZC+OLKbloQR1WbF5kogLvo+aOwEZSZrBNDpc=") + id + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(com.galaxys.camera4k.R.drawable.ic_smile).error(com.galaxys.camera4k.R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
        }
        // Only selectedPosition gets the highlight. Background 0 clears a highlight left on a
        // recycled holder.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }
        holder.primeVideoIcon.setVisibility(View.GONE);
        // The stored state follows whether the unpacked effect folder exists
        File effectPath = new File(effectDir + File.separator + "prime_" + id);
        if (effectPath.exists() && effectPath.isDirectory()) {
            // apply() updates the in-memory preferences at once, so the read just below already
            // sees this value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, "downloaded").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
        }
        String state = PreferenceManager.getDefaultSharedPreferences(context).getString("prime_" + id, null);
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
            // Only ids above 11 get the red point, and it stays hidden once "prime_red_point_<id>"
            // holds "clear".
            if (id > 11) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("prime_red_point_" + id, "").equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }

        }

        // Items past the eleventh only show a placeholder and are not clickable
        if (id > 11) {
            // Replaces the remote thumbnail with a fixed drawable, which is used as both
            // placeholder and error image.
            Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().placeholder(com.galaxys.camera4k.R.drawable.sticker_world_cup_9).error(com.galaxys.camera4k.R.drawable.sticker_world_cup_9).thumbnail(0.2f).into(holder.thumbImage);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        }

        // Only ids 1 to 11 get a click listener. Holders for ids above 11 have any listener set
        // earlier removed, so a recycled holder does not act on the id it was bound with.
        if (id > 11) {
            holder.rootLayout.setOnClickListener(null);
        }
        if (id < 12) {
            // Reads the state at click time, not bind time. If it is downloaded and the folder is
            // present, the row is selected. If it is downloaded but the folder is gone, the
            // selection and the state are cleared. Otherwise, with a network and no stored state,
            // a download starts. A stored "downloading" does nothing, so a second tap does not
            // start a second request.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String state = PreferenceManager.getDefaultSharedPreferences(context).getString("prime_" + id, null);
                    File effectPath = new File(effectDir + File.separator + "prime_" + id);
                    if (state != null && state.equals("downloaded")) {
                        if (effectPath.exists() && effectPath.isDirectory()) {

                            selectedPosition = position;
                            StickerItem item;
                            item = new StickerItem("prime_" + id, 3,
                                    effectPath.getPath(), "prime_" + id, "effect");
                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectChange(item);
                            }
                            notifyDataSetChanged();

                        } else {
                            resetSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, null).apply();
                        }

                    } else {
                        // Checked before any row or stored state changes, so a tap without network
                        // only shows a toast.
                        boolean flag = ResourceUpdater.isNetworkAvailable(context);
                        if (flag) {
                            if (state == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                // Stored before the dialog opens so refreshDownloadStates can find
                                // and cancel this download.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + id, "downloading").apply();
                                showDownloadDialog(holder, position, id);
                                // Stops the sleep timer while the dialog is up. The dismiss
                                // listener restarts it.
                                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("stop_sleep_timer"));
                                if (id > 11) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_red_point_" + id, "clear").apply();
                                }
                            }

                        } else {
                            // A failing toast is ignored so the click handler finishes normally.
                            try {
                                ToastUtil.makeText(context, "No network", ToastUtil.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Keeps only the list for the region set in ResourceUpdater.chinaRegion at call time. The
     * other list is not stored.
     */
    public void setEffectUrls(ArrayList<String> arrayListCn, ArrayList<String> arrayListUs) {
        if (ResourceUpdater.chinaRegion) {
            effectUrls = arrayListCn;
        } else {
            effectUrls = arrayListUs;
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates one item layout and stores its child views in the holder, so bindItem does no view
     * lookups.
     */
    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.galaxys.camera4k.R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        viewHolder.thumbImage = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.effect_thumb_image);
        viewHolder.rootLayout = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.effect_root);
        viewHolder.imagePanel = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.effect_img_panel);
        viewHolder.downloadIcon = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.download_icon);
        viewHolder.progressBar = (RotateLoading) view.findViewById(com.galaxys.camera4k.R.id.progress_bar);
        viewHolder.downloadProgress = (TextView) view.findViewById(com.galaxys.camera4k.R.id.download_progress);
        viewHolder.redPoint = (View) view.findViewById(com.galaxys.camera4k.R.id.red_point);
        viewHolder.primeVideoIcon = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.prime_video);
        return viewHolder;
    }


    /**
     * -1 matches no position, so after the redraw no row is highlighted.
     */
    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Any int is stored as given. A value outside 0 to getItemCount() - 1 highlights no row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    // Cancels unfinished downloads and clears their stored state
    public void refreshDownloadStates() {
        // Same count as getItemCount. Index i pairs key prime_<i+1> with request tag i, matching
        // id = position + 1 and the position tags used by showDownloadDialog.
        int size = (ResourceUpdater.primeSize + 9);
        for (int i = 0; i < size; i++) {
            String state = PreferenceManager.getDefaultSharedPreferences(context).getString("prime_" + (i + 1), null);
            // Absent and "downloading" are both rewritten to absent and their requests cancelled.
            // "downloaded" entries are left as they are.
            if (state == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + (i + 1), null).apply();
                com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(i));
            } else if (state != null && state.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prime_" + (i + 1), null).apply();
                com.lzy.okgo.OkGo.getInstance().cancelTag(Integer.valueOf(i));
            }
        }

        // Dismissing also runs that dialog's dismiss listener, which resets the row it was opened
        // for.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null turns the callbacks off.
     */
    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }

    /**
     * Its view fields are filled in by createEffectViewHolder, not by the constructor.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        public EffectViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView thumbImage;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public View redPoint;
        public ImageView primeVideoIcon;
    }

    /**
     * Receives the StickerItem for a row when a downloaded effect is tapped or a download finishes
     * successfully.
     */
    public interface OnEffectChangeListener {
        void onEffectChange(StickerItem item);
    }
}
