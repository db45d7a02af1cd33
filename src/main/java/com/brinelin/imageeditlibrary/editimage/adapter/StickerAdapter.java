/*
 * Lists sticker images from either a fixed set of asset files or every file in a storage
 * directory, loads each with Glide and highlights one tapped position. loadStickers replaces the
 * list and sets fromAssets, which onBindViewHolder uses to choose between an android_asset URI and
 * a plain file path. A tap records the position, rebinds all rows and passes the path to the
 * owning StickerFragment's addSticker.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import com.brinelin.imageeditlibrary.R;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Holds paths relative to the asset folder when fromAssets is true, and absolute file paths
	 * otherwise.
	 */
	private List<String> stickerPaths;

	public class StickerViewHolder extends RecyclerView.ViewHolder {
		public ImageView stickerImage;

		public StickerViewHolder(View view) {
			super(view);
			stickerImage = (ImageView) view.findViewById(R.id.img);
		}

	}

	private boolean fromAssets;

	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;

	private StickerFragment fragment;

	public StickerAdapter(StickerFragment fragment) {
		stickerPaths = new ArrayList<String>();
		this.fragment = fragment;
	}

	@Override
	public int getItemCount() {
		return stickerPaths.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_sticker_item, viewGroup, false);
		return new StickerViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final StickerViewHolder holder = (StickerViewHolder) viewHolder;
		final String path = stickerPaths.get(position);
		if (selectedPosition == position) {
			viewHolder.itemView.setBackgroundResource(R.drawable.shape_fliter_item_bg);
		} else {
			viewHolder.itemView.setBackgroundResource(0);
		}

		if (fromAssets) {
			Glide.with(fragment).load(Uri.parse("file:///android_asset/" + path)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon)
					.into(holder.stickerImage);
		} else {
			Glide.with(fragment).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.sticker_place_holder_icon).into(holder.stickerImage);
		}

		if (holder.stickerImage != null) {
			holder.stickerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exceptions here are swallowed, so a failing addSticker leaves the new
					// highlight in place.
					try {
						selectedPosition = position;
						notifyDataSetChanged();
						if (fragment != null) {
							fragment.addSticker(path);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	/**
	 * A sourceType of 0 means assets under dirPath, and any other value reads that directory on
	 * disk. The list is cleared first, so a missing or unreadable directory leaves it empty.
	 */
	public void loadStickers(String dirPath,int sourceType) {
		stickerPaths.clear();
		if(sourceType == 0) {
			fromAssets = true;
			// The asset names are fixed. For dirPath "stickers" this gives "stickers/A01.png"
			// through "stickers/C05.png", 20 entries in all (ten A, five B, five C).
			String[] sarray = new String[] {
					dirPath + "/A01.png",dirPath + "/A02.png",dirPath + "/A03.png",dirPath + "/A04.png",dirPath + "/A05.png",dirPath + "/A06.png",dirPath + "/A07.png",
					dirPath + "/A08.png",dirPath + "/A09.png",dirPath + "/A10.png",
					dirPath + "/B01.png",dirPath + "/B02.png",dirPath + "/B03.png",dirPath + "/B04.png",dirPath + "/B05.png",
					dirPath + "/C01.png",dirPath + "/C02.png",dirPath + "/C03.png",dirPath + "/C04.png",dirPath + "/C05.png"
			};
			Collections.addAll(stickerPaths, sarray);
		} else {
			fromAssets = false;
			try {
				File dir = new File(dirPath);
				if(dir.exists() && dir.isDirectory()) {
					// File.listFiles gives no guaranteed order, and any subdirectories are added
					// along with the files.
					File[] files = dir. listFiles();
					if(files.length > 0) {
						for (File file : files) {
							stickerPaths.add(file.getAbsolutePath());
						}
					}
				}
			} catch (Exception e) {
				
			}
		}

		// selectedPosition is not reset, so an earlier highlight stays on the same index in the
		// new list.
		notifyDataSetChanged();
	}

	/**
	 * Unlike FontPanelAdapter, this has no range check and always refreshes.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public boolean isFromAssets() {
		return fromAssets;
	}
}
