/*
 * Lists photo filters in a RecyclerView and shows each one applied to the source bitmap as a
 * thumbnail. Labels come from a string-array resource. Thumbnails are cached in a parallel array
 * whose slot 0 is the source itself, and any other empty slot shows the source while a background
 * AsyncTask renders the filtered copy and fills the cache. A click marks the row selected, shows
 * the preview views and passes that row's Filter, label and index to the listener. release
 * recycles the cached thumbnails and the source, empties the filter list and cancels the latest
 * task.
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
import com.filter.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 底图等效果
 *
 */
public class LazyFilterAdapter extends RecyclerView.Adapter implements FilterSelectable {


    private Context context;


    private FilterListener listener;

    /**
     * 滤镜名称
     */
    private String[] filterNames;

    /**
     * 缩略图
     */
    private Bitmap[] thumbnails;


    /**
     * Indexed by row; populateFilters fills indexes 0 to 5, with null at index 0.
     */
    private List<Filter> filterList = new ArrayList<Filter>();

    /**
     * 输入图片
     */
    private Bitmap sourceBitmap;

    /**
     * Holds only the most recently started task; earlier tasks keep running without a reference
     * here.
     */
    private ThumbnailTask thumbnailTask;

    public ImageView previewImage;

    public FrameLayout previewLayout;

    public LazyFilterAdapter(Context context, Bitmap source, FilterListener listener) {
        this.context = context;
        this.sourceBitmap = source;
        this.listener = listener;


        // The array's length sets getItemCount and the cache size, while filterList has entries
        // only for indexes 0 to 5.
        filterNames = context.getResources().getStringArray(R.array.fruit_filters);

        thumbnails = new Bitmap[filterNames.length];
        // Because slot 0 is filled in advance, the first row never starts a render task, and
        // release later recycles this same bitmap through the cache.
        thumbnails[0] = sourceBitmap;//默认第一个滤镜

        populateFilters();
    }

    private void populateFilters() {
        // createFilter returns null for 0, so index 0 holds null and indexes 1 to 5 hold the
        // library sample filters.
        int count = 6;// 5 sample filters
        for (int i = 0; i < count; i++) {
            filterList.add(createFilter(i));
        }
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    public void setPreviewLayout(FrameLayout previewLayout) {
        this.previewLayout = previewLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterView((LazyFilterViewHolder) holder, position);
    }

    public LazyFilterViewHolder createFilterViewHolder(ViewGroup parent,
                                                       int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent, false);
        LazyFilterViewHolder viewHolder = new LazyFilterViewHolder(itemLayoutView);

        return viewHolder;
    }

