/*
 * Base RecyclerView adapter for shape pickers. Subclasses supply the item count, a bundled
 * thumbnail resource per position and a file-path fallback; this class inflates each row, loads
 * its thumbnail with Glide and tracks one selected position. A tap stores the position in
 * selectedIndex, rebinds every row so only that one keeps the highlight, and reports the position
 * to the fragment through selectFrame.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFragment;

public abstract class ShapeAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so the first item is highlighted before any tap; it is not checked against
     * getShapeCount.
     */
    public int selectedIndex = 0;

    private ShapeFragment listener;

    public ShapeAdapter(ShapeFragment listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return getShapeCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ShapeViewHolder) viewHolder, i);
    }

    public void bindItem(ShapeViewHolder holder, final int position) {
        int thumbRes = getThumbResource(position);
        Context context = holder.image.getContext();
        // Glide bound to the fragment follows its lifecycle; once clearListener has run, the item
        // view's context is used instead.
        RequestManager glide = listener != null ? Glide.with(listener) : Glide.with(context);
        // A subclass returns -1 to mean no bundled thumbnail exists for this position.
        if (thumbRes != -1) {
            glide.load(thumbRes).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
        } else {
            // no bundled thumbnail: load the shape file by its two-digit number
            int current = position + 1;
            // Pads to two digits: position 0 gives current 1 and "01", position 11 gives "12"; a
            // count of 100 or more would produce three digits.
            String shapeIndex = current < 10 ? "0" + current : "" + current;
            String thumbPath = getThumbPath(context.getApplicationContext(), shapeIndex);
            // thumbnail(0.2f) shows a 20%-size version of the same file while the full image
            // loads.
            glide.load(thumbPath).diskCacheStrategy(DiskCacheStrategy.RESULT).thumbnail(0.2f).into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; notifyDataSetChanged rebinds every
                // row so the old highlight clears and the new one is drawn.
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.selectFrame(position);
                }
            }
        });

        if (selectedIndex == position) {
            holder.frame.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            // Resource 0 removes a highlight left on a recycled holder that was selected earlier.
            holder.frame.setBackgroundResource(0);
        }
    }

    public ShapeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shape_item, parent, false);
        return new ShapeViewHolder(view);
    }

    protected abstract int getThumbResource(final int position);

    protected abstract String getThumbPath(Context context, String position);

    protected abstract int getShapeCount();

    /**
     * After this, taps only move the highlight and no longer reach the fragment.
     */
    public void clearListener() {
        listener = null;
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public LinearLayout frame;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon);
            frame = (LinearLayout) itemView.findViewById(R.id.frame_item_layout);
        }
    }
}
