/*
 * Lists overlay effects for a source bitmap in a RecyclerView. Row 0 shows the source unchanged,
 * and each later row shows a copy of the source with the matching image from the filter folder
 * drawn over it at partial opacity. The constructor reads and sorts the folder's file names and
 * picks a decode sample size, and binding renders each row's thumbnail and sets a click handler. A
 * click records the selected row, builds a two-layer LayerDrawable for it and passes that drawable
 * to the listener with the row's label. release drops every reference and recycles the source
 * bitmap, after which the list reports zero rows.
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
import com.brinelin.imageeditlibrary.editimage.fliter.FilterListener;
import com.brinelin.imageeditlibrary.editimage.util.storage.StorageUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 底图等效果
 *
 */
public class FilterAdapter extends RecyclerView.Adapter implements FilterSelectable {

    private Context context;
    private Resources resources;

    private FilterListener listener;

    /**
     * 底图名称（文件夹下文件名称）
     */
    private String[] fileNames;

    /**
     * Display labels, one per row; their count (13) fixes getItemCount, and label i pairs with
     * fileNames[i], so the label order lines up with the sorted file order.
     */
    private String[] filterNames = {"Original", "Autumn", "Layering", "Pattern", "Contrast", "Violet",
            "Pattern2", "RockPattern", "Angsa", "Pasir", "Smooth", "Relief", "AquaBlue"};

    /**
     * 输入图片
     */
    private Bitmap sourceBitmap;

    /**
     * Passed as the BitmapFactory inSampleSize when rendering thumbnails; set once by
     * computeSampleSize.
     */
    private int sampleSize;

    public ImageView previewImage;

    public FrameLayout previewLayout;

    /**
     * Built by applyLayer on each click and handed to the listener; it keeps the last set of
     * layers that was built successfully.
     */
    private LayerDrawable layerDrawable;

    public FilterAdapter(Context context, Bitmap source, FilterListener listener) {

        this.context = context;
        this.resources = context.getResources();
        this.sourceBitmap = source;
        this.listener = listener;

        // If the filter folder is missing or empty, fileNames stays null and bindFilterView then
        // leaves every row without an icon, text or click handler.
        loadFileNames(context);
        computeSampleSize();
    }

    /**
     * 加载底图文件名称
     */
    private void loadFileNames(Context context) {
        String folderPath = StorageUtils.getFilterFolderPath(context.getApplicationContext());
        if (StorageUtils.hasFilterFolder(context)) {
            String[] names = new File(folderPath).list();
            if (null != names && names.length > 0) {
                Arrays.sort(names);
                // The array is at least as long as filterNames so every row index is in range;
                // e.g. 5 files give length max(6, 13) = 13, slots 1-5 hold the sorted names and
                // slots 6-12 stay null.
                fileNames = new String[Math.max(names.length + 1, filterNames.length)];
                System.arraycopy(names, 0, fileNames, 1, names.length);
                // Slot 0 is an empty name reserved for the Original row, which never reads a file.
                fileNames[0] = "";
            }
        }
    }

    private void computeSampleSize() {
        DisplayMetrics dm = resources.getDisplayMetrics();

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm);

