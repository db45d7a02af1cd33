/*
 * Shows a fixed list of named art overlays as thumbnails, each made by drawing an image file from
 * the art directory over the source bitmap at alpha 90; position 0 stands for the unfiltered
 * source. The constructor reads and sorts the art directory once into folderNames, with an empty
 * entry at index 0 so that adapter position n picks the nth sorted entry. Tapping an item records
 * the selection, rebinds every item so only one mask view shows, makes the overlay and panel views
 * visible, builds a two-layer LayerDrawable for that position and hands it to the callback after
 * onCancel. release() drops the held references and recycles the source bitmap.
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

import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.resources.FilterResources;

import java.io.File;

public class ArtFilterAdapter extends RecyclerView.Adapter implements Releasable {


    /**
     * Display titles indexed by adapter position; getItemCount uses this array's length, not the
     * number of art entries.
     */
    private String[] filterNames = {"Original", "Autumn", "Layering", "Pattern", "Contrast",
            "Violet", "Pattern2","RockPattern","Angsa","Pasir","Smooth","Relief","AquaBlue"};



    /**
     * Sorted art directory entries with "" at index 0, so position 3 reads the third sorted entry.
     * It stays null when the art resources are not ready or the directory lists nothing, and
     * bindHolder then only updates the selection mask.
     */
    private String[] folderNames;


    /**
     * inSampleSize for decoding overlay files into thumbnails; set once by computeSampleSize.
     */
    private int sampleSize;


    /**
     * Drawable built by the latest applyFilter call and passed to onLayerApplied on tap.
     */
    private LayerDrawable layerDrawable;


    /**
     * 上下文
     */
    private Context context;

    /**
     * 值
     */
    private Resources resources;


    private FilterCallback listener;

    /**
     * Image being edited, shared by thumbnails and layers; release() recycles it, so the caller's
     * reference to it stops being usable after that.
     */
    private Bitmap sourceBitmap;

    /**
     * 面板
     */
    public FrameLayout panelLayout;


    /**
     * Made visible when an item is tapped; may stay null, and the tap handler checks for that.
     */
    public ImageView overlayImage;


    /**
     * -1 means nothing is selected; bindHolder shows the mask view only on the item whose position
     * equals this value.
     */
    private int selectedPosition = -1;


    /**
     * 初始化适配器
     * @param _context 上下文
     * @param _srcBitmap 资源
     * @param _listener 接口
     */
    public ArtFilterAdapter(final Context _context, final Bitmap _srcBitmap, FilterCallback _listener){
        context=_context;
        // resources must be set before computeSampleSize, which reads display metrics from it.
        resources = _context.getResources();

        sourceBitmap=_srcBitmap;
        listener=_listener;

        //folder
        loadFolders(_context);
        //size
        computeSampleSize();
    }


    private void loadFolders(Context _context){
        String catPath= FilterResources.getArtPath(_context.getApplicationContext());

        // When the art is not ready, folderNames stays null and every bind stops after setting the
        // mask visibility.
        if (!FilterResources.isArtReady(_context) ) {
            return;
        }

        File parentFile = new File(catPath);

        String[] folders = parentFile.list();
        // File.list gives no defined order, so sorting keeps the position-to-entry mapping the
        // same on every run.
        if (folders != null) java.util.Arrays.sort(folders);

        if ((folders != null) && (folders.length > 0)) {
            folderNames = new String[folders.length + 1];
            // add void for null obj.
            System.arraycopy(folders, 0, folderNames, 1, folders.length);
            folderNames[0] = "";
        }
    }


    /**
     * Copies the source into a mutable ARGB_8888 bitmap, draws the source onto it, then stretches
     * the overlay file over the whole source area at alpha 90 (90 of 255, about 35% opaque). Any
     * exception, including a failed setup when the source is missing, makes it return null, which
     * leaves the thumbnail empty.
     */
    private Bitmap createThumbnail(final int _pos) {
        try {
            Bitmap result;
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                result = null;
            } else {
                // Canvas can only draw into a mutable bitmap, hence the mutable copy instead of
                // the source itself.
                result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas newCanvas = new Canvas(result);

            BitmapFactory.Options config = new BitmapFactory.Options();
            config.inSampleSize = sampleSize;

            String fliter = FilterResources.getArtPath(context.getApplicationContext()) + File.separator + folderNames[_pos];
            Bitmap mask = BitmapFactory.decodeFile(fliter, config);

            Paint paint = new Paint();
            paint.setAlpha(90);


            Rect newRect = new Rect();

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                newRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                newCanvas.drawBitmap(sourceBitmap, 0f, 0f, null);
            }


            if (mask != null && !mask.isRecycled()) {
                // A null source rect takes the whole overlay, and newRect is the source's size, so
                // overlays of any size are scaled to cover the image.
                newCanvas.drawBitmap(mask, null, newRect, paint);
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Converts 60 dp to pixels and divides by 320, truncating. At density 3.0 that is 180 / 320 =
     * 0.56, stored as 0; at density 6.0 it is 360 / 320 = 1.1, stored as 1. BitmapFactory treats
     * any inSampleSize of 1 or less as 1, which means full resolution.
     */
    private void computeSampleSize() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float imgViewSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 46, metrics);
        int targetSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
        sampleSize = (int) (targetSize * 1f / 320);
    }


    /**
     * Layer 0 is always the source. Layer 1 is the source again for position 0, or the overlay
     * file decoded at full resolution for any other position, and layer 1 is set to alpha 90 so
     * the source shows through.
     */
    private Drawable[] buildLayers( int _pos) {
        Bitmap img;
        Drawable[] layers = new Drawable[2];

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            layers[0] = new BitmapDrawable(resources, sourceBitmap);
        }

        if (_pos == 0) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                layers[1] = new BitmapDrawable(resources, sourceBitmap);
            }


        } else {
            final String dir = FilterResources.getArtPath(context.getApplicationContext()) + File.separator + folderNames[_pos];
            img = BitmapFactory.decodeFile(dir);
            layers[1] = new BitmapDrawable(resources, img);
        }

        layers[1].setAlpha(90);
        return layers;
    }


    @Override
    public int getItemCount() {
        return filterNames != null?filterNames.length:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _container, int _pos) {

        return createHolder(_container, _pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int _pos) {
        // Holders always come from createHolder, so the cast holds for every item.
        MaskItemHolder holder = (MaskItemHolder) v;

        bindHolder(holder, _pos);

    }

    /**
     * 设置布局
     * @param panelLayout
     */
    public void setPanelLayout(FrameLayout panelLayout){
        this.panelLayout = panelLayout;
    }

    /**
     * 设置叠加图
     * @param overlayImage
     */
    public void setOverlayImage(ImageView overlayImage){
        this.overlayImage = overlayImage;
    }



    /**
     * The mask visibility is set before the early return so the selection still shows when no art
     * is loaded. Position 0 shows the source directly; every other position renders a new
     * thumbnail on the UI thread each time it is bound.
     */
    public void bindHolder(MaskItemHolder holder, final int _pos){
        if(selectedPosition==_pos){
            holder.maskView.setVisibility(View.VISIBLE);
        }else{
            holder.maskView.setVisibility(View.GONE);
        }

        if (filterNames == null || folderNames == null) {
            return;
        }

        if (_pos != 0) {
            holder.iconView.setImageBitmap(createThumbnail(_pos));
        } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            holder.iconView.setImageBitmap(sourceBitmap);
        }
        holder.titleView.setText(filterNames[_pos]);


        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds all items, which hides the mask on the item that
                // was selected before.
                selectedPosition = _pos;
                notifyDataSetChanged();

                try {

                    //show overlay
                    if (overlayImage != null) {
                        overlayImage.setVisibility(View.VISIBLE);
                    }

                    if(panelLayout!=null){
                        panelLayout.setVisibility(View.VISIBLE);
                    }

                    // applyFilter runs before the callback so layerDrawable holds this position's
                    // layers; if building them throws, the catch below skips the callback.
                    applyFilter(_pos);

                    if (listener != null && layerDrawable != null) {
                        //clear other mask item
                        listener.onCancel();
                        listener.onLayerApplied(layerDrawable, _pos, filterNames[_pos]);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    public MaskItemHolder createHolder(ViewGroup _container, int _pos) {
        View view = LayoutInflater.from(_container.getContext()).inflate(R.layout.item_filters_with_mask, _container, false);
        return new MaskItemHolder(view);
    }


    /**
     * Skips the rebind when nothing is selected.
     */
    public void clearSelection() {
        if (selectedPosition == -1) {
            return;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }


    /**
     * Replaces layerDrawable with the two layers from buildLayers; LayerDrawable draws layer 0
     * first, so the overlay sits on top.
     */
    public void applyFilter(int _pos) {
        Drawable[] layers = buildLayers(_pos);
        if (layers != null) {
            layerDrawable = new LayerDrawable(layers);
        }
    }

    /**
     * No bounds check; -1 clears the selection, and any other value highlights the item at that
     * position.
     */
    public void setSelectedPosition(int _pos){
        selectedPosition = _pos;
        notifyDataSetChanged();
    }


    @Override
    public void release() {
        // Once filterNames is null the item count becomes 0, and any bind still pending returns
        // early.
        folderNames=null;
        if(filterNames!=null){
            for(String m:filterNames){
                m=null;
            }
        }
        filterNames=null;


        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }catch (Exception e){
        }

        layerDrawable=null;
        context=null;
        resources=null;
        listener = null;
        overlayImage=null;
        panelLayout=null;
    }

    /**
     * Holds the views of the item_filters_with_mask layout, looked up once per inflated view.
     */
    public class MaskItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout frameLayout;
        public ImageView iconView;
        public ImageView maskView;
        public TextView titleView;

        public MaskItemHolder(View _view) {
            super(_view);
            frameLayout = (FrameLayout) _view.findViewById(R.id.layout);
            iconView = (ImageView) _view.findViewById(R.id.icon);
            titleView = (TextView) _view.findViewById(R.id.text);
            maskView = (ImageView) _view.findViewById(R.id.mask);
        }
    }
}
