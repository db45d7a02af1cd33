/*
 * Supplies a RecyclerView with one row per watermark choice: row 0 shows the untouched source, and
 * each other row shows the source with a watermark image file drawn over it at low opacity.
 * Watermark file names are read from the watermark directory, sorted and shifted by one so that a
 * row position indexes both filterNames and fileNames. Tapping a row records the selection and
 * redraws every row so only that row shows its indicator. It then makes the host mask views
 * visible, builds a two-layer drawable and hands it to the FilterCallback. After release the
 * adapter reports no rows.
 */
package com.brinelin.imageeditlibrary.editimage.adapter2;

import com.brinelin.imageeditlibrary.R;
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

import java.io.File;

import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.resources.FilterResources;

/**
 * 水印适配器
 */
public class MaskFilterAdapter extends RecyclerView.Adapter implements Releasable {

    /**
     * Display labels, one per row; getItemCount uses this length, so there are always 13 rows
     * regardless of how many watermark files exist.
     */
    private String[] filterNames = {"Original", "H1", "H2", "H3", "H4", "H5", "H6", "H7", "H8", "H9", "H10", "H11", "H12"};

    /**
     * Directory listing with an empty entry at index 0, so a row position maps directly to a file;
     * stays null when the watermark resources are not ready or the directory is empty.
     */
    private String[] fileNames;

    /**
     * -1 means no row is selected; each bind compares its position against this to show or hide
     * the indicator.
     */
    private int selectedPosition = -1;

    /*设置水印图层相关*/
    public FrameLayout maskContainer;
    public ImageView maskImage;
    private FilterCallback callback;//滤镜回调
    private Bitmap sourceBitmap;//预览原图
    /**
     * Latest two-layer preview built by updateLayer and passed to the callback on a tap.
     */
    private LayerDrawable layerDrawable;//水印图层UI

    private Resources resources;//资源
    private Context context;//上下文
    private int sampleSize;//图片预览压缩比

    public MaskFilterAdapter(Context context, Bitmap source, FilterCallback callback) {
        this.context = context;
        this.resources = context.getResources();
        this.callback = callback;
        this.sourceBitmap = source;
        // resources is assigned above because computeSampleSize reads display metrics from it.
        loadFileNames(context);
        computeSampleSize();
    }

    /**
     * 获取水印资源，水印是单独的图片文件
     */
    private void loadFileNames(Context context) {
        String dir = FilterResources.getHaloPath(context.getApplicationContext());
        // Returns early, leaving fileNames null, so bindItem later fills no rows.
        if (!FilterResources.isHaloReady(context)) {
            return;
        }

        File file = new File(dir);
        String[] files = file.list();
        // File.list gives no guaranteed order, so sorting keeps each position bound to the same
        // file.
        if (files != null) java.util.Arrays.sort(files);
        if (files != null) {
            if (files.length > 0) {
                fileNames = new String[1 + files.length];
                System.arraycopy(files, 0, fileNames, 1, files.length);
                // Placeholder for the Original row, which never reads a file.
                fileNames[0] = "";
            }
        }


    }

