/*
 * Shows a RecyclerView grid of photos and videos grouped by day, with a header row before each
 * day's items and long-press multi-selection. loadImages builds the display list on a background
 * thread from a flat source list, putting a header Image (itemType 0) before the first item of
 * each new "MMM dd yyyy" date. It then swaps that list into images on the main thread and notifies
 * the view. onCreateViewHolder and onBindViewHolder branch on itemType to bindHeader or bindImage.
 * The click handlers share selectedImages and the public selectionMode flag, report changes
 * through SelectionListener, and send plain clicks outside selection mode to ItemClickListener.
 */
package com.image.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.helper2.PackageChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.function.main.util.FirebaseAnalytic;
import com.image.singleselector.R;
import com.image.singleselector.entry.Image;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;
import com.garnolia.ad.EmptyAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Image> images;
    private LayoutInflater inflater;

    /**
     * Only a long press sets this to true, and nothing in this class sets it back. While it is
     * true, a plain click toggles selection instead of calling itemClickListener.
     */
    public boolean selectionMode;
    /**
     * Lookups use contains and remove, so matching relies on Image equality. The entries are the
     * copies made by loadImages, not the caller's source objects.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    private SelectionListener selectionListener;

    private ItemClickListener itemClickListener;

    private SimpleDateFormat durationFormat;

    private AdBean bannerAd;

    /**
     * Wall-clock times taken around one loadImages run, used only for the loading-time analytics
     * event.
     */
    private long loadStartTime;
    private long loadEndTime;
    /**
     * When true, the next loadImages shows its own progress dialog. Every completed load sets it
     * back to true, so a false value set through setLoadComplete suppresses the dialog for one
     * load only.
     */
    public boolean loadComplete = true;
    /**
     * Used only to sample whether the first header tries to show an ad.
     */
    private Random random = new Random();

    /**
     * Adapter positions that always show the selection mark on bind, separate from selectedImages.
     * Null or empty means none.
     */
    private ArrayList<Integer> highlightedPositions;

    public ImageAdapter(final Context context, int mode, final boolean showCamera) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);

        durationFormat = new SimpleDateFormat("mm:ss");
    }

    @Override
    public int getItemCount() {
        // The count includes header rows as well as photo and video rows.
        return images == null ? 0 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This needs images to be loaded. RecyclerView asks only for positions below getItemCount,
        // which is 0 while images is null.
        return images.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a date header, anything else an image item
        if (viewType == 0) {
            View headView = inflater.inflate(R.layout.time_header_view, parent, false);
            return new TimeHeaderViewHolder(headView);
        } else {
            View itemView = inflater.inflate(R.layout.production_adapter_images_item, parent,
                    false);
            return new ImageViewHolder(itemView);
        }
    }
    /**
     * Raises only an ASCII a-z first character, by subtracting 32: 'j' (106) becomes 'J' (74).
     * Other first characters are kept as they are. origin must be non-empty because index 0 is
     * read unconditionally.
     */
    public String capitalize(String origin) {
        char[] array = origin.toCharArray();
        if (array[0]>='a'&&array[0]<='z') {
            array[0] -= 32;
        }
        return new String(array);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binds nothing while the list is empty or not yet loaded.
        if (images != null&&images.size()>0) {
            final Image image = images.get(position);
            if (getItemViewType(position) == 0) {
                if (holder instanceof TimeHeaderViewHolder)
                    bindHeader(image, holder, position);
            } else {
                // TimeHeaderViewHolder extends ImageViewHolder, so this check also passes for
                // header holders. The view type chosen in onCreateViewHolder is what keeps the two
                // kinds of row apart.
                if (holder instanceof ImageViewHolder)
                    bindImage(image, holder, position);
            }
        }
    }

    /**
     * Decides whether the header ad shows, then sets the date label. In ad-enabled package builds,
     * every path except a successful ad hides adFrame and divider. This matters because a recycled
     * header holder may have shown the ad at position 0.
     */
    private void bindHeader(final Image image, final RecyclerView.ViewHolder holder, final int
            position) {
        if (PackageChecker.isAdPackage(context.getPackageName()) || PackageChecker.isAltAdPackage(context.getPackageName())) {
            if (position == 0) {
                // The interval is stored as a string and must parse to a positive int for nextInt.
                // nextInt(times)==0 passes about one bind in times: with "3", roughly a third of
                // first-header binds continue.
                int times = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("fb_show_interval_times", "1"));
                if (random.nextInt(times)==0 &&!PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("is_remove_ad", false)) {
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                    // the header banner is switched off, so this branch is never taken
                    if (false) {
                        if (AdManager.getInstance(context.getApplicationContext()).hasAd("banner")) {
                            ((TimeHeaderViewHolder)holder).adLayout.removeAllViews();
                            bannerAd = AdManager.getInstance(context.getApplicationContext()).showAd(context, "banner",
                                    null, ((TimeHeaderViewHolder)holder).adLayout);
                            FirebaseAnalytic.onEvent(context, "ad_native_banner_show_para", "have");
                            FirebaseAnalytic.onEvent(context, "ad_show_para", "have");
                            if (bannerAd != null) {
                                ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.VISIBLE);
                                ((TimeHeaderViewHolder)holder).divider.setVisibility(View.VISIBLE);
                                FirebaseAnalytic.onEvent(context, "ad_native_banner_show");
                                // showAd can return a bean without adding a view, so an empty
                                // container hides the frame again.
                                if (((TimeHeaderViewHolder)holder).adLayout.getChildCount() == 0) {
                                    ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                                    ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
                                }
                                bannerAd.setListener(new EmptyAdListener() {
                                    @Override
                                    public void onAdClicked(AdBean adBean) {
                                        super.onAdClicked(adBean);
                                        FirebaseAnalytic.onEvent(context, "ad_native_banner_click");
                                    }
                                });
                            } else {
                                ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                                ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
                            }
                        } else {
                            ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                            ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
                            FirebaseAnalytic.onEvent(context, "ad_native_banner_show_para", "no");
                            FirebaseAnalytic.onEvent(context, "ad_show_para", "no");
                            AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
                            // The stored time defaults to now, so the first failure reports 0.
                            // Elapsed seconds above 30 are reported as "31": 45 seconds gives "31"
                            // and 12 seconds gives "12". Now is then stored for the next failure.
                            long time = PreferenceManager.getDefaultSharedPreferences(context)
                                    .getLong("ad_request_native_banner_time", System
                                            .currentTimeMillis());
                            FirebaseAnalytic.onEvent(context, "ad_native_banner_showfail_request_time",
                                    (System.currentTimeMillis() - time) / 1000 > 30 ? "31" :
                                            String.valueOf((System.currentTimeMillis() - time) / 1000));
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putLong("ad_request_native_banner_time", System
                                    .currentTimeMillis()).apply();
                        }
                    } else {
                        ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                        ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
                    }
                } else {
                    ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                    ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
                }
            } else {
                ((TimeHeaderViewHolder)holder).adFrame.setVisibility(View.GONE);
                ((TimeHeaderViewHolder)holder).divider.setVisibility(View.GONE);
            }
        }
        // The font is created from assets on every header bind.
        Typeface typeface = Typeface.createFromAsset
                (context.getAssets(), "fonts/Roboto-Regular.ttf");
        ((TimeHeaderViewHolder)holder).timeText.setTypeface(typeface);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // loadImages builds image.date as "MMM dd yyyy", so the split gives month, day and year
        // tokens. When the year equals the current year, only the capitalized month and the day
        // are shown. Otherwise the full string is shown, year included.
        String str = image.date;
        if (str != null) {
            String[] strs = str.split(" ");
            if (strs[2].equals(String.valueOf(thisYear))) {
                ((TimeHeaderViewHolder)holder).timeText.setText(capitalize(strs[0]) + " " + strs[1]);
            } else {
                ((TimeHeaderViewHolder)holder).timeText.setText(capitalize(str));
            }
        }
    }

    /**
     * Because it extends ImageViewHolder, the image-item lookups also run on the header layout.
     * findViewById returns null for any id that layout lacks.
     */
    static class TimeHeaderViewHolder extends ImageViewHolder {

        TextView timeText;
        FrameLayout adFrame;
        LinearLayout adLayout;
        View divider;

        public TimeHeaderViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time_header);
            this.adFrame = (FrameLayout) itemView.findViewById(R.id.frame_ad_layout);
            this.adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Any of these views is null if the item layout lacks its id, which is why bindImage checks
     * each one before use.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView selectIcon;
        View maskView;
        TextView durationText;
        ImageView videoIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            this.selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            this.maskView = itemView.findViewById(R.id.mask_view);
            this.durationText = (TextView) itemView.findViewById(R.id.video_duration);
            this.videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        }

    }

    /**
     * Resets every per-row visual on each bind because holders are recycled. It then installs
     * click handlers that capture this row's image and holder, and finally applies the highlighted
     * positions.
     */
    private void bindImage(final Image image, final RecyclerView.ViewHolder holder, final int
            position) {
        String imagePath = image.path;

        if (((ImageViewHolder) holder).thumbnail!=null&&imagePath!=null) {
            // Decodes at most 200x200, center-cropped. The resized result is cached on disk and
            // the memory cache is skipped. A 10% thumbnail loads first, and the placeholder shows
            // until a bitmap arrives.
            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_image)
                    .override(200, 200)
                    .thumbnail(0.1f)
                    .into(((ImageViewHolder) holder).thumbnail);
        }

        // The selection mark is set on every bind because holders are recycled. The highlight
        // loop below may turn it back on. Selection made earlier in selectedImages is restored
        // here.
        if (((ImageViewHolder) holder).selectIcon!=null) {
            ((ImageViewHolder) holder).selectIcon.setVisibility(selectedImages.contains(image) ? View.VISIBLE : View.GONE);
        }

        if (((ImageViewHolder) holder).maskView!=null) {
            ((ImageViewHolder) holder).maskView.setVisibility(selectedImages.contains(image) ? View.VISIBLE : View.GONE);
        }

        // A row counts as video only when its path contains ".mp4".
        if (imagePath != null && imagePath.contains(".mp4")) {
            long time = image.duration;
            if (((ImageViewHolder) holder).durationText!=null) {
                // duration is in milliseconds. An hour or more uses h:mm:ss: 3725000 ms gives 3725
                // s, shown as "1:02:05". Anything shorter uses mm:ss: 95000 ms gives "01:35".
                long sec = time / 1000;
                ((ImageViewHolder) holder).durationText.setText(sec >= 3600
                        ? String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                        : String.format("%02d:%02d", sec / 60, sec % 60));
            }
            if (((ImageViewHolder) holder).videoIcon!=null) {
                ((ImageViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the duration and video icon left behind by a recycled video row.
            if (((ImageViewHolder) holder).durationText!=null) {
                ((ImageViewHolder) holder).durationText.setText("");
            }
            if (((ImageViewHolder) holder).videoIcon!=null) {
                ((ImageViewHolder) holder).videoIcon.setVisibility(View.GONE);
            }
        }

        // Both listeners are replaced on each bind, so they always act on the image currently
        // shown in this holder.
        if (((ImageViewHolder) holder).itemView!=null) {
            (((ImageViewHolder) holder).itemView)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // In selection mode a click toggles this image. Outside it, the click
                            // goes to itemClickListener.
                            if (selectionMode) {
                                if (selectedImages.contains(image)) {
                                    deselect(image);
                                    setSelectionVisible((ImageViewHolder) holder, false);
                                } else {
                                    select(image);
                                    setSelectionVisible((ImageViewHolder) holder, true);
                                }
                            } else {
                                if (itemClickListener != null) {
                                    // getAdapterPosition gives the current position rather than
                                    // the bound one. It is -1 (NO_POSITION) while the adapter is
                                    // updating.
                                    itemClickListener.onItemClick(image, holder.getAdapterPosition());
                                }
                            }
                        }
                    });

            (((ImageViewHolder) holder).itemView)
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A long press enters selection mode and toggles this image in the
                            // same step.
                            selectionMode = true;
                            if (selectedImages.contains(image)) {
                                deselect(image);
                                setSelectionVisible((ImageViewHolder) holder, false);
                            } else {
                                select(image);
                                setSelectionVisible((ImageViewHolder) holder, true);
                            }
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });
        }

        // This loop can only turn the mark on. A listed position shows the mark even if its image
        // is not in selectedImages, and duplicate entries just repeat the same call.
        if (highlightedPositions != null) {
            int m = highlightedPositions.size();
            if (m > 0) {
                for (int i = 0; i < m; i++) {
                    if (position == highlightedPositions.get(i)) {
                        setSelectionVisible((ImageViewHolder) holder, true);
                    }
                }
            }
        }
    }

    /**
     * Unlike bindImage, this does not null-check, so selectIcon and maskView must exist in the
     * layout.
     */
    private void setSelectionVisible(ImageViewHolder holder, boolean visible) {
        if (visible) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds without a duplicate check; the callers test contains first. The listener receives the
     * count after the change.
     */
    private void select(Image image) {
        selectedImages.add(image);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(image, true, selectedImages.size());
        }
    }

    /**
     * remove deletes the first equal entry, and the listener receives the count after the change.
     */
    private void deselect(Image image) {
        selectedImages.remove(image);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(image, false, selectedImages.size());
        }
    }

    /**
     * Source items are expected in display order. A header is added only at a date's first
     * appearance, so an item whose date appeared earlier in the list is placed under whatever
     * header came last.
     */
    public void loadImages(final ArrayList<Image> sourceImages) {
        AsyncTask listLoader = new AsyncTask() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The dialog is shown only when loadComplete is true. Any failure to show it
                    // is ignored, so the load still goes ahead.
                    if (loadComplete) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        try {
                            progressDialog.show();
                        } catch (Exception e) {}
                    }
                    // The start time is recorded whether or not a dialog is shown.
                    loadStartTime = System.currentTimeMillis();
                } catch (Exception e) {}

            }

            protected ArrayList<Image> buildList(Void... voids) {
                try {
                    // The pattern formats in the default locale, so month names follow the device
                    // language. bindHeader later splits this string on spaces.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                    ArrayList<Image> newImages = new ArrayList<>();
                    newImages.clear();
                    int size = sourceImages.size();
                    ArrayList<String> dateAdded = new ArrayList<>();
                    dateAdded.clear();
                    for (int i = 0; i < size; i++) {
                        Image image = sourceImages.get(i);
                        // image.time is in seconds. Multiplying by 1000L gives milliseconds and
                        // keeps the product a long.
                        String strDate = dateFormat.format(new Date(image
                                .time * 1000L));
                        if (!dateAdded.contains(strDate)) {
                            // a header item is inserted before the first image of each date
                            Image timeItem = new Image();
                            timeItem.setItemType(0);
                            timeItem.setPath("time_item");
                            timeItem.setDate(strDate);
                            newImages.add(timeItem);
                            dateAdded.add(strDate);
                        }
                        // Each row is a fresh copy with itemType 1, so the caller's source objects
                        // are never changed.
                        Image image1 = new Image();
                        image1.setItemType(1);
                        image1.setTime(image.time);
                        image1.setDuration(image.duration);
                        image1.setName(image.name);
                        image1.setPath(image.path);
                        newImages.add(image1);
                    }
                    return newImages;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Bridges the raw AsyncTask signature to the typed buildList.
                return buildList((Void[]) objects);
            }

            protected void publishList(ArrayList<Image> newImages) {
                super.onPostExecute(newImages);
                try {
                    if (newImages != null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The list is replaced whole. References obtained earlier from getImages
                        // still point to the old list, and selectedImages is not cleared.
                        images = newImages;
                        notifyDataSetChanged();

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_folder_image"));

                        loadEndTime = System.currentTimeMillis();
                        // Reports seconds to hundredths or finer: 2350 ms gives "2.35s". Ten
                        // seconds or more is always reported as "11s".
                        if (loadEndTime - loadStartTime < 10 * 1000) {
                            FirebaseAnalytic.onEvent(context, "image_loading_time_para",
                                     String.valueOf((loadEndTime - loadStartTime) * 1.0f /1000)
                                             + "s");
                        } else {
                            FirebaseAnalytic.onEvent(context,
                                    "image_loading_time_para", "11s");
                        }
                        loadComplete = true;
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_progressdialog"));
                    } else {
                        // On failure the previous images stay, but the dialog and the broadcast
                        // listeners are still released.
                        loadComplete = true;
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_progressdialog"));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e){}
            }

            @Override
            protected void onPostExecute(Object o) {
                publishList((ArrayList<Image>) o);
            }
        };
        // Each call starts a new task; on completion the latest finished list becomes images.
        listLoader.execute(new Void[0]);
    }

    /**
     * Rebinds every row, which re-applies selection, highlight and video state.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * The row type at a position (0 date header, 1 photo or video); 1 while no list is loaded.
     */
    public int getItemType(int position) {
        return images == null ? 1 : images.get(position).itemType;
    }

    /**
     * Setting false suppresses the progress dialog for the next loadImages only.
     */
    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }

    /**
     * The list is stored by reference and is read on each bind. Changes show only after rows
     * rebind, for example through refreshItems.
     */
    public void setHighlightedPositions(ArrayList<Integer> highlightedPositions) {
        this.highlightedPositions = highlightedPositions;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Returns the live list, so a caller's changes alter the selection directly.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }


    /**
     * Has the same effect as resetSelectedImages. Neither one notifies the listener, rebinds rows
     * or leaves selection mode.
     */
    public void clearSelection() {
        if (selectedImages!=null&&selectedImages.size()>0) {
            selectedImages.clear();
        }
    }

    public void resetSelectedImages() {
        selectedImages.clear();
    }

    /**
     * Destroys the current banner, then asks for the next one to be preloaded and logs that
     * request.
     */
    public void releaseBannerAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
            AdManager.getInstance(context.getApplicationContext()).preloadAds(context, "banner");
            FirebaseAnalytic.onEvent(context, "ad_request_native_banner");
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Registers the SelectionListener, which fires on every toggle made by a click or a long
     * press.
     */
    public void setOnItemLongClickListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface ItemClickListener {

        /**
         * position comes from getAdapterPosition, so header rows are counted in it.
         */
        void onItemClick(Image image, int position);
    }

    public interface SelectionListener {
        /**
         * count is the size of selectedImages after this change.
         */
        void onSelectionChanged(Image image, boolean selected, int count);
    }
}