        int x = 60;
        // At a density of 3.0, 60dp becomes 180px and 180 / 320 truncates to 0; BitmapFactory
        // treats an inSampleSize below 1 as 1, so files decode at full size unless 60dp reaches
        // 320px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, dm);
        sampleSize = (int) (1.0f * size / 320);

    }


    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }


    public void setPreviewLayout(FrameLayout previewLayout) {
        this.previewLayout = previewLayout;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterView((FilterViewHolder) holder, position);
    }


    public FilterViewHolder createFilterViewHolder(ViewGroup parent,
                                                   int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(itemLayoutView);

        return viewHolder;
    }


    public void bindFilterView(FilterViewHolder holder, final int position) {

        // Clicks call notifyDataSetChanged, so every visible row is rebound against selectedIndex
        // and only the selected one shows its mask.
        if (selectedIndex == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        if (null != filterNames && null != fileNames) {
            FilterViewHolder viewHolder = holder;

            // Row 0 shows the source itself; other rows get a freshly rendered copy, which is null
            // when rendering failed.
            if (position!= 0) {
                Bitmap bitmap = renderFilter(position);
                viewHolder.iconView.setImageBitmap(bitmap);
            } else {
                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    viewHolder.iconView.setImageBitmap(sourceBitmap);
                }
            }

            // bind TextView
            viewHolder.textView.setText(filterNames[position]);
            viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; the full rebind from
                    // notifyDataSetChanged refreshes these handlers.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    // An exception while building layers lands in the empty catch and skips the
                    // listener calls, so nothing is reported for that click.
                    try {
                        if (null != previewImage) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        if(null != previewLayout){
                            previewLayout.setVisibility(View.VISIBLE);
                        }
                        applyLayer(position);
                        // onFilterItemClick runs before onLayerFilterSelected, and both are
                        // skipped while no layer set exists.
                        if (null != listener && null != layerDrawable) {
                            listener.onFilterItemClick();
                            listener.onLayerFilterSelected(layerDrawable, position, filterNames[position]);
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // After release filterNames is null, so the list shows no rows.
        return null != filterNames ? filterNames.length : 0;
    }

    /**
     * 生成当前图片效果
     *
     * @param position
     */
    private Bitmap renderFilter(int position) {
        try {
            Bitmap result = null;
            if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                // Drawing needs a mutable ARGB_8888 copy; without a usable source, result stays
                // null, the Canvas constructor throws and the catch returns null.
                result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(result);

            // A row whose fileNames slot is null builds a path ending in the text null; decodeFile
            // then returns null and only the source is drawn.
            String imagePath = StorageUtils.getFilterFolderPath(context.getApplicationContext()) + File.separator + fileNames[position];

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            Bitmap filterBitmap = BitmapFactory.decodeFile(imagePath, options);

            Paint paint = new Paint();
            // Alpha 90 of 255, about 35%, lets the source show through the overlay.
            paint.setAlpha(90);

            Rect baseRect = new Rect();

            if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                baseRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
            if (null != filterBitmap && !filterBitmap.isRecycled()) {
                // A null source rectangle scales the whole overlay to the source bounds, whatever
                // the overlay's own size.
                canvas.drawBitmap(filterBitmap, null, baseRect, paint);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 生成图层
     *
     * @param position
     * @return
     */
    private Drawable[] buildLayers(int position) {
        // Layer 0 is the source and layer 1 the overlay at alpha 90; for row 0 the overlay is the
        // source again, so the stack looks like the original.
        Drawable[] drawables = new Drawable[2];
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            drawables[0] = new BitmapDrawable(resources, sourceBitmap);
        }

        if (position == 0) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                drawables[1] = new BitmapDrawable(resources, sourceBitmap);
            }
        } else {
            String filterPath = StorageUtils.getFilterFolderPath(context.getApplicationContext()) + File.separator + fileNames[position];
            // Decoded without sampleSize, so the preview layer uses the file at full resolution,
            // unlike the thumbnails.
            drawables[1] = new BitmapDrawable(resources, BitmapFactory.decodeFile(filterPath));
        }
        drawables[1].setAlpha(90);

        return drawables;
    }

    public void applyLayer(int position) {

        Drawable[] drawables = buildLayers(position);
        if (drawables != null) {
            layerDrawable = new LayerDrawable(drawables);
        }

    }


    /**
     * -1 means no row is selected; bindFilterView compares each row with this to show the mask.
     */
    private int selectedIndex = -1;

    /**
     * Moves the highlight without calling the listener or rebuilding layers.
     */
    public void setSelectedPosition(int position) {
        selectedIndex = position;// selector
        notifyDataSetChanged();
    }


    public void clearSelection() {

        // Avoids a full rebind when nothing is selected.
        if (selectedIndex == -1)
            return;

        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public ImageView iconView;
        public TextView textView;
        public ImageView maskView;

        public FilterViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            frameLayout = (FrameLayout) itemLayoutView
                    .findViewById(R.id.layout);
            iconView = (ImageView) itemLayoutView.findViewById(R.id.icon);
            textView = (TextView) itemLayoutView.findViewById(R.id.text);
            maskView = (ImageView) itemLayoutView.findViewById(R.id.mask);
        }
    }


    @Override
    public void release() {
        // With filterNames null, getItemCount returns 0 and binding skips its body, so the list
        // empties on the next refresh.
        fileNames = null;
        if (filterNames != null) {
            for (String str : filterNames) {
                str = null;
            }
            filterNames = null;
        }
        try {
            // The bitmap passed to the constructor is recycled here, so the caller can't draw it
            // after release.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
            // do nothing
        }
        layerDrawable = null;
        context = null;
        resources = null;
        listener = null;
        previewImage = null;
        previewLayout = null;
    }
}
