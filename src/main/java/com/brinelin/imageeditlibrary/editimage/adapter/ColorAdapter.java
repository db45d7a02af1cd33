/*
 * Base of the colour-swatch lists. It keeps a hex colour array and one selected position, and
 * builds each cell as a round swatch. On a tap it marks the cell selected, then calls the
 * listener's preview method and then its selected method. The static swatch and bindSwatch helpers
 * are also used by ColorListAdapter, so both lists look the same. Subclasses supply getItemCount
 * and selectByColor.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.editimage.util.DimenUtil;

/**
 * A row of colour swatches (hex without '#'); a tap selects one and tells the listener.
 */
public abstract class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ColorSelectListener {
        void onColorPreview(int position);

        void onColorSelected(int position, int color);
    }

    /**
     * The shared palette. ColorListAdapter and BackgroundTypeTwoAdapter index into it with an
     * offset for their extra first entry, so reordering or resizing it moves their positions too.
     */
    public static final String[] COLORS = {"FFFFFF", "000000", "F44336", "FF9800", "FFEB3B", "8BC34A", "4CAF50",
            "00BCD4", "2196F3", "3F51B5", "9C27B0", "E91E63", "795548", "9E9E9E"};

    protected final Context context;
    protected final ColorSelectListener listener;
    protected String[] colors = COLORS;
    /**
     * -1 means nothing is selected; no cell has that position.
     */
    protected int selectedPosition = -1;

    public ColorAdapter(Context context, ColorSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public abstract void selectByColor(int color);

    /** A swatch, ringed when selected. */
    static View swatch(Context context) {
        View view = new View(context);
        // A 36 dp cell with a 4 dp margin on each side; at density 3 that is 108 px with 12 px
        // margins.
        int size = Math.round(DimenUtil.dpToPx(context, 36));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = Math.round(DimenUtil.dpToPx(context, 4));
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return view;
    }

    static void bindSwatch(View view, int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // Stroke widths are raw pixels, not dp: 6 when selected and 1 otherwise.
        drawable.setStroke(selected ? 6 : 1, selected ? 0xFFFFC107 : 0xFF808080);
        view.setBackground(drawable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(swatch(context)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The hex is parsed at bind time; an entry that is not a valid colour makes
        // Color.parseColor throw here.
        final int color = Color.parseColor("#" + colors[position]);
        bindSwatch(holder.itemView, color, position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from the bind, since
                // the bound position can be out of date. During a layout update this can be
                // NO_POSITION (-1).
                int pos = holder.getAdapterPosition();
                setSelectedPosition(pos);
                // The listener always gets the preview call first and the selected call second,
                // both with the same position.
                listener.onColorPreview(pos);
                listener.onColorSelected(pos, color);
            }
        });
    }
}
