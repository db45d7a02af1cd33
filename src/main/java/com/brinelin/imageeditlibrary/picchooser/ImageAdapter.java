/*
 * Feeds a grid either folder entries or single photos from one list of MediaItem objects, choosing
 * the row style by whether the first element is an ImageBucket. Folder rows inflate a layout with
 * an icon and a label and keep those child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip findViewById. Photo rows reuse the ImageView itself. Both kinds load the
 * item's file path through Glide as a file Uri into the image view.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R.Id;
import com.brinelin.imageeditlibrary.R.Layout;
import com.brinelin.imageeditlibrary.R.Strings;

import java.util.List;

class ImageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; getView expects every element to be of the same kind as
     * element 0.
     */
    private final List<MediaItem> items;
    private final Context context;

    public ImageAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so they are only as distinct as that hash.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked on element 0 rather than on the row being drawn; AdapterView asks for rows only
        // while getCount is positive, so index 0 exists.
        if (items.get(0) instanceof ImageBucket) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(Layout.bucketitem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(Id.icon);
                holder.label = (TextView) convertView.findViewById(Id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageBucket bucket = (ImageBucket) items.get(position);
            // Example: a folder with five images shows its name, a dash and the images string
            // formatted with 5; a folder with one image shows only the name.
            holder.label.setText((bucket.imageCount > 1 ? bucket.name + " - " + context.getString(Strings.images, bucket.imageCount) : bucket.name));

            Glide.with(context).load(Uri.parse("file://" + bucket.path)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            return convertView;
        } else {
            final ImageView imageView;
            if (convertView == null) {
                imageView = (ImageView) inflater.inflate(Layout.imageitem, null);
            } else {
                imageView = (ImageView) convertView;
            }

            Glide.with(context).load(Uri.parse("file://" + items.get(position).path)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            return imageView;
        }
    }

    private static class ViewHolder {
        private ImageView icon;

        private TextView label;
    }
}
