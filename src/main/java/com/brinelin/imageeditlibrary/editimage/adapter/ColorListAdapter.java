/*
 * Serves two lists from one palette, and the constructor decides which. With an
 * OnColorSelectListener it puts a mosaic entry at position 0 ahead of ColorAdapter.COLORS. With a
 * BorderFragment it shows the palette alone and starts with entry 0 selected; a tap then sets the
 * border view's fill colour and tells an optional ColorChangeListener. hasMosaic, which depends on
 * whether selectListener is set, drives both the item count and the offset from position to
 * colour. After reset every listener is gone, so hasMosaic is false and the count falls back to
 * the palette length.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;

/**
 * Colour list of the doodle tool (entry 0 is the mosaic brush) and of the border tool (each entry
 * fills the border with its colour).
 */
public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnColorSelectListener {
        void onSpecialItemClick(int position);

        void onColorSelected(int position, int color);
    }

    public interface ColorChangeListener {
        void onColorChanged(int position);
    }

    /**
     * The grey drawn for the mosaic entry. selectColor skips position 0, so this colour never
     * selects the mosaic entry.
     */
    private static final int MOSAIC_COLOR = 0xFF9E9E9E;

    private final Context context;
    private OnColorSelectListener selectListener;
    private BorderFragment borderFragment;
    private ColorChangeListener changeListener;
    /**
     * -1 means no entry is selected. The field is public, so writing it directly does not redraw
     * the list.
     */
    public int selectedPosition = -1;

    public ColorListAdapter(Context context, OnColorSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public ColorListAdapter(BorderFragment fragment) {
        this.context = fragment.getContext();
        this.borderFragment = fragment;
        // The border list opens with the first palette colour marked.
        this.selectedPosition = 0;
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        changeListener = listener;
    }

    private boolean hasMosaic() {
        return selectListener != null;
    }

    /**
     * With the mosaic, position p shows COLORS[p - 1]: position 3 is COLORS[2]. Without it,
     * position 3 is COLORS[3].
     */
    private int colorAt(int position) {
        if (hasMosaic()) {
            return position == 0 ? MOSAIC_COLOR : Color.parseColor("#" + ColorAdapter.COLORS[position - 1]);
        }
        return Color.parseColor("#" + ColorAdapter.COLORS[position]);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the entry of the colour, or none. */
    public void selectColor(int color) {
        // With the mosaic the search starts at 1, so a colour is never matched to the grey
        // placeholder. The first match wins, and when nothing matches the selection is cleared.
        for (int i = hasMosaic() ? 1 : 0; i < getItemCount(); i++) {
            if (colorAt(i) == color) {
                setSelectedPosition(i);
                return;
            }
        }
        setSelectedPosition(-1);
    }

    public void reset() {
        // Clearing selectListener also removes the mosaic entry, so getItemCount drops by one;
        // reset itself does not call notifyDataSetChanged.
        changeListener = null;
        borderFragment = null;
        selectListener = null;
    }

    @Override
    public int getItemCount() {
        return ColorAdapter.COLORS.length + (hasMosaic() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(ColorAdapter.swatch(context)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ColorAdapter.bindSwatch(holder.itemView, colorAt(position), position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                setSelectedPosition(pos);
                if (selectListener != null) {
                    // Position 0 is the mosaic only when selectListener is set; that tap goes to
                    // onSpecialItemClick instead of onColorSelected.
                    if (pos == 0) {
                        selectListener.onSpecialItemClick(pos);
                    } else {
                        selectListener.onColorSelected(pos, colorAt(pos));
                    }
                } else if (borderFragment != null && borderFragment.getBorderView() != null) {
                    // Fill mode is switched on before the colour is set.
                    borderFragment.getBorderView().setIsFillColor(true);
                    borderFragment.getBorderView().setFillColor(colorAt(pos));
                    if (changeListener != null) {
                        changeListener.onColorChanged(pos);
                    }
                }
            }
        });
    }
}
