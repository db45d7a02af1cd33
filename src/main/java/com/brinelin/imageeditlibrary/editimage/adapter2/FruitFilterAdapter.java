/*
 * Lists photo filters named by the fruit_filters string array. Position 0 is the untouched source,
 * and positions 1 to 5 map to fixed SampleFilters factories. Thumbnails load lazily: on bind, an
 * empty cache slot shows the source and starts a FilterLoadTask, which applies the filter off the
 * UI thread, stores the result in filterBitmaps and updates the holder if it still shows that
 * position. Tapping an item sets the selection, shows the overlay and panel views, and calls
 * onCancel and then onFilterApplied with the Filter object. release() recycles the cached bitmaps
 * and the source, then cancels the most recent task.
 */
package com.brinelin.imageeditlibrary.editimage.adapter2;

import com.brinelin.imageeditlibrary.R;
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

import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 *辅助
 *
 */
public class FruitFilterAdapter extends RecyclerView.Adapter implements Releasable {

    private Context context;

    /**
     * Titles from the resource array; their length sets both the item count and the size of the
     * thumbnail cache.
     */
    private String[] filterNames;

    /**
     * 叠加后视图
     */
    private Bitmap[] filterBitmaps;


    /**
     * Filled by populateFilters with one entry per position 0 to 5; entry 0 is null because
     * createFilter has no case for it.
     */
    private List<Filter> filterList = new ArrayList<>();


    private FilterCallback listener;


    /**
     * 图片资源
     */
    private Bitmap sourceBitmap;


    /**
     * Only the most recently started task is kept, so release() can cancel only that one.
     */
    private FilterLoadTask loadTask;

    /**
     * 面板
     */
    public FrameLayout panelLayout;


    public ImageView overlayImage;


    /**
     * -1 means no item is selected; the mask view shows only on the item whose position matches.
     */
    private int selectedPosition = -1;


    /**
     * 初始化适配器
     *
     * @param _context   上下文
     * @param _srcBitmap 资源
     * @param _listener  接口
     */
    public FruitFilterAdapter(final Context _context, final Bitmap _srcBitmap, FilterCallback _listener) {

        context = _context;
        sourceBitmap = _srcBitmap;
        listener = _listener;

        filterNames = _context.getResources().getStringArray(R.array.fruit_filters);
        // Slot 0 then gets the source itself, so position 0 never starts a load task; the other
        // slots stay null until their task delivers a result.
        filterBitmaps = new Bitmap[filterNames.length];

        // first item
        filterBitmaps[0] = sourceBitmap;

        //初始化
        populateFilters();

    }


