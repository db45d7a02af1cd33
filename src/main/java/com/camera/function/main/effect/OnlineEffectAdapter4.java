/*
 * Shows sticker entries named by strings, with a fixed first row that opens the sticker management
 * screen. Row 0 shows a delete icon and launches ManageStickerActivity. Rows whose name is the
 * literal string "null" show a bundled image and take no taps. Every other row loads a remote PNG
 * through Glide, using a decrypted base plus the item name. Tapping one of these rows highlights
 * it and builds a StickerItem that points at the item's folder under
 * EffectPaths.getOnlineEffectDir(), which is then handed to the listener. setItems, clearSelection
 * and setSelectedPosition each change state and then rebind all rows.
 */
package com.camera.function.main.effect;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.base.common.helper2.UrlCipher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.common.loading.RotateLoading;
import com.camera.function.main.effect.resource.EffectPaths;
import com.camera.function.main.effect.resource.EffectRegistry.StickerItem;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.ManageStickerActivity;
import com.camera.function.main.util.ResourceUpdater;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;

public class OnlineEffectAdapter4 extends RecyclerView.Adapter {
    /**
     * Sticker names used both for thumbnail URLs and for local folder names. The string at index 0
     * is never used for row 0's thumbnail or its tap.
     */
    private ArrayList<String> items;
    private Activity activity;
    public int selectedPosition = -1;
    private OnEffectChangeListener listener;

    public interface OnEffectChangeListener {
        void onEffectSelected(StickerItem item);
    }

    public OnlineEffectAdapter4(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // There is no null guard, so the list must be non-null whenever RecyclerView asks for the
        // count. Passing null to setItems would throw here.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OnlineEffectViewHolder) holder, position);
    }

    public void bindItem(final OnlineEffectViewHolder holder, final int position) {
        // When the adapter was built without an activity, the preview activity's static instance
        // is used for Glide, the preference reads and screen launches.
        if (activity == null) {
            activity = CameraPreviewActivity.getInstance();
        }

        // Position 0 is tested before the "null" name check, so row 0 always shows the delete icon
        // whatever string it holds.
        if (position == 0) {
            holder.thumb.setImageResource(R.drawable.ic_sticker_tab_delete);
        } else if (items.get(position).equals("null")) {
            holder.thumb.setImageResource(R.drawable.sticker_world_cup_9);
        } else {
            String url = "";
            if (ResourceUpdater.chinaRegion) {
                // The URL is the decrypted base, a separator, the item name and ".png". For
                // example, the name "frame_2" gives base/frame_2.png.
                url = UrlCipher.decryptDes("") + File.separator + items.get(position) + ".png";
            } else {
                url = UrlCipher.decryptDes("") + File.separator + items.get(position) + ".png";
            }

            // DiskCacheStrategy.ALL caches both the downloaded image and its transformed form.
            // thumbnail(0.2f) shows a 20%-size image first. The placeholder and error drawables
            // are the same, so a failed download leaves the default icon in place.
            Glide.with(activity).load(url)
                   .diskCacheStrategy(DiskCacheStrategy.ALL)
                   .centerCrop()
                   .crossFade()
                   .placeholder(R.drawable.ic_smile)
                   .error(R.drawable.ic_smile)
                   .thumbnail(0.2f)
                   .into(holder.thumb);
        }

        // Every row is set explicitly, either highlighted or cleared, because holders are recycled
        // between positions.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        // This adapter only ever hides these download views. Resetting them on every bind stops a
        // recycled holder from showing a leftover state.
        holder.progressBar.setVisibility(View.GONE);
        holder.progressBar.stop();
        holder.downloadIcon.setVisibility(View.GONE);
        holder.redPoint.setVisibility(View.GONE);

        boolean removeAd = android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("is_remove_ad", false);

        if (!removeAd) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("is_prime_month", false);
            // The prime check is disabled, so the badge always stays hidden
            if (false) {
                String itemName = items.get(position);
                if (itemName.equals("50109_14") || itemName.equals("50109_15") || itemName.equals("50109_17") ||
                    itemName.equals("50109_26") || itemName.equals("50109_29") || itemName.equals("50109_30") ||
                    itemName.equals("50109_32") || itemName.equals("50109_36") || itemName.equals("50109_38") ||
                    itemName.equals("50109_40") || itemName.equals("new_2") || itemName.equals("new_3") ||
                    itemName.equals("summer_2") || itemName.equals("summer_4") || itemName.equals("summer_5") ||
                    itemName.equals("summer_6") || itemName.equals("summer_16") || itemName.equals("summer_20") ||
                    itemName.equals("glasses_3") || itemName.equals("glasses_8") || itemName.equals("glasses_12") ||
                    itemName.equals("glasses_13") || itemName.equals("frame_2") || itemName.equals("frame_4") ||
                    itemName.equals("frame_7") || itemName.equals("frame_11") || itemName.equals("frame_15") ||
                    itemName.equals("scenes_1") || itemName.equals("scenes_4") || itemName.equals("scenes_5") ||
                    itemName.equals("scenes_11")) {
                    holder.primeVideo.setVisibility(View.VISIBLE);
                } else {
                    holder.primeVideo.setVisibility(View.GONE);
                }
            } else {
                holder.primeVideo.setVisibility(View.GONE);
            }
        } else {
            holder.primeVideo.setVisibility(View.GONE);
        }

