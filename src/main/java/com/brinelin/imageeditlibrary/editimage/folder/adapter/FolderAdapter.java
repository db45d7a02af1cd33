/*
 * Shows background folder entries as tiles. Subclasses supply the names through loadFolderNames
 * and the full path of each position through getItemPath. The constructor loads the names once;
 * position 0 shows a fixed drawable and the other positions load their path through Glide. Tapping
 * a tile records it as selected, rebinds every tile so only that one is highlighted, and reports
 * the position and path to the listener. selectedPosition starts at 0, so the first tile is
 * highlighted until something else is chosen.
 */
package com.brinelin.imageeditlibrary.editimage.folder.adapter;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;

/**
 * 抽象文件加载适配器
 *
 */
abstract public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 选中的位置
     */
    public int selectedPosition = 0;

    /**
     * 文件夹名
     */
    private String[] folderNames;

    /**
     * 内容接口
     */
    private BackgroundSelectListener listener;

    /**
     * The application context is used for Glide loads and path lookups, so bound items and click
     * handlers do not keep the activity.
     */
    private Context appContext;

    public FolderAdapter(Context _context, BackgroundSelectListener l) {
        appContext = _context.getApplicationContext();
        listener = l;
        // The subclass's loadFolderNames runs inside this constructor, before any of the
        // subclass's own field initializers.
        folderNames = loadFolderNames(_context);
    }

    /**
     * 获取项目数长度
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        return folderNames != null ? folderNames.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _container, int _pos) {
        View view = LayoutInflater.from(_container.getContext()).inflate(R.layout.view_fill_item, _container, false);
        return new FolderItemHolder(view);
    }

    /**
     * 获得Item路径
     *
     * @param _context 上下文
     * @param _pos     位置
     * @return path
     */
    abstract public String getItemPath(Context _context, int _pos);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, final int _pos) {
        FolderItemHolder holder = (FolderItemHolder) v;

        // Stops for positions beyond the loaded names, or after release() has cleared them.
        if (folderNames == null || _pos >= folderNames.length) {
            // void holder
            return;
        }

        if (_pos == 0) {
            // first
            holder.iconView.setImageResource(R.drawable.shape_border_background_collage);

        } else {
            String imagePath = getItemPath(appContext, _pos);
            // Caches everything on disk and first shows a one-tenth-size thumbnail while the full
            // image loads.
            Glide.with(appContext).load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .into(holder.iconView);
        }

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedPosition = _pos;
                notifyDataSetChanged();

                // Copies the listener into a local so a release() running between the null check
                // and the call cannot null it.
                final BackgroundSelectListener sl = listener;
                if (sl != null) {
                    sl.onItemSelected(_pos, getItemPath(appContext, _pos));
                }
            }
        });

        // Set on every bind so a reused view never keeps another item's highlight.
        if (selectedPosition == _pos) {
            holder.frameLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            holder.frameLayout.setBackgroundResource(0);
        }
    }

    /**
     * 加载文件夹名
     *
     * @param _context 上下文
     * @return String[]
     */
    protected abstract String[] loadFolderNames(Context _context);

    /**
     * 重置选择
     */
    public void resetSelection() {
        // Returns the highlight to the fixed tile at position 0 and rebinds.
        selectedPosition = 0;
        notifyDataSetChanged();
    }


    /**
     * 释放资源
     */
    public void release() {

        // Rebinds while the names are still present; after the fields are cleared the count is 0
        // and clicks reach no listener.
        resetSelection();
        appContext = null;
        listener = null;
        folderNames = null;
    }


    /**
     * 选择第一个
     */
    public void selectFirstFolder() {
        // Position 1 is the first real entry, because position 0 is the fixed tile; with fewer
        // than two entries getItemPath returns a single space, and that is what the listener
        // receives.
        selectedPosition = 1;
        notifyDataSetChanged();

        final BackgroundSelectListener sl = listener;
        if (sl != null) {
            sl.onItemSelected(1, getItemPath(appContext, 1));
        }
    }

    public class FolderItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout frameLayout;
        public ImageView iconView;

        public FolderItemHolder(View _view) {
            super(_view);
            frameLayout = (LinearLayout) _view.findViewById(R.id.frame_item_layout);
            iconView = (ImageView) _view.findViewById(R.id.icon);
        }
    }
}
