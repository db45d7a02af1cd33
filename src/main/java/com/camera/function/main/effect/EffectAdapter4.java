/*
 * Shows a list of effect entries as thumbnails in a RecyclerView and keeps one row highlighted.
 * Binding loads each item's bitmap through BitmapLoader and gives the selected background only to
 * the row whose index equals selectedPosition. Tapping a row stores its index, rebinds every row
 * through notifyDataSetChanged so the old highlight is cleared, and then passes the tapped item to
 * the registered listener. clearSelection sets the index back to -1, which matches no row.
 */
package com.camera.function.main.effect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.function.main.effect.resource.EffectRegistry.EffectItem;
import com.camera.function.main.util.BitmapLoader;
import com.galaxys.camera4k.R;

import java.util.List;

public class EffectAdapter4 extends RecyclerView.Adapter {
    private List<EffectItem> items;
    private Context context;
    private OnEffectChangeListener listener;
    /**
     * -1 means no row is highlighted, since positions start at 0. The field is public, so callers
     * can read or set it directly, but a direct write does not rebind the rows.
     */
    public int selectedPosition = -1;

    public interface OnEffectChangeListener {
        void onEffectSelected(EffectItem item);
    }

    public EffectAdapter4(Context context, List<EffectItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException, so bindItem, which reads
        // the list without a check, is never reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectViewHolder) holder, position);
    }

    /**
     * The click listener captures the position at bind time. Every tap calls notifyDataSetChanged,
     * which rebinds all rows and refreshes the captured positions.
     */
    public void bindItem(final EffectViewHolder holder, final int position) {
        EffectItem item = items.get(position);
        holder.thumb.setImageBitmap(BitmapLoader.loadBitmapFromConfig(context, item));
        
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected);
        } else {
            // Resource id 0 removes the background, so a recycled holder does not keep the
            // highlight from the row it last showed.
            holder.imagePanel.setBackgroundResource(0);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onEffectSelected(items.get(position));
                }
            }
        });
    }

    /**
     * The view type arrives here as the unused position argument. The view is inflated with
     * attachToRoot false because RecyclerView attaches item views itself.
     */
    public EffectViewHolder createItemHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context)
                .inflate(com.galaxys.camera4k.R.layout.effect_item_layout, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        holder.thumb = (ImageView) view.findViewById(com.galaxys.camera4k.R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(com.galaxys.camera4k.R.id.effect_img_panel);
        return holder;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        FrameLayout imagePanel;
        FrameLayout root;

        public EffectViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }
}
