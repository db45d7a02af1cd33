/*
 * Shows a list of media file paths as zoomable pages, loading each through Glide into an
 * ImageViewTouch, and reports user actions as local broadcasts instead of callbacks. Any path
 * containing ".mp4" is treated as video: zoom is turned off, a video icon is shown, touches on the
 * image send "dismiss_share_anima", and a tap on the icon sends "play_video". setImages swaps the
 * list, but rows are only redrawn when refresh is called.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImagePreviewAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Overwritten on each bind, so it holds whichever path was bound most recently.
     */
    private String currentPath;

    public ImagePreviewAdapter(Context mcontext, ArrayList<String> selectedImages) {
        this.context = mcontext;
        this.imagePaths = selectedImages;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder recyclerHolder, int position) {

        ImageViewHolder holder = (ImageViewHolder) recyclerHolder;
        bindImage(holder, position);
    }

    public void bindImage(final ImageViewHolder holder, final int position){
        try {
            final String path = imagePaths.get(position);
            currentPath = path;
            if (path != null) {
                // The test is a substring match anywhere in the path, e.g. "/dcim/clip.mp4" is
                // treated as video.
                if (path.contains(".mp4")) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                    // Both branches set the icon and zoom state because a recycled holder may have
                    // shown the other media type.
                    holder.imageView.setScaleEnabled(false);

                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.videoIcon.setBackgroundResource(0);
                    holder.imageView.setScaleEnabled(true);
                }
                try {
                    // thumbnail(0.1F) shows a tenth-size version first; skipMemoryCache with
                    // RESULT keeps only the transformed result in the disk cache.
                    Glide.with(context).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().fitCenter().thumbnail(0.1F).into(holder.imageView);
                } catch (Exception e) {

                }
                // For video every touch event is consumed and each one sends the broadcast, so the
                // view's own zoom and tap gestures never run. For images false is returned so
                // ImageViewTouch handles the gestures.
                holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (path.contains(".mp4")) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_share_anima"));
                            return true;
                        }
                        return false;
                    }
                });
                // For images this single tap sends the same dismiss broadcast; for video the touch
                // listener has already consumed the events.
                holder.imageView.setSingleTapListener(new ImageViewTouch.OnSingleTapListener() {
                    @Override
                    public void onSingleTap() {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dismiss_share_anima"));
                    }
                });
                holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("play_video"));
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * The new list is not shown until refresh is called.
     */
    public void setImages(ArrayList<String> selectedImagePaths) {
        this.imagePaths = selectedImagePaths;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_item, parent, false);
        return new ImageViewHolder(view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch imageView;
        public ImageView videoIcon;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageViewTouch) itemView.findViewById(R.id.imageView);
            // Each holder is set to fit its content to the screen once, at creation, rather than
            // on every bind.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        }
    }
}