    public void bindFilterView(LazyFilterViewHolder holder, final int position) {
        if (selectedIndex == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        if (null != thumbnails && null != filterNames) {
            LazyFilterViewHolder viewHolder = holder;
            Bitmap cacheBitmap = thumbnails[position];
            // An uncached row shows the source at once and starts a task; a failed render leaves
            // the slot null, so the next bind of that row starts another task.
            if (cacheBitmap == null) {
                // 缩略图未生成时先显示原图，再异步生成
                viewHolder.iconView.setImageBitmap(sourceBitmap);
                // Each bind of an uncached row starts its own task, so a row scrolled past quickly
                // can have several tasks running at once.
                thumbnailTask = new ThumbnailTask(viewHolder, position);
                thumbnailTask.execute(position);
            } else {
                viewHolder.iconView.setImageBitmap(cacheBitmap);
            }
            // bind TextView
            viewHolder.textView.setText(filterNames[position]);
            viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    notifyDataSetChanged();

                    if (null != previewImage) {
                        previewImage.setVisibility(View.VISIBLE);
                    }

                    if (null != previewLayout) {
                        previewLayout.setVisibility(View.VISIBLE);
                    }

                    if (null != listener) {
                        listener.onFilterItemClick();
                        // For row 0 the Filter passed to the listener is null.
                        listener.onFilterSelected(filterList.get(position), position, filterNames[position]);
                    }
                }
            });
        }
    }

    /**
     * Maps rows 1 to 5 to one library sample filter each; any other index, including 0, yields
     * null.
     */
    private Filter createFilter(int position) {
        Filter filter = null;

        switch (position) {
            case 1:
                filter = com.filter.photofilters.SampleFilters.getStarLitFilter();
                break;
            case 2:
                filter = com.filter.photofilters.SampleFilters.getBlueMessFilter();
                break;
            case 3:
                filter = com.filter.photofilters.SampleFilters.getAweStruckVibeFilter();
                break;
            case 4:
                filter = com.filter.photofilters.SampleFilters.getLimeStutterFilter();
                break;
            case 5:
                filter = com.filter.photofilters.SampleFilters.getNightWhisperFilter();
                break;
            default:
                break;
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return null != filterNames ? filterNames.length : 0;
    }


    public class LazyFilterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public ImageView iconView;
        public TextView textView;
        public ImageView maskView;

        public LazyFilterViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            frameLayout = (FrameLayout) itemLayoutView
                    .findViewById(R.id.layout);
            iconView = (ImageView) itemLayoutView.findViewById(R.id.icon);
            textView = (TextView) itemLayoutView.findViewById(R.id.text);
            maskView = (ImageView) itemLayoutView.findViewById(R.id.mask);
        }
    }

    /**
     * Renders one row's thumbnail off the main thread and caches it on the main thread; the row
     * comes from the constructor, and the execute argument is not read.
     */
    private class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {
        private LazyFilterViewHolder holder;
        private int position = -1;

        public ThumbnailTask(LazyFilterViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmap = null;
            if (null != filterList) {
                Filter filter = filterList.get(position);
                // A row without a filter finishes with null and leaves its cache slot empty.
                if (filter == null) {
                    return null;
                }

                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    try {
                        // The filter works on a mutable ARGB_8888 copy, so the shared source that
                        // other rows display is not changed.
                        Bitmap inputImage = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        bitmap = filter.processFilter(inputImage);
                    } catch (Exception | OutOfMemoryError e) {
                        bitmap = null;
                    }

                }

            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }


        protected void showThumbnail(Bitmap result) {
            // onPostExecute runs on the main thread, so this write to the cache needs no locking;
            // thumbnails is null after release, which stops late tasks from caching.
            if (null != result && null != thumbnails) {
                thumbnails[position] = result;//cache
                // The holder may have been rebound to another row while the task ran, so the image
                // is set only if it still shows this position; the cache is filled either way.
                if (holder.getAdapterPosition() == position) {
                    holder.iconView.setImageBitmap(result);
                }
            }
        }

    }

    /**
     * -1 means no row is selected, and bindFilterView hides every mask.
     */
    private int selectedIndex = -1;

    public void setSelectedPosition(int position) {
        selectedIndex = position;// selector
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (selectedIndex == -1)
            return;

        selectedIndex = -1;
        notifyDataSetChanged();
    }


    @Override
    public void release() {
        try {
            if (thumbnails != null) {
                // thumbnails[0] is the source bitmap, so this loop recycles it and the later
                // source check finds it already recycled; the caller's bitmap is unusable
                // afterwards.
                for (Bitmap bitmap : thumbnails) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
                thumbnails = null;
            }
        } catch (Exception e) {
            // do nothing
        }

        if (filterList != null) {
            for (int i = 0; i < filterList.size(); ++i) {
                filterList.remove(i);
            }
            filterList.clear();
            filterList = null;
        }

        if (filterNames != null) {
            for (String str : filterNames) {
                str = null;
            }
            filterNames = null;
        }

        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
            // do nothing
        }


        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this task won't
        // write to the cache; other running tasks are not cancelled.
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
        }

        context = null;
        listener = null;
        previewImage = null;
        previewLayout = null;
    }
}
