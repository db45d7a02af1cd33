/*
 * Shows a RecyclerView strip of vintage effects, one per entry of the vintage_filters string
 * array, each previewed by running PhotoProcessing on the source bitmap. Thumbnails live in cache,
 * indexed by position, with slot 0 holding the source itself. An empty slot shows the source as a
 * placeholder while a ProcessTask computes the effect in the background and writes it back.
 * Tapping a row moves the selection mask, reveals the preview views and reports the position and
 * name to the listener. release recycles the cached and source bitmaps, cancels the latest task
 * and drops the remaining references.
 */
package com.brinelin.imageeditlibrary.editimage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterListener;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

public class VintageFilterAdapter extends RecyclerView.Adapter implements FilterSelectable {

    private Context context;
    private Bitmap sourceBitmap;
    private FilterListener listener;
    private String[] filterNames;
    /**
     * One slot per filter name; null means the thumbnail has not been computed yet.
     */
    private Bitmap[] cache;

    private int selectedIndex = -1;

    public ImageView previewImage;
    public FrameLayout previewContainer;

    /**
     * Holds only the most recently started task; earlier ones keep running without a reference
     * here.
     */
    private ProcessTask loadTask;

    @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
     }
    @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((VintageViewHolder) holder, position);
    }
    public VintageFilterAdapter(Context context, Bitmap srcBitmap, FilterListener listener) {
        this.context = context;
        sourceBitmap = srcBitmap;
        this.listener = listener;

        filterNames = context.getResources().getStringArray(R.array.vintage_filters);
        cache = new Bitmap[filterNames.length];
        // Position 0 is the unprocessed source, so that row never starts a task.
        cache[0] = sourceBitmap;
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    public void setPreviewContainer(FrameLayout previewContainer) {
        this.previewContainer = previewContainer;
    }

    public VintageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_filters_with_mask, parent, false);
        return new VintageViewHolder(view);
    }
    public class VintageViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView iconView;
        public TextView labelView;
        public ImageView maskView;

        public VintageViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (TextView) itemView.findViewById(R.id.text);
            maskView = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    /**
     * Runs on every rebind, so the mask state is reset each time.
     */
    public void bindItem(VintageViewHolder holder,final int position) {
        if (selectedIndex == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        if (cache != null && filterNames != null) {
            Bitmap image = cache[position];
            if (image == null) {
                holder.iconView.setImageBitmap(sourceBitmap);
                // Each bind that finds an empty slot starts its own task, so a row rebound before
                // its result arrives starts another task for the same position.
                loadTask = new ProcessTask(holder, position);
                loadTask.execute(position);
            } else {
                holder.iconView.setImageBitmap(image);
            }

            holder.labelView.setText(filterNames[position]);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound.
                    selectedIndex = position;
                    // Rebinds all rows, and rows still missing a thumbnail start another task.
                    notifyDataSetChanged();

                    // Show the preview
                    if (previewImage != null) {
                        previewImage.setVisibility(View.VISIBLE);
                    }
                    if (previewContainer != null) {
                        previewContainer.setVisibility(View.VISIBLE);
                    }

                    if (listener != null) {
                        listener.onFilterStart();
                        // Only the position and name are passed; no drawable is built here.
                        listener.onFilterSelected(position, filterNames[position]);
                    }
                }
            });
        } else {
            return;
        }
    }
    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }

    public void select(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        //try to clear last selection
        if (selectedIndex == -1) {
            return;
        } else {
            selectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        try {
            if (cache != null) {
                // cache[0] is sourceBitmap, so this loop already recycles the source and the check
                // below finds it recycled.
                for (Bitmap bitmap : cache) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                cache = null;
            }
        } catch (Exception ex) {
        }
        if (filterNames != null) {
            for (String name : filterNames) {
            }
            filterNames = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ex) {
        }
        if (loadTask != null) {
            // Only the latest task is cancelled; an earlier task that finishes afterwards meets
            // cache == null in showResult and stores nothing.
            loadTask.cancel(true);
        }
        context = null;
        listener = null;
        previewImage = null;
        previewContainer = null;
    }

    /**
     * Keeps the holder and position from bind time; execute is given the same position.
     */
    private class ProcessTask
            extends AsyncTask<Integer,Object,Object> {
        private VintageFilterAdapter.VintageViewHolder holder;
        private int position;

        public ProcessTask(VintageFilterAdapter.VintageViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // A missing or recycled source returns null, and showResult then leaves the
            // placeholder.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            }
            int position = params[0].intValue();
            Bitmap result = null;
            try {
                // The effect runs on a bitmap from createBitmap rather than on the field itself,
                // and the row position doubles as the effect index for PhotoProcessing.process.
                Bitmap source = Bitmap.createBitmap(sourceBitmap);
                result = PhotoProcessing.process(source, position);
            } catch (Exception | OutOfMemoryError ex) {
            }
            // Failures, including running out of memory, return null, so the row keeps the source
            // placeholder.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, where the cache and views can be touched.
            showResult((Bitmap) result);
        }

        protected void showResult(Bitmap image) {
            // cache is null after release, so late results are dropped.
            if (image == null || cache == null) {
                return;
            }
            cache[position] = image;
            // The holder may have been reused for another row by now; its icon is replaced only if
            // it still shows this position, while the cache keeps the result either way.
            if (holder.getAdapterPosition() == position) {
                holder.iconView.setImageBitmap(image);
            }
        }
    }

}
