/*
 * Builds timestamped file names, reads file extensions, copies assets to disk and registers video
 * files with the media store. insertVideo and addVideoToGallery do the same work: insert a
 * MediaStore row holding the path and a MIME type taken from the extension, then start a
 * MediaScanner for that path. MediaScanner connects on construction, scans the file once connected
 * and disconnects when the scan completes.
 */
package com.camera.function.main.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateUtil {

      private static String comPart  = "com";
      private static String cameraPart = "camera";
      private static String xxxPart  = "xxx";


    /**
     * Returns a separator, IMG_, a yyyyMMdd_HHmmss local timestamp and .jpg, so the result can be
     * appended directly to a directory path.
     */
    public static String newFileName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String filename = File.separator + "IMG_"
                + timeStampFormat.format(new Date()) + ".jpg";
        return filename;
    }

    public static String getFileExtension(String path) {
        String ext = "";
        if (path != null && path.length() > 0) {
            int index = path.lastIndexOf('.');
            // A dot in last place yields no extension: "clip." gives "", while "clip.mov" gives
            // "mov".
            if (index > -1 && index < path.length() - 1) {
                ext = path.substring(index + 1);
            }
        }
        return ext;
    }

    public static void insertVideo(Context ctx, String videoPath) {
        // Every exception from the lookup, the insert or the scanner start is caught and dropped,
        // so the method never reports failure.
        try {
            if (TextUtils.isEmpty(videoPath) || null == ctx) {
                return;
            }
            ContentValues initialValues = new ContentValues(2);
            String ext = getFileExtension(videoPath);
            // With no extension the MIME type falls back to video/mp4; "a.mov" gives video/mov.
            initialValues.put(MediaStore.Video.Media.MIME_TYPE, "video/" + (TextUtils.isEmpty(ext) ? "mp4" : ext));
            initialValues.put(MediaStore.Video.Media.DATA, videoPath);
            ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, initialValues);
            new StateUtil.MediaScanner(ctx, videoPath);
        } catch (Exception e) {
         }
    }

    public static void copyAssetToFile(Context ctx, String dirpath, String filename, String assetpath) {
        File dstFile = new File(dirpath, filename);
        // An existing destination file is left untouched, so the asset is copied only the first
        // time.
        if (!dstFile.exists()) {
            try {
                File dir = dstFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dstFile.createNewFile();

                InputStream in = ctx.getResources().getAssets().open(assetpath);
                OutputStream out = new FileOutputStream(dstFile);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                 }
        }
    }


    /**
     * Same pattern as newFileName but with a VID_ prefix and a .mp4 suffix.
     */
    public static String getVideoFileName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String filename = File.separator + "VID_"
                + timeStampFormat.format(new Date()) + ".mp4";
        return filename;
    }



    /**
     * Returns false for every path.
     */
    public static boolean isPathInvalid(String path) {
        return false;
    }




    /**
     * Same steps as insertVideo, including the mp4 fallback and the swallowed exceptions.
     */
    public static void addVideoToGallery(Context ctx, String videoPath) {
        try {
            if (TextUtils.isEmpty(videoPath) || null == ctx) {
                return;
            }
            ContentValues initialValues = new ContentValues(2);
            String ext = getFileExtension(videoPath);
            initialValues.put(MediaStore.Video.Media.MIME_TYPE, "video/" + (TextUtils.isEmpty(ext) ? "mp4" : ext));
            initialValues.put(MediaStore.Video.Media.DATA, videoPath);
            ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, initialValues);
            new MediaScanner(ctx, videoPath);
        } catch (Exception e) {
         }
    }



    public interface PathCallback {
        void onResult(String path);
    }

    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mScanner;
        private String mFilePath;

        public MediaScanner(Context ctx, String path) {
            mFilePath = path;
            mScanner = new MediaScannerConnection(ctx, this);
            if (null != mScanner) {
                mScanner.connect();
            }
        }

        public void onMediaScannerConnected() {
            if (null != mScanner) {
                // The null MIME type lets the scanner infer the type from the file extension.
                mScanner.scanFile(mFilePath, null);
            }
        }

        /**
         * Disconnecting after the first completed scan releases the connection to the scanning
         * service.
         */
        public void onScanCompleted(String path, Uri uri) {
            if (null != mScanner) {
                mScanner.disconnect();
            }
        }
    }
}
