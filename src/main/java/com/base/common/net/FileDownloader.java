/*
 * Downloads a zip archive from a URL into a destination directory through OkGo, saving it as the
 * flag plus ".zip". On a successful response it checks that every entry resolves inside the
 * destination, unzips it, deletes the archive, then reports success to the caller's callback and
 * through a local broadcast named "all_download_successful" carrying the group name and flag. One
 * shared instance is created lazily and keeps the Context from its first creation.
 */
package com.base.common.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;

public class FileDownloader {

    public interface DownloadCallback {
        void onStart();
        void onSuccess(String urlGroupName, String flag);
        void onError();
    }

    private final OkHttpClient client;
    private final Context context;
    private static FileDownloader instance;

    private FileDownloader(Context context) {
        this.client = new OkHttpClient.Builder().build();
        this.context = context;
    }

    /**
     * Double-checked creation: the Context passed on the first call is the one kept for every
     * later broadcast, and contexts passed on later calls are ignored.
     */
    public static FileDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resolves each entry name against destDir in canonical form and throws if any lands outside
     * it. For example, with destDir "/data/d", an entry "../x" resolves to "/data/x", which does
     * not start with "/data/d/", so an IOException is thrown.
     */
    private static void checkZipEntries(File zip, String destDir) throws IOException {
        File destFile = new File(destDir);
        String base = destFile.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/dd/x" from passing the prefix test
        // for base "/data/d".
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = new File(destFile, entry.getName()).getCanonicalPath();
                // An entry that resolves to the base directory itself, such as "./", is accepted.
                if (!path.equals(base) && !path.startsWith(basePrefix)) {
                    throw new IOException("Entry outside of target directory: " + entry.getName());
                }
            }
        } finally {
            // Closing in finally releases the archive handle also when an entry is rejected.
            zipFile.close();
        }
    }

    /**
     * onStart runs synchronously before the request is queued; the outcome arrives later in the
     * FileCallback methods below, and the flag doubles as the OkGo request tag.
     */
    public void download(final String url, final String destDir, final DownloadCallback callback, final String groupName, final String flag) {
        if (callback != null) {
            callback.onStart();
        }
        OkGo.<File>get(url)
                .tag(flag)
                .execute(new FileCallback(destDir, flag + ".zip") {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        if(response.isSuccessful()){
                            try {
                                File file = response.body();
                                // The check runs before unzipping, so a rejected archive extracts
                                // nothing and the IOException goes to the catch below.
                                checkZipEntries(file, destDir);
                                ZipUtils.unzipFile(file.getAbsolutePath(), destDir);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                if (callback != null) {
                                    callback.onSuccess(groupName, flag);
                                }
                                Intent intent2 = new Intent("all_download_successful");
                                intent2.putExtra("urlGroupName", groupName);
                                intent2.putExtra("flag", flag);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        // A partly written file is removed before the error is reported.
                        super.onError(response);
                        File file = response.body();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }
}