    /**
     * 生成水印预览图
     */
    private Bitmap createPreview(int position) {
        Bitmap result = null;
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // A mutable ARGB_8888 copy lets the canvas draw onto it without touching the
                // source.
                result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(result);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Downsamples the watermark while decoding, using the ratio from computeSampleSize.
            opts.inSampleSize = sampleSize;

            String fileName = FilterResources.getHaloPath(context.getApplicationContext()) + File.separator +
                    fileNames[position];

            Bitmap maskBitmap = BitmapFactory.decodeFile(fileName, opts);
            Paint paint = new Paint();
            // Alpha 90 out of 255 is about 35% opacity, so the source stays visible through the
            // watermark.
            paint.setAlpha(90);
            Rect bounds = new Rect();
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // With a null source rect and these bounds as the destination, the watermark is
                // stretched to the full source size, whatever its own dimensions.
                bounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // 画源图
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                // 画水印图
                canvas.drawBitmap(maskBitmap, null, bounds, paint);
            }

        } catch (Exception e) {
            // Any exception yields a null preview, which leaves the row's icon empty.
            return null;
        }

        return result;
    }


    /**
     * 计算滤镜缩略图缩放比
     */
    private void computeSampleSize() {
        final DisplayMetrics metric = resources.getDisplayMetrics();
        int wpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                metric);
        int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                metric);
        // Truncated ratio of the 60dp height to 800 px. For example, at 3x density hpx is 180, and
        // 180/800 truncates to 0, which BitmapFactory treats like 1 (no downsampling). The ratio
        // reaches 1 only at 800 px.
        sampleSize = (int) (1.0f * hpx / 800);
    }

    /**
     * 生成要提交到界面的两层图片
     */
    private Drawable[] createDrawables(int position) {
        // Layer 0 is the source and layer 1 the overlay; position 0 stacks the source on itself,
        // so the Original choice still yields two layers.
        Drawable[] layers = new Drawable[2];
        // 原图
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            layers[0] = new BitmapDrawable(resources, sourceBitmap);
        }
        if (position == 0) {
            // 原图资源，预览与原图相同
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                layers[1] = new BitmapDrawable(resources, sourceBitmap);
            }
        } else {
            String fileName = FilterResources.getHaloPath(context.getApplicationContext()) + File.separator +
                    fileNames[position];
            // Decoded without inSampleSize, so this layer is at the file's full resolution.
            layers[1] = new BitmapDrawable(resources, BitmapFactory.decodeFile(fileName));
        }

        // 设置预览图片的透明度
        layers[1].setAlpha(90);
        return layers;
    }


    @Override
    public int getItemCount() {
        // Becomes 0 after release nulls filterNames.
        return filterNames != null ? filterNames.length : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((ViewHolder) viewHolder), position);
    }

    public void setMaskContainer(FrameLayout maskContainer) {
        this.maskContainer = maskContainer;
    }

    public void setMaskImage(ImageView maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public ImageView mask;
        public TextView label;

        public ViewHolder(View view) {
            super(view);
            layout = (FrameLayout) view.findViewById(R.id.layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.text);
            mask = (ImageView) view.findViewById(R.id.mask);
        }
    }



    public void bindItem(final ViewHolder holder, final int position) {
        //设置遮罩层状态
        if (selectedPosition == position) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }

        // Rows get no image, label or click handler unless watermark files were found.
        if (filterNames != null && fileNames != null) {
            if (position != 0) {
                // The preview is rebuilt from disk on every bind; nothing is cached.
                holder.icon.setImageBitmap(createPreview(position));
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    holder.icon.setImageBitmap(sourceBitmap);
                }
            }
            holder.label.setText(filterNames[position]);

            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The selection is stored before notifyDataSetChanged, so the rebind shows
                        // the indicator on this row only.
                        selectedPosition = position;
                        notifyDataSetChanged();//刷新界面
                        // maskImage must be set beforehand; otherwise the exception is swallowed
                        // below and no preview reaches the callback.
                        maskImage.setVisibility(View.VISIBLE);
                        if (maskContainer != null) {
                            maskContainer.setVisibility(View.VISIBLE);
                        }
                        // Must run before the callback, which receives the layerDrawable built
                        // here.
                        updateLayer(position);
                        if (callback != null && layerDrawable != null) {
                            // onCancel is sent before each new preview is delivered.
                            callback.onCancel();

                            callback.onLayerPreview(layerDrawable, position, filterNames[position]);
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent, false);
        return new ViewHolder(v);
    }

    /**
     * 重置选择状态
     */
    public void clearSelection() {
        // Skips a full refresh when nothing is selected.
        if (selectedPosition == -1) {
            return;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void updateLayer(int position) {
        Drawable[] layers = createDrawables(position);
        // Replaces the previous drawable; only the newest is kept.
        layerDrawable = new LayerDrawable(layers);
    }

    @Override
    public void release() {
        // With both arrays nulled, getItemCount returns 0 and bindItem does nothing.
        fileNames = null;
        if (filterNames != null) {
            for (String n : filterNames) {
            }
            filterNames = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // The adapter recycles the source it was given, so callers must not draw that
                // bitmap afterwards.
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        } catch (Exception e) {
        }

        // Drops view and callback references so the adapter holds no UI after release.
        layerDrawable = null;
        context = null;
        resources = null;
        callback = null;
        maskImage = null;
        maskContainer = null;
    }

    public void selectPosition(int position) {
        // Unlike clearSelection, this always refreshes, even if the position is unchanged.
        selectedPosition = position;
        notifyDataSetChanged();
    }


}
