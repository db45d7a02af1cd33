/*
 * Feeds a RecyclerView strip of overlay choices for one source bitmap. The constructor lists the
 * files in the filter cache directory into cacheFileNames, shifted so index 0 stands for the
 * untouched source and index i lines up with row i of filterNames. Each bound row shows a
 * thumbnail made by drawing a cached texture over a copy of the source at partial opacity. Tapping
 * a row marks it selected, reveals the preview views given through the setters, and hands the
 * listener a LayerDrawable of the source under the overlay. release recycles the source bitmap and
 * drops the adapter's references, so the adapter cannot be used afterwards.
 */
package com.brinelin.imageeditlibrary.editimage.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.util.storage.StorageUtils;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterListener;

import java.io.File;

public class FilterAdapter2 extends RecyclerView.Adapter implements FilterSelectable {
    private Context context;
    private Resources resources;
    private Bitmap sourceBitmap;
    private LayerDrawable layeredPreview;
    private int sampleSize;
    /**
     * -1 means no row is selected; bindItem shows the mask only on the row whose position equals
     * this value.
     */
    private int selectedIndex = -1;

    public ImageView previewImage;
    public FrameLayout previewContainer;

    private FilterListener listener;
    /**
     * Row labels; their count sets getItemCount, and position p reads both filterNames[p] and
     * cacheFileNames[p].
     */
    private String[] filterNames = {
        "Original",
        "H1", "H2", "H3",
        "H4", "H5", "H6",
        "H7", "H8", "H9",
        "H10", "H11", "H12"
    };
    /**
     * Stays null when storage is unavailable or the cache directory is empty or cannot be listed,
     * and bindItem then sets no icons, labels or click handlers.
     */
    private String[] cacheFileNames;