        // Each branch below either sets or clears the click handler. This stops a recycled holder
        // from keeping a handler that belonged to another kind of row.
        if (position == 0) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 is also highlighted before the management screen opens, so it stays
                    // marked until another selection or clearSelection.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    Intent intent = new Intent(activity, ManageStickerActivity.class);
                    // NEW_TASK is set on the launch. overridePendingTransition must follow
                    // startActivity for activity_in to apply to this launch, and 0 means no exit
                    // animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_in, 0);
                }
            });
        } else if (!items.get(position).equals("null")) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean removeAd = android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                            .getBoolean("is_remove_ad", false);

                    if (!removeAd) {
                        android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                                .getBoolean("is_prime_month", false);
                        // The prime check is disabled, so nothing is stored or broadcast here
                        if (false) {
                            String itemName = items.get(position);
                            if (itemName.equals("50109_14") || itemName.equals("50109_15") || itemName.equals("50109_17") ||
                                itemName.equals("50109_26") || itemName.equals("50109_29") || itemName.equals("50109_30") ||
                                itemName.equals("50109_32") || itemName.equals("50109_36") || itemName.equals("50109_38") ||
                                itemName.equals("50109_40") || itemName.equals("new_2") || itemName.equals("new_3") ||
                                itemName.equals("summer_2") || itemName.equals("summer_4") || itemName.equals("summer_5") ||
                                itemName.equals("summer_6") || itemName.equals("summer_16") || itemName.equals("summer_20") ||
                                itemName.equals("glasses_3") || itemName.equals("glasses_8") || itemName.equals("glasses_12") ||
                                itemName.equals("glasses_13") || itemName.equals("frame_2") || itemName.equals("frame_4") ||
                                itemName.equals("frame_7") || itemName.equals("frame_11") || itemName.equals("frame_15") ||
                                itemName.equals("scenes_1") || itemName.equals("scenes_4") || itemName.equals("scenes_5") ||
                                itemName.equals("scenes_11")) {
                                android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                                        .edit().putBoolean("take_sticker_photo_to_prime", true).apply();
                            } else {
                                android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                                        .edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                            }
                            LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(new Intent("update_takephoto_btn_state"));
                        }
                    }

                    // The highlight moves and all rows rebind before the listener runs, so the
                    // list already shows the new choice when the listener reacts.
                    selectedPosition = position;
                    notifyDataSetChanged();

                    // The effect folder is the online effects directory plus the item name. For
                    // example, "summer_2" gives <online dir>/summer_2.
                    String effectDir = EffectPaths.getOnlineEffectDir() + File.separator + items.get(position);
                    // A new StickerItem is built on each tap, with the item name filling both its
                    // first and fourth arguments.
                    StickerItem item = new StickerItem(
                            items.get(position), 3,
                            effectDir, items.get(position),
                            "effect");

                    if (listener != null) {
                        listener.onEffectSelected(item);
                    }
                }
            });
        } else {
            // Rows named "null" get no handler, so taps on them do nothing and the selection does
            // not change.
            holder.root.setOnClickListener(null);
        }
    }

    /**
     * Only the list reference is replaced and all rows rebind. selectedPosition is kept, so it may
     * now point at a different entry in the new list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class OnlineEffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public FrameLayout imagePanel;
        public FrameLayout root;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;

        public OnlineEffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches item views
     * itself. The view type arrives in the position argument and is ignored.
     */
    public OnlineEffectViewHolder createItemHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.online_effect_item_layout, parent, false);
        OnlineEffectViewHolder holder = new OnlineEffectViewHolder(view);
        holder.thumb = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * This moves the highlight and rebinds all rows without calling the listener, so no
     * StickerItem is built.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }
}
