/*
 * Shows a list of LUT filter thumbnails over one source bitmap and reports taps to a
 * FilterCallback. Subclasses supply the filter names, the LUT file paths and what a tap does; the
 * constructor fetches both lists, so name index n matches path index n - 1, and index 0 stands for
 * the original. Binding an item builds its LutFilter into lutCache if missing, then either shows a
 * finished thumbnail from filterBitmaps or shows the source and starts a BitmapLoadTask that
 * renders it in the background. Recycled rows give back their LutFilter, and release() frees
 * bitmaps and filters and drops references.
 */
package com.brinelin.imageeditlibrary.editimage.filtershop.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.easylut.LutFactory;
import com.base.common.easylut.LutFilter;
import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter2.Releasable;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

/**
 * Item views must come from createHolder, because onBindViewHolder and onViewRecycled cast to the
 * inner ViewHolder.
 */
public abstract class BaseLutFilterAdapter extends RecyclerView.Adapter implements Releasable {
    /**
     * -1 means nothing is selected; bindItem shows the mask only on the row whose position equals
     * this value.
     */
    protected int selectedPosition = -1;
    protected String[] filterNames;
    protected String[] filterPaths;
    protected Resources resources;
    protected Context context;
    protected Bitmap sourceBitmap;
    /**
     * Keyed by adapter position; entry 0 is made in the constructor and is left alone by
     * releaseHolder, while other entries are built on bind or tap and released when their row is
     * recycled.
     */
    protected android.support.v4.util.ArrayMap<Integer, LutFilter> lutCache = new android.support.v4.util.ArrayMap<>();
    public FrameLayout overlayLayout; //预览View覆盖层
    protected FilterCallback listener;
    /**
     * Rendered thumbnails by position, null until that position's BitmapLoadTask finishes; slot 0
     * is the source bitmap itself, so the original never starts a task.
     */
    protected Bitmap[] filterBitmaps;
    /**
     * Must be set through setMaskView before the first tap, since onClick uses it without a null
     * check.
     */
    protected ImageView maskView;
    /**
     * Holds only the most recently started task, which is the one release() cancels.
     */
    protected BitmapLoadTask loadTask;

    /**
     * Called from this constructor before subclass fields are initialized, so implementations may
     * use only their argument.
     */
    public abstract String[] getFilterNames(Resources resources);

    public abstract String[] getFilterPaths(Context context);

    public abstract void applyFilter(LutFilter lutFilter, int position, String labelText);