    /**
     * Positions 1 to 5 get a SampleFilters filter; any other position, 0 included, gets null.
     */
    private Filter createFilter(int _pos) {
        Filter filter = null;

        switch (_pos) {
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

    private void populateFilters() {
        // Adds in position order, so filterList.get(n) is the filter for position n.
        for (int i = 0; i < 6; i++) {
            filterList.add(createFilter(i));
        }
    }


    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _container, int _pos) {

        return createHolder(_container, _pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int _pos) {
        PhotoItemHolder holder = (PhotoItemHolder) v;

        bindHolder(holder, _pos);

    }

    /**
     * 设置布局
     *
     * @param panelLayout pan
     */
    public void setPanelLayout(FrameLayout panelLayout) {
        this.panelLayout = panelLayout;
    }

    /**
     * 设置叠加图
     *
     * @param overlayImage img
     */
    public void setOverlayImage(ImageView overlayImage) {
        this.overlayImage = overlayImage;
    }


    /**
     * The mask visibility is set before the null check so the selection still shows after
     * release().
     */
    public void bindHolder(PhotoItemHolder holder, final int _pos) {
        if (selectedPosition == _pos) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        if (filterBitmaps == null || filterNames == null) {
            return;
        }

        Bitmap bitmap = filterBitmaps[_pos];
        // Until the task finishes, the unfiltered source stands in as the thumbnail. A null result
        // leaves the slot empty, so the next bind of this position starts another task.
        if (bitmap == null) {
            holder.iconView.setImageBitmap(sourceBitmap);

            loadTask = new FilterLoadTask(holder, _pos);
            // The argument is passed along, but the task uses the position given to its
            // constructor.
            loadTask.execute(_pos);
        } else {
            holder.iconView.setImageBitmap(bitmap);
        }

        holder.titleView.setText(filterNames[_pos]);

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = _pos;
                notifyDataSetChanged();

                //show overlay
                if (overlayImage != null) {
                    overlayImage.setVisibility(View.VISIBLE);
                }

                if (panelLayout != null) {
                    panelLayout.setVisibility(View.VISIBLE);
                }

                if (listener != null) {
                    //clear other mask item
                    listener.onCancel();
                    // Sends the Filter object itself, null for position 0, so the receiver applies
                    // it to the full image; no cached thumbnail is passed.
                    listener.onFilterApplied(filterList.get(_pos), _pos, filterNames[_pos]);
                }
            }
        });
    }

    public PhotoItemHolder createHolder(ViewGroup _container, int _pos) {
        View view = LayoutInflater.from(_container.getContext()).inflate(R.layout.item_filters_with_mask, _container, false);
        return new PhotoItemHolder(view);
    }


    /**
     * Skips the rebind when nothing is selected.
     */
    public void clearSelection() {
        if (selectedPosition == -1) {
            return;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * No bounds check; -1 clears the selection.
     */
    public void setSelectedPosition(int _pos){
        selectedPosition = _pos;
        notifyDataSetChanged();
    }


    @Override
    public void release() {
        try {
            if (filterBitmaps != null) {
                // Slot 0 holds the source bitmap, so this loop recycles it too, and the source
                // check further down then finds it already recycled.
                for (Bitmap bitmap : filterBitmaps) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                filterBitmaps = null;
            }
        } catch (Exception e) {
            //ignore...
        }

        if (filterList != null) {
            for (int i = 0; i < filterList.size(); i++) {
                filterList.remove(i);
            }

            filterList.clear();
            filterList = null;
        }

        if (filterNames != null) {
            for (String name : filterNames) {
                name = null;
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

        // cancel(true) interrupts the running task, and a cancelled AsyncTask does not reach
        // onPostExecute, so its result is never written into the cache.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        context = null;
        listener = null;
        overlayImage = null;
        panelLayout = null;
    }

    public class PhotoItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout frameLayout;
        public ImageView iconView;
        public ImageView maskView;
        public TextView titleView;

        public PhotoItemHolder(View _view) {
            super(_view);
            frameLayout = (FrameLayout) _view.findViewById(R.id.layout);
            iconView = (ImageView) _view.findViewById(R.id.icon);
            titleView = (TextView) _view.findViewById(R.id.text);
            maskView = (ImageView) _view.findViewById(R.id.mask);
        }
    }

    /**
     * Renders one position's thumbnail in the background. It keeps the holder it was started with,
     * which RecyclerView may bind to another item before the task finishes.
     */
    private class FilterLoadTask extends AsyncTask<Integer, Integer, Bitmap> {

        private PhotoItemHolder holder;

        private int position;


        public FilterLoadTask(PhotoItemHolder parent, int _pos) {
            holder = parent;
            position = _pos;
        }


        @Override
        protected Bitmap doInBackground(Integer... values) {

            return loadFilter(values);
        }


        /**
         * Runs on the background thread and returns null for a missing filter, a missing or
         * recycled source, or any Exception or OutOfMemoryError while processing, so a failure
         * never reaches the UI as an error. The filter works on a bitmap made from the source with
         * createBitmap.
         */
        protected Bitmap loadFilter(Integer... values) {
            if (filterList != null) {
                Filter selFilter = filterList.get(position);
                Bitmap cacheBM;
                if (selFilter == null) {
                    return null;
                }

                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return null;
                } else {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap);
                        cacheBM = selFilter.processFilter(bitmap);
                        return cacheBM;

                    } catch (Exception | OutOfMemoryError e) {
                        return null;
                    }
                }
            }
            return null;

        }


        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }


        /**
         * Runs on the UI thread. The result is cached even if the holder has moved on, but it is
         * only drawn when the holder's adapter position still equals this task's position;
         * otherwise a recycled view would show another item's thumbnail.
         */
        protected void showResult(Bitmap result) {
            if (result != null && filterBitmaps != null) {
                filterBitmaps[position] = result;
                if (holder.getAdapterPosition() == position) {
                    holder.iconView.setImageBitmap(result);
                }
            }
        }

    }
}
