/*
 * Binds a list of Folder entries into RecyclerView rows, each showing the folder name, a worded
 * image or video count and a Glide thumbnail of the first image. Tapping a row stores its
 * position, rebinds the whole list and passes that row's Folder to the listener set through
 * setOnFolderSelectListener. The count wording switches to video strings only when the folder name
 * equals the all_videos string resource; otherwise picture strings are used.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.ImageRepository;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Folder list adapter. Row 0 is the favourites entry, and its count and thumbnail come from
 * ImageRepository.favoriteImages, not from its own list.
 */
public class FolderAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Folder> folders;

    private boolean selectable;
    private int selectedPosition = 0;

    private OnFolderSelectListener folderSelectListener;

    public FolderAdapter(Context context, ArrayList<Folder> folders, boolean selectable, int selectedPosition) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.selectable = selectable;

        // When selection is off the passed position is ignored and row zero is used.
        if (this.selectable) {
            this.selectedPosition = selectedPosition;
        } else {
            this.selectedPosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null folder list is shown as an empty list rather than failing.
        return (null == folders ? 0 : folders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder recyclerHolder, int position) {

        FolderViewHolder holder = (FolderViewHolder) recyclerHolder;
        bindFolder(holder, position);

    }

    public void bindFolder(final FolderViewHolder holder, int position) {
        // Row zero still takes its displayed name from this folder even though its images come
        // from elsewhere.
        final Folder folder = folders.get(position);

        ArrayList<Image> imageList;
        if (position == 0) {
            imageList = ImageRepository.favoriteImages;
            // Both branches set these visibilities because holders are recycled and a row could
            // otherwise keep the favourites tag from an earlier bind.
            holder.albumTextContainer.setVisibility(View.VISIBLE);
            holder.favoriteTag.setVisibility(View.VISIBLE);
        } else {
            imageList = folder.getImages();
            holder.albumTextContainer.setVisibility(View.GONE);
            holder.favoriteTag.setVisibility(View.GONE);
        }
        holder.nameText.setText(folder.getName());

        // A null or empty image list falls through to the "none" text and a cleared thumbnail.
        if (imageList != null && !imageList.isEmpty()) {
            // One image uses the singular string and more use the plural, e.g. 1 gives "1 " plus
            // single_picture and 5 gives "5 " plus more_picture.
            if (imageList.size() == 1) {
                // The match is on the localised name, so a folder counts as videos only if its
                // name equals that resource text exactly.
                if (folder.getName().equals(context.getResources().getString(R.string.all_videos))) {
                    holder.sizeText.setText(imageList.size() + " " + context.getResources().getString(R.string.single_video));
                } else {
                    holder.sizeText.setText(imageList.size() + " " + context.getResources().getString(R.string.single_picture));
                }
                // The thumbnail comes from the first image's file path and skips Glide's disk
                // cache.
                Glide.with(context).load(new File(imageList.get(0).getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
            } else {
                if (folder.getName().equals(context.getResources().getString(R.string.all_videos))) {
                    holder.sizeText.setText(imageList.size() + " " + context.getResources().getString(R.string.more_video));
                } else {
                    holder.sizeText.setText(imageList.size() + " " + context.getResources().getString(R.string.more_picture));
                }
                Glide.with(context).load(new File(imageList.get(0).getPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
            }

        } else {
            if (folder.getName().equals(context.getResources().getString(R.string.all_videos))) {
                holder.sizeText.setText(context.getResources().getString(R.string.none_video));
            } else {
                holder.sizeText.setText(context.getResources().getString(R.string.none_picture));
            }
            // Clearing the bitmap stops a recycled row from showing a thumbnail left from its
            // previous folder.
            holder.thumbnail.setImageBitmap(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time rather than captured at bind, so it
                // stays correct after rows move.
                selectedPosition = holder.getAdapterPosition();
                // Every row is rebound so all rows are redrawn after the selection changes.
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    // The folder passed is the one captured when this row was last bound.
                    folderSelectListener.onFolderSelected(folder);
                }
            }
        });
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.single_adapter_folder, parent, false);
            return new FolderViewHolder(view);
    }

    /**
     * Holds the views looked up once from the single_adapter_folder layout so binding does not
     * search the tree again.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
        LinearLayout albumTextContainer;
        ImageView favoriteTag;

        public FolderViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            nameText = (TextView) view.findViewById(R.id.tv_folder_name);
            sizeText = (TextView) view.findViewById(R.id.tv_folder_size);
            albumTextContainer = (LinearLayout)view.findViewById(R.id.album_text);
            favoriteTag = (ImageView)view.findViewById(R.id.favorite_tag);
        }
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(Folder folder);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        folderSelectListener = listener;
    }
}