    @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
     }
    @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((FilterViewHolder) holder, position);
    }
    /**
     * The directory scan runs once here, so files added to the cache directory later do not reach
     * this adapter.
     */
    public FilterAdapter2(Context context, Bitmap sourceBitmap, FilterListener listener) {
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        this.sourceBitmap = sourceBitmap;
        loadFileNames(context);
        computeSampleSize();
    }

    private void loadFileNames(Context context) {
        String filterPath = StorageUtils.getFilterCachePath(context.getApplicationContext());
        String[] files;
        if (StorageUtils.isStorageAvailable(context)) {
            File filterFiles = new File(filterPath);
            files = filterFiles.list();
            if (files != null && files.length > 0) {
                // One extra slot at the front keeps file indices aligned with filterNames, where
                // position 0 is "Original"; with three files the array becomes {"", f0, f1, f2}.
                // File.list gives no guaranteed order, so which texture lands on which row follows
                // the directory listing.
                cacheFileNames = new String[files.length + 1];
                System.arraycopy(files, 0, cacheFileNames, 1, files.length);
                cacheFileNames[0] = ""; //placeholder for source image
            }
        }
    }

    private void computeSampleSize() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, metrics);
        // Converts 60dp to pixels; at a display density of 3 this is 180.
        int previewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
        int source = 800;
        float ratio = previewSize * 1.0f / source;
        // Truncates the thumbnail-to-800 ratio, so 180 / 800 = 0.225 becomes 0; BitmapFactory
        // treats an inSampleSize of 1 or less as no downsampling.
        sampleSize = (int) ratio;
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    public void setPreviewContainer(FrameLayout previewContainer) {
        this.previewContainer = previewContainer;
    }


    /**
     * Every row uses the same item_filters_with_mask layout, whatever viewType is.
     */
    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_filters_with_mask, parent, false);
        return new FilterViewHolder(view);
    }
    public class FilterViewHolder extends RecyclerView.ViewHolder{
        public FrameLayout container;
        public ImageView iconView;
        public TextView labelView;
        public ImageView maskView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (TextView) itemView.findViewById(R.id.text);
            maskView = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    /**
     * Runs on every rebind and resets the mask each time, so a recycled holder does not keep a
     * stale selection mask.
     */
    public void bindItem(FilterViewHolder holder,final int position) {
        if (selectedIndex == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        if (filterNames != null && cacheFileNames != null) {
            if (position != 0) {
                // A fresh thumbnail is built on the main thread at each bind; nothing is cached
                // between binds.
                holder.iconView.setImageBitmap(createThumbnail(position));
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    holder.iconView.setImageBitmap(sourceBitmap);
                }
            }

            holder.labelView.setText(filterNames[position]);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // position is captured when the row is bound.
                        selectedIndex = position;
                        // Rebinds all rows so the mask moves from the old selection to this one.
                        notifyDataSetChanged();

                        // Show the preview
                        previewImage.setVisibility(View.VISIBLE);
                        if (previewContainer != null) {
                            previewContainer.setVisibility(View.VISIBLE);
                        }

                        // Build the layered preview for the chosen overlay
                        updateLayer(position);

                        // The listener receives the layered drawable built just now for this
                        // click.
                        if (listener != null && layeredPreview != null) {
                            listener.onFilterStart();
                            listener.onFilterSelected(layeredPreview, position, filterNames[position]);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            return;
        }
    }
    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }
    private Bitmap createThumbnail(int position) {
        try {
            Bitmap previewBitmap = null;
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // A mutable copy is needed for the canvas to draw on; the shared source stays
                // unchanged.
                previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(previewBitmap);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Downsampling applies only to the thumbnail texture; createDrawables decodes at full
            // size.
            options.inSampleSize = sampleSize;
            String parentPath = StorageUtils.getFilterCachePath(this.context.getApplicationContext());
            // Relies on position indexing cacheFileNames as laid out in loadFileNames.
            String path = parentPath + File.separator + cacheFileNames[position];
            Bitmap texture = BitmapFactory.decodeFile(path, options);

            Paint paint = new Paint();
            // Alpha 90 of 255, about 35 percent opacity, for the overlay.
            paint.setAlpha(90);
            // Stays empty unless the source is usable; otherwise it spans the full source bounds,
            // so the texture is stretched to the source's width and height.
            Rect src = new Rect();

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                src.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            }

            if (texture != null && !texture.isRecycled()) {
                // A null source rect draws the whole texture.
                canvas.drawBitmap(texture, null, src, paint);
            }
            // If the texture failed to decode, this is a plain copy of the source.
            return previewBitmap;
        } catch (Exception ex) {
        }
        // Any exception, including a missing source, yields null and the row gets no image.
        return null;
    }
    /**
     * Create drawables for LayerDrawable
     */
    private Drawable[] createDrawables(int position) {
        // Slot 0 is the base layer and slot 1 is drawn above it; for position 0 both hold the
        // source, so the preview is the source over a faded copy of itself.
        Drawable[] drawables = new Drawable[2];
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            drawables[0] = new BitmapDrawable(resources, sourceBitmap);
        }
        if (position == 0) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                drawables[1] = new BitmapDrawable(resources, sourceBitmap);
            }
        } else {
            String parentPath = StorageUtils.getFilterCachePath(context.getApplicationContext());
            String path = parentPath + File.separator + cacheFileNames[position];
            // Full-resolution decode, with no inSampleSize, unlike createThumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            drawables[1] = new BitmapDrawable(resources, bitmap);
        }
        // Only the top layer is faded, so the base source shows through at full opacity.
        drawables[1].setAlpha(90);

        return drawables;
    }
    /**
     * Replaces layeredPreview, which the click handler then passes to the listener.
     */
    public void updateLayer(int position) {
        Drawable[] drawables = createDrawables(position);
        layeredPreview = new LayerDrawable(drawables);
    }

    public void select(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
    /**
     * Skips the full rebind when nothing is selected.
     */
    public void clearSelection() {
        //try to clear last selection
        if (selectedIndex == -1) {
            return;
        } else {
            selectedIndex = -1;
        }
        notifyDataSetChanged();
    }
    /**
     * Recycles the bitmap the caller passed in, so the caller must not draw it afterwards; once
     * filterNames is null the adapter reports zero items.
     */
    @Override
    public void release() {
        cacheFileNames = null;
        if (filterNames != null) {
            for (String name : filterNames) {
            }
            filterNames = null;
        }

        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception ex) {
        }
        layeredPreview = null;
        context = null;
        resources = null;
        listener = null;
        previewImage = null;
        previewContainer = null;
    }

}