    /**
     * The name array needs at least one entry, since slot 0 of filterBitmaps is written straight
     * away.
     */
    public BaseLutFilterAdapter(Context context, Bitmap bitmap, FilterCallback listener) {

        this.context = context;
        this.resources = context.getResources();
        this.sourceBitmap = bitmap;
        this.listener = listener;

    /* 获取滤镜列表 */
        filterNames = getFilterNames(this.resources);

    /* 准备滤镜位图缓存 */
        filterBitmaps = new Bitmap[filterNames.length];
        filterBitmaps[0] = sourceBitmap;   //原图

        // bindItem reads filterPaths[p - 1] for position p, so every name after the first needs a
        // matching path.
        filterPaths = getFilterPaths(context);

    /* 准备滤镜缓存 */
        if (lutCache != null) {
            // The filter from LutFactory.createFilter() serves position 0, so a tap on the
            // original still hands applyFilter a cached filter.
            LutFilter originalFilter = LutFactory.createFilter();
            lutCache.put(0, originalFilter);
        }
    }

    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseLutFilterAdapter.ViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseLutFilterAdapter.ViewHolder myHolder = (BaseLutFilterAdapter.ViewHolder) holder;
        releaseHolder(myHolder);
    }

    public void setOverlayLayout(FrameLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setMaskView(ImageView maskView) {
        this.maskView = maskView;
    }

    /**
     * getAdapterPosition gives -1 for a holder no longer tied to a position, so that case and
     * position 0 both skip eviction. For position 4 the filter at key 4 is removed and released,
     * and the next bind of 4 decodes filterPaths[3] again.
     */
    public void releaseHolder(ViewHolder holder) {
        super.onViewRecycled(holder);

        int position = holder.getAdapterPosition();
        if (position <= 0) {
            return;
        }
        if (lutCache != null) {
            Logger.logDebug("BaseLutFilterAdapter", "回收滤镜位置: " + position);
            LutFilter lutFilter = lutCache.remove(position);
            if (lutFilter != null) {
                lutFilter.release();
                lutFilter = null;
            }
        }
    }

    /**
     * The mask is set before anything else, and the LUT is ensured in lutCache before a thumbnail
     * task starts, because the task reads its filter from the cache.
     */
    public void bindItem(final ViewHolder holder, final int position) {
    /* 选中标记 */
        if (selectedPosition == position) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }

        // After release() both arrays are null, so only the mask state is updated.
        if (filterBitmaps == null || filterNames == null) {
            return;
        }

    /* 加载LUT滤镜 */
        try {
            // Position 2 decodes filterPaths[1]; once cached, rebinding skips the file read.
            if (position > 0 && lutCache.get(position) == null) {
                Bitmap bitmap = BitmapFactory.decodeFile(filterPaths[position - 1]);
                LutFilter lutFilter = LutFactory.createConfigBuilder().withLutBitmap(bitmap).build();
                lutCache.put(position, lutFilter);
            }
        } catch (Exception e) {
            // On a decode or build failure a local "edit error" broadcast goes out, and this bind
            // leaves the row without a new image, label or click handler.
            if (context != null) {
                Intent intent = new Intent("edit error");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);              //发送广播
            }
            return;
        } catch (OutOfMemoryError oom) {
            if (context != null) {
                Intent intent = new Intent("edit error");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);              //发送广播
            }
            return;
        }

    /* 图片 */
        if (filterBitmaps[position] == null) {
            holder.icon.setImageBitmap(sourceBitmap);       //初始原图
            loadTask = new BitmapLoadTask(holder, position);  //异步加载滤镜图
            loadTask.execute(new Integer[]{position});
        } else {
            holder.icon.setImageBitmap(filterBitmaps[position]);        //已经加载过了
        }

    /* 文字 */
        holder.label.setText(filterNames[position]);

    /* 点击事件 */
        holder.icon.setOnClickListener(new View.OnClickListener() {
            // Selecting redraws every row so the old mask hides and the new one shows;
            // listener.onCancel runs before the filter is handed on, and the LUT is rebuilt here
            // if recycling evicted it after bind.
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();     //通知数据改变
                maskView.setVisibility(View.VISIBLE);
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }

        /* 通知监听器 */
                listener.onCancel();

        /* 开始加载滤镜 */
                LutFilter lutFilter = lutCache.get(position);
                if (position > 0 && lutFilter == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filterPaths[position - 1]);
                    lutFilter = LutFactory.createConfigBuilder().withLutBitmap(bitmap).build();
                    lutCache.put(position, lutFilter);
                }
                // Position 0 passes the constructor's default filter together with the first name.
                applyFilter(lutFilter, position, filterNames[position]);
            }
        });

    }

    public BaseLutFilterAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent, false);
        return new BaseLutFilterAdapter.ViewHolder(converView);
    }

    /**
     * Skips the redraw when nothing is selected.
     */
    public void resetSelection() {
        if (selectedPosition == -1) {
            return;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Slot 0 of filterBitmaps is the source bitmap, so the first loop already recycles it and the
     * later sourceBitmap check finds it recycled. The cache loop removes keys 0 up to the size
     * read at the start, releasing each filter it finds.
     */
    @Override
    public void release() {
        try {
            if (filterBitmaps != null) {
                for (Bitmap bitmap : filterBitmaps) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
                filterBitmaps = null;
            }
        } catch (Exception e) {
        }

        if (lutCache != null) {
            int size = lutCache.size();
            for (int i = 0; i < size; i++) {
                LutFilter lutFilter = lutCache.remove(i);
                if (lutFilter != null) {
                    lutFilter.release();
                    lutFilter = null;
                }
            }
            lutCache = null;
        }

        if (filterNames != null) {
            for (String filterName : filterNames) {
                filterName = null;
            }
            filterNames = null;
        }

        if (filterPaths != null) {
            for (String filterPath : filterPaths) {
                filterPath = null;
            }
            filterPaths = null;
        }

        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        context = null;
        resources = null;
        listener = null;
        maskView = null;
        overlayLayout = null;
    }

    /**
     * Renders one thumbnail off the main thread by applying the position's cached LutFilter to
     * sourceBitmap, then stores and shows the result on the main thread.
     */
    private class BitmapLoadTask extends AsyncTask {

        private BaseLutFilterAdapter.ViewHolder holder;
        private int position;

        public BitmapLoadTask(BaseLutFilterAdapter.ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        /**
         * Returns null when the source is gone, the cache has been released, or applying the
         * filter throws; a null result leaves the source image showing.
         */
        protected Bitmap loadBitmap(Integer... params) {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            }
            if (lutCache == null) {
                return null;
            }

            int idx = params[0];
            try {
                LutFilter lutFilter = lutCache.get(idx);
                return lutFilter.applyFilter(sourceBitmap);
            } catch (Exception e) {

            }
            return null;
        }

        protected void applyBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            // filterBitmaps is null once release() has run, so late results are dropped.
            if (filterBitmaps != null) {
                filterBitmaps[position] = bitmap;
                // The holder may have been rebound to another position while the task ran; this
                // check keeps the result off that row while still caching it for later binds.
                if (holder.getAdapterPosition() == position) {
                    holder.icon.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object array; bindItem executes it with an Integer
            // array, so the cast holds.
            return loadBitmap((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            applyBitmap((Bitmap) bitmap);
        }

    }

    /**
     * Looks up the four views of item_filters_with_mask; icon takes the thumbnail and the click,
     * and mask marks the selection.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public TextView label;
        public ImageView mask;

        public ViewHolder(View itemView) {
            super(itemView);

      /* 加载容器 */
            layout = (FrameLayout) itemView.findViewById(R.id.layout);

      /* 拿到图标 */
            icon = (ImageView) itemView.findViewById(R.id.icon);

      /* 拿到文本 */
            label = (TextView) itemView.findViewById(R.id.text);

      /* 选择标记 */
            mask = (ImageView) itemView.findViewById(R.id.mask);

        }
    }
}
