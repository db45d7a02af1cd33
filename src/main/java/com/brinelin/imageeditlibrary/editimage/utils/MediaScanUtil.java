/*
 * Asks the media scanner to index one path, without a MIME type and without a completion callback,
 * so the caller is never told when the scan ends.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Lets the gallery know about a saved file. */
public class MediaScanUtil {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
