/*
 * Base adapter that shows one tile per entry of a storage folder, leaving subclasses to list the
 * entries and to turn a position into a path. Entry 0 is a blank slot drawn from a fixed drawable,
 * and every other tile loads its image through Glide. A tap records the position, rebinds all rows
 * to move the highlight and sends the position and its path to the listener. The names are listed
 * once in the constructor, while the subclasses' getItemPath lists the folder again on each call.
 */
package com.brinelin.imageeditlibrary.editimage.folder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FolderItemListener;

/**
 * 底图（文件夹）列表适配器
 * 
 */
public abstract class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context appContext;
	private FolderItemListener listener;
	private String[] folderNames;

	public FolderAdapter(Context context, FolderItemListener listener) {
		appContext = context.getApplicationContext();
		this.listener = listener;
		// listFolderNames is called here, before any subclass constructor body runs, so overrides
		// must not depend on subclass fields.
		folderNames = listFolderNames(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_fill_item, parent, false);
		FolderViewHolder viewHolder = new FolderViewHolder(itemLayoutView);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
		if (folderNames != null && position < folderNames.length) {
			// Position 0 holds the empty name the subclasses add, so it gets a bordered
			// placeholder instead of a file image.
			if (position == 0) {
				folderViewHolder.iconView
						.setImageResource(R.drawable.shape_border_background_collage);
			} else {
				String path = getItemPath(appContext, position);
				// thumbnail(0.1f) shows a version at 10% of full size first, and
				// DiskCacheStrategy.ALL caches both the original and the resized image.
				Glide.with(appContext).load(path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.thumbnail(0.1f).into(folderViewHolder.iconView);
			}

			folderViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					notifyDataSetChanged();
					if (null != listener) {
						listener.onItemSelected(position,
								getItemPath(appContext, position));
					}
				}
			});

			// The highlight is the only part of binding that reads selectedIndex, so the
			// notifyDataSetChanged on click is what moves it.
			if (selectedIndex == position) {
				folderViewHolder.frameLayout
						.setBackgroundResource(R.drawable.shape_fliter_item_bg);
			} else {
				folderViewHolder.frameLayout.setBackgroundResource(0);
			}
		}
	}

	@Override
	public int getItemCount() {
		return null != folderNames ? folderNames.length : 0;
	}

	/**
	 * 0 is the placeholder tile, so a cleared selection highlights that tile rather than nothing.
	 */
	public int selectedIndex = 0;

	public void clearSelection() {
		selectedIndex = 0;
		notifyDataSetChanged();
	}

	public void release() {
		clearSelection();
		appContext = null;
		listener = null;
		folderNames = null;
	}


	/** 默认选择第一张底图 */
	public void selectFirstItem() {
		// Index 1 is the first real folder entry; with fewer than two entries the subclasses
		// return a single space as the path, and that still reaches the listener.
		selectedIndex = 1;
		notifyDataSetChanged();
		if (null != listener) {
			listener.onItemSelected(1, getItemPath(appContext, 1));
		}
	}

	// 子类实现
	protected abstract String[] listFolderNames(Context context);

	/**
	 * Returns the full path for position; the subclasses list the folder again for each call.
	 */
	public abstract String getItemPath(Context context, int position);

	// 底图文件夹icon
	public class FolderViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout frameLayout;
		public ImageView iconView;

		public FolderViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			frameLayout = (LinearLayout) itemLayoutView
					.findViewById(R.id.frame_item_layout);
			iconView = (ImageView) itemLayoutView.findViewById(R.id.icon);
		}
	}

}
