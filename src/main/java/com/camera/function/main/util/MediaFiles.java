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

public class MediaFiles {
    private static String packagePrefix = "com";
    private static String appFolder = "camera";
    private static String placeholderValue = "xxx";

    public static boolean isAllowedPath(String path) {
        return false;
    }

    public interface StringCallback {
        void onPathReady(String path);
    }

    private static class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        private String scanPath;
        private MediaScannerConnection scanner;

        public MediaScanHelper(Context context, String path) {
            this.scanPath = path;
            this.scanner = new MediaScannerConnection(context, this);
            if (this.scanner != null) {
                this.scanner.connect();
            }
        }

        public void onMediaScannerConnected() {
            if (this.scanner != null) {
                this.scanner.scanFile(this.scanPath, null);
            }
        }

        public void onScanCompleted(String path, Uri uri) {
            if (this.scanner != null) {
                this.scanner.disconnect();
            }
        }
    }

    public static void copyAssetToFile(Context context, String dirPath, String fileName, String assetName) {
        File file = new File(dirPath, fileName);
        try {
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                InputStream input = context.getResources().getAssets().open(assetName);
                OutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        input.close();
                        fileOutputStream.close();
                        return;
                    }
                }
            }
        } catch (IOException ex) {

        }
    }

    public static String createImageFileName() {
        return File.separator + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    public static String createVideoFileName() {
        return File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
    }

    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int lastIndexOf = path.lastIndexOf(46);
            if (lastIndexOf > -1 && lastIndexOf < path.length() - 1) {
                return path.substring(lastIndexOf + 1);
            }
        }
        return "";
    }

    public static void addVideoEntry(Context context, String path) {
        try {
            if (!TextUtils.isEmpty(path) && context != null) {
                ContentValues contentValues = new ContentValues(2);
                String fileExtension = getFileExtension(path);
                StringBuilder sb = new StringBuilder();
                sb.append("video/");
                if (TextUtils.isEmpty(fileExtension)) {
                    fileExtension = "mp4";
                }
                sb.append(fileExtension);
                contentValues.put("mime_type", sb.toString());
                contentValues.put("_data", path);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                new MediaScanHelper(context, path);
            }
        } catch (Exception ex) {

        }
    }

    public static void addVideoEntryAgain(Context context, String path) {
        try {
            if (!TextUtils.isEmpty(path) && context != null) {
                ContentValues contentValues = new ContentValues(2);
                String fileExtension = getFileExtension(path);
                StringBuilder sb = new StringBuilder();
                sb.append("video/");
                if (TextUtils.isEmpty(fileExtension)) {
                    fileExtension = "mp4";
                }
                sb.append(fileExtension);
                contentValues.put("mime_type", sb.toString());
                contentValues.put("_data", path);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                new MediaScanHelper(context, path);
            }
        } catch (Exception ex) {

        }
    }
}
