/*
 * RecyclerView adapter for the tag sticker panel. Each of the fifteen rows decodes its bundled
 * drawable at reduced size, shows a download badge when TagResources reports the tag as not ready,
 * and highlights the row whose position equals selectedIndex. One shared click listener recovers
 * the row's holder from the image's view tag. For a ready tag it selects the row and calls
 * onFrameChanged; otherwise it passes the holder and position to onItemSelected.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.tag;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.helper2.Logger;
import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.editimage.fragment.EditPanelListener;
import com.brinelin.imageeditlibrary.editimage.resources.TagResources;

public class StickerListAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no row is highlighted; selectIndex also accepts -1 to clear the selection.
     */
    public int selectedIndex = -1;
    private EditPanelListener listener;
    private Context context;
    /**
     * One instance serves every row; it finds the tapped row through the holder stored as the
     * ImageView's tag in bindTag.
     */
    private TagClickListener clickListener = new TagClickListener();

    private int[] tagResIds = {
            R.drawable.iv_tag_1,
            R.drawable.iv_tag_2,
            R.drawable.iv_tag_4,
            R.drawable.iv_tag_6,
            R.drawable.iv_tag_7,
            R.drawable.iv_tag_9,
            R.drawable.iv_tag_10,
            R.drawable.iv_tag_11,
            R.drawable.iv_tag_12,
            R.drawable.iv_tag_13,
            R.drawable.iv_tag_14,
            R.drawable.iv_tag_15,
            R.drawable.iv_tag_16,
            R.drawable.iv_tag_19,
            R.drawable.iv_tag_20,
    };

    public StickerListAdapter(Context context, EditPanelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tagResIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so onCreateViewHolder always receives 1, which
        // inflateHolder ignores.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTag((FrameItem) viewHolder, i);
    }

    public void bindTag(FrameItem holder, final int position) {
        // TagClickListener reads this tag back in onClick to get the holder; without it that
        // lookup gets no holder.
        holder.image.setTag(holder);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves both width and height, so the decoded bitmap holds about a quarter
        // of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), tagResIds[position], options);
        holder.image.setImageBitmap(bitmap);
        // the first four tags never need a download
        if (position < 4) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            // Readiness is looked up by the adapter position, that is the index into tagResIds,
            // not by the number in the drawable's name.
            if (TagResources.isTagReady(context.getApplicationContext(), position)) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        holder.image.setOnClickListener(clickListener);
        if (selectedIndex == position) {
            holder.frame.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            holder.frame.setBackgroundResource(0);
        }
    }

    public FrameItem inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tag_item, parent, false);
        return new FrameItem(view);
    }

    public void reset() {

    }

    public void selectIndex(int index) {
        // The accepted range is -1 to 14; any other value is ignored and nothing changes.
        if (index < -1 || index > tagResIds.length - 1) return;
        // Skips a full rebind when the requested index is already selected.
        if (selectedIndex != index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public class FrameItem extends RecyclerView.ViewHolder {
        public ImageView image;
        public FrameLayout frame;
        public ImageView downloadIcon;
        public RotateLoading loadingView;

        public FrameItem(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            frame = (FrameLayout) itemView.findViewById(R.id.tag_item_layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
            loadingView = (RotateLoading) itemView.findViewById(R.id.loading_tag);
        }
    }

    private final class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FrameItem holder = (FrameItem) v.getTag();
            // Uses the holder's current adapter position rather than a position captured at bind
            // time.
            int position = holder.getAdapterPosition();
            Logger.logDebug("TagStickerAdapter", "ImageClick(): 点击了贴图，将贴图添加进屏幕");
            // Readiness is checked again at tap time, so a tag that finished downloading after the
            // row was bound is selected directly.
            if (TagResources.isTagReady(context.getApplicationContext(), position)) {
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFrameChanged(position);
                }
            } else {
                Logger.logDebug("TagStickerAdapter", "ImageClick(): 点击了服务器资源贴图， 开始下载");
                if (listener != null) {
                    // Passing the holder gives the listener this row's downloadIcon and
                    // loadingView.
                    listener.onItemSelected(holder, position);
                }
            }
        }
    }

}
