/*
 * Lists a white "none" entry followed by the shared palette, and shows the selection by lowering
 * that cell's alpha. Every selection, whether from a tap or from onShown, is reported to the
 * BackgroundSelectListener as a hex string. onShown picks position 1, the first palette colour.
 * onHidden moves the highlight back to 0 without telling the listener. release also drops the
 * listener, which makes getItemCount 0.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;

/**
 * The plain-colour backgrounds: entry 0 is "none" (white), the others the editor's colours; a tap
 * hands the colour (hex without '#') to the listener.
 */
public class BackgroundTypeTwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BackgroundSelectListener listener;
    private int selectedPosition = 0;

    public BackgroundTypeTwoAdapter(Context context, BackgroundSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String colorAt(int position) {
        // Position p maps to COLORS[p - 1]: position 1 is COLORS[0], and position 0 is always
        // white.
        return position == 0 ? "FFFFFF" : ColorAdapter.COLORS[position - 1];
    }

    private void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        // After release the listener is null, so a selection only moves the highlight.
        if (listener != null) {
            listener.onColorSelected(position, colorAt(position));
        }
    }

    /** The list is shown: the first colour is chosen. */
    public void onShown() {
        select(1);
    }

    public void onHidden() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void release() {
        onHidden();
        listener = null;
    }

    @Override
    public int getItemCount() {
        // With no listener the list reports zero items, so a released list shows nothing.
        return listener == null ? 0 : ColorAdapter.COLORS.length + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(context);
        // 48 dp squares; at density 2 each side is 96 px.
        int size = Math.round(context.getResources().getDisplayMetrics().density * 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(Color.parseColor("#" + colorAt(position)));
        // The selected cell is drawn at 0.6 alpha and all the others fully opaque.
        holder.itemView.setAlpha(position == selectedPosition ? 0.6f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(holder.getAdapterPosition());
            }
        });
    }
}
