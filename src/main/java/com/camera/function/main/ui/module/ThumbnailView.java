/*
 * An ImageView that shows the thumbnail bitmap and keeps the latest file and the thumbnail's path
 * alongside it.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * The round thumbnail of the latest photo or video (a tap opens the gallery).
 */
public class ThumbnailView extends ImageView {
    private File latestFile;
    private String thumbnailPath;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLatestFile(File file) {
        latestFile = file;
    }

    /**
     * The path is recorded together with the bitmap, so the shown picture and the stored path
     * change in one call.
     */
    public void setThumbnail(String path, Bitmap thumbnail) {
        thumbnailPath = path;
        setImageBitmap(thumbnail);
    }
}
