/*
 * Supplies a RecyclerView with one row per vintage filter named in a string-array resource. Row 0
 * shows the source bitmap. Each other row first shows the source as a placeholder while an
 * AsyncTask filters the image and caches the result in previews, so later binds reuse it. Pending
 * tasks are tracked in loadTasks until they finish, which lets release cancel the rest before
 * recycling every bitmap. Tapping a row marks it selected, shows the host mask views and reports
 * the position and name to the FilterCallback.
 */
package com.brinelin.imageeditlibrary.editimage.adapter2;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜适配器
 */
public class VintageFilterAdapter extends RecyclerView.Adapter implements Releasable {


    /**
     * Loaded from R.array.vintage_filters; its length fixes both the row count and the size of
     * previews.
     */
    private String[] filterNames;
    /**
     * Per-row cache indexed by position; null means not yet generated or the filter failed.
     */
    private Bitmap[] previews;//预览图

    private int selectedPosition = -1;
    private Context context;//上下文
    private Bitmap sourceBitmap;//原图
    private FilterCallback callback;//事件回调
    /**
     * Only the most recently started task; loadTasks holds every pending one.
     */
    private FilterTask loadTask;//生成预览图
    private List<FilterTask> loadTasks = new ArrayList<>();

    //水印
 public FrameLayout maskContainer;
    public ImageView maskImage;

    public VintageFilterAdapter(Context context, Bitmap source, FilterCallback callback) {
        this.context = context;
        this.sourceBitmap = source;
        this.callback = callback;
        Resources res = context.getResources();
        this.filterNames = res.getStringArray(R.array.vintage_filters);
        previews = new Bitmap[filterNames.length];
        // Seeding slot 0 with the source means row 0 never starts a filter task.
        previews[0] = sourceBitmap;
    }

    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((ViewHolder) viewHolder), position);
    }

    public void setMaskContainer(FrameLayout maskContainer) {
        this.maskContainer = maskContainer;
    }

    public void setMaskImage(ImageView maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public ImageView mask;
        public TextView label;

        public ViewHolder(View view) {
            super(view);
            layout = (FrameLayout) view.findViewById(R.id.layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.text);
            mask = (ImageView) view.findViewById(R.id.mask);
        }
    }


    public void bindItem(final ViewHolder holder, final int position) {
        //设置遮罩状态
        if (selectedPosition == position) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }

        // Skipped once release has nulled the arrays.
        if (previews != null && filterNames != null) {
            Bitmap preview = previews[position];
            // An empty slot shows the source as a placeholder and starts a task that fills the
            // slot.
            if (preview == null) {
                //原图
                holder.icon.setImageBitmap(sourceBitmap);//默认原图
                //初始化滤镜图片
                loadTask = new FilterTask(holder, position);
                loadTasks.add(loadTask);
                // Every pending task is kept, so release cancels all of them. A rebind
                // before a task finishes can start a second task for the same position.
                loadTask.execute(position);
            } else {
                holder.icon.setImageBitmap(preview);
            }
            //滤镜名称
            holder.label.setText(filterNames[position]);

            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The selection is stored before the refresh, so the rebind moves the
                    // indicator to this row.
                    selectedPosition = position;
                    notifyDataSetChanged();//刷新界面
                    //显示遮罩
                    if (maskImage!=null){
                        maskImage.setVisibility(View.VISIBLE);

                    }
                    if (maskContainer!=null){
                        maskContainer.setVisibility(View.VISIBLE);
                    }
                    if (callback != null) {
                        callback.onCancel();
                        // Only the position and name reach the callback, through onCancel then
                        // onError; the cached preview bitmap is not passed.
                        callback.onError(position, filterNames[position]);
                    }
                }
            });

        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent, false);
        return new ViewHolder(v);
    }

    /**
     * 重置选择状态
     */
    public void clearSelection() {
        // Skips a full refresh when nothing is selected.
        if (selectedPosition == -1) {
            return;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        // Always refreshes, even if the position is unchanged.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        // A cancelled AsyncTask never runs onPostExecute, so none of these tasks writes into
        // previews afterwards.
        for (FilterTask task : loadTasks) {
            task.cancel(true);
        }
        loadTasks.clear();
        try {
            if (previews != null) {
                // previews[0] is the source bitmap, so this loop recycles it, and the isRecycled
                // check below then skips a second recycle.
                for (Bitmap b : previews) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                previews = null;
            }
        } catch (Exception e) {
        }

        if (filterNames != null) {
            for (String n : filterNames) {
            }
            filterNames = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
        }
        // loadTask is normally also in loadTasks; cancelling a task that is already cancelled or
        // finished has no effect.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        context = null;
        callback = null;
        maskImage=null;
        maskContainer=null;
    }


    /**
     * 加载预览图 filterTask
     */
    private class FilterTask extends AsyncTask<Integer, Object, Bitmap> {

        /**
         * Holds the holder it was created for; if RecyclerView reuses that holder for another row
         * first, the result is only cached and not shown on its icon.
         */
        private ViewHolder holder;
        /**
         * The row this task fills, checked against the holder's current position when the result
         * arrives.
         */
        private int position;

        public FilterTask(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        protected Bitmap applyFilter(Integer... param) {
            // Runs on the background thread; returns null once the source has been recycled.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                int position = param[0];
                //异步生成滤镜
                try {
                    Bitmap temp = Bitmap.createBitmap(sourceBitmap);
                    // The position doubles as the filter index for PhotoProcessing.
                    return PhotoProcessing.filterPhoto(temp, position);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }
            // Exceptions and OutOfMemoryError both end here with null, leaving the slot empty, so
            // a later bind starts a new task.
            return null;
        }

        protected void showResult(Bitmap result) {

            // previews is null after release, so late results are dropped.
            if (result != null && previews != null) {

                previews[position] = result;
                // getAdapterPosition returns NO_POSITION for a detached holder, which never
                // matches a real row.
                if (holder.getAdapterPosition() == position) {
                    holder.icon.setImageBitmap(result);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            return applyFilter(integers);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; removing itself keeps loadTasks limited to pending tasks.
            loadTasks.remove(this);
            showResult(bitmap);
        }


    }
}
