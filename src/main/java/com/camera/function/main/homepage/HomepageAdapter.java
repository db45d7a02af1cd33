/*
 * Supplies a RecyclerView with a fixed set of six homepage entries, each pairing a string resource
 * with a drawable at the same array index. Holders come from one of two item layouts, chosen by
 * the screen ratio given to the constructor. Tapping an item reports its position to whatever
 * listener is set at tap time.
 */
package com.camera.function.main.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galaxys.camera4k.R;

public class HomepageAdapter extends RecyclerView.Adapter {

	/**
	 * Caches the three child views of one item layout so binding needs no repeated lookups.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {

		View container;
		ImageView icon;
		TextView label;

		public ItemViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.layout);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			label = (TextView) itemView.findViewById(R.id.text);
		}

	}

	public interface OnItemClickListener {

		void onItemClick(int index);

	}

	private Context context;
	/**
	 * Must stay the same length and order as iconIds, since getItemCount uses this array and
	 * bindItem indexes both arrays with one position.
	 */
	private int[] labelIds = {
			R.string.homepage_edit,
			R.string.homepage_gallery,
			R.string.homepage_prime,
			R.string.homepage_store,
			R.string.homepage_sticker,
			R.string.homepage_video };

	private int[] iconIds = {
			R.drawable.ic_homepage_edit,
			R.drawable.ic_homepage_gallery,
			R.drawable.ic_homepage_prime,
			R.drawable.ic_homepage_store,
			R.drawable.ic_homepage_sticker,
			R.drawable.ic_homepage_video };

	private OnItemClickListener listener;

	public float screenRatio;

	public HomepageAdapter(Context context, float screenRatio) {
		this.context = context;
		this.screenRatio = screenRatio;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return labelIds.length;
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		// A ratio above 1.9, such as 2.0, inflates the tall layout, while 1.78 falls back to the
		// regular one.
		if (screenRatio > 1.9) {
			itemView = LayoutInflater.from(context).inflate(R.layout.homepage_item_btn_tall, parent, false);
		} else {
			itemView = LayoutInflater.from(context).inflate(R.layout.homepage_item_btn, parent, false);
		}
		return new ItemViewHolder(itemView);
	}

	public void bindItem(ItemViewHolder holder, final int position) {
		// Only positions 0 to 5 get an icon and text, which matches the six entries in each array.
		if (position < 6) {
			holder.icon.setImageResource(iconIds[position]);
			holder.label.setText(labelIds[position]);
		}
		holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is read when the tap happens, so one set after binding still
					// receives it.
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public OnItemClickListener getListener() {
		return this.listener;
	}

}
