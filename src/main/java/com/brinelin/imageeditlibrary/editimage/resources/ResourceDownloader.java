/*
 * Downloads remote resources with OkGo and records the result in the default SharedPreferences
 * under a caller-given key. downloadAndUnzip saves a zip, checks that every entry stays inside the
 * target folder, extracts it, stores the zip's path under the key and deletes the zip.
 * downloadFile only saves the file and stores its path. Both call onStart before the request, then
 * onSuccess or onFailure, and they remove the key on request errors and processing exceptions, so
 * readiness checks that need the key report false.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloader {

    /**
     * 下载并解压资源，保存校验配置到 SharedPreferences
     * @param ctx Context
     * @param url zip 下载地址
     * @param saveDir 下载及解压目标目录
     * @param fileName 下载文件名
     * @param prefKey 校验 key（同时用作请求 tag）
     * @param listener 回调
     */
    public static void downloadAndUnzip(final Context ctx, String url, final String saveDir,
            final String fileName, final String prefKey, final DownloadCallback listener) {
        if (listener != null) {
            listener.onStart();
        }

        ((GetRequest) OkGo.get(url).tag(prefKey))
                .execute(new FileCallback(saveDir, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            try {
                                File file = response.body();
                                // The entry check runs before extraction, so a zip with any
                                // escaping entry throws and nothing is unpacked. The exception
                                // lands in the catch below.
                                checkZipEntries(file, saveDir);
                                ZipUtils.unzipFile(file.getAbsolutePath(), saveDir);
                                // The stored value is the zip's absolute path, and the zip is
                                // deleted right after, so the key only marks completion. Pack
                                // readiness checks test the folder and whether this key is
                                // non-null.
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, file.getAbsolutePath()).apply();
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } catch (Exception e) {
                                // Passing null to putString removes the key, so a failed unzip
                                // leaves the pack not ready even if some files were already
                                // extracted.
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, null).apply();
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        File filef = response.body();
                        if (filef != null && filef.exists()) {
                            // Removes any partly written file so a broken download is not left in
                            // saveDir, then clears the key as the processing-failure path does.
                            filef.delete();
                        }
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, null).apply();
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }

    /**
     * Resolves destDir and each entry name to canonical paths, which collapses ".." segments and
     * symlinks, and throws IOException at the first entry that lands outside destDir. Example with
     * destDir /x/Filter: entry art/a.png resolves to /x/Filter/art/a.png and passes, while entry
     * ../b.png resolves to /x/b.png and throws.
     */
    private static void checkZipEntries(File zip, String destDir) throws IOException {
        String basePath = new File(destDir).getCanonicalPath();
        // The trailing separator stops a sibling path such as /x/Filter2/a from passing a plain
        // startsWith test against /x/Filter.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                String entryPath = new File(destDir, entryName).getCanonicalPath();
                // An entry that resolves to the base folder itself, such as "./", is allowed.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entryName);
                }
            }
        } finally {
            // Closing in finally releases the zip file handle even when an entry is rejected.
            zipFile.close();
        }
    }

    /**
     * 下载单个文件（无需解压），保存校验配置到 SharedPreferences
     * @param ctx Context
     * @param url 文件下载地址
     * @param saveDir 保存目录
     * @param fileName 文件名
     * @param prefKey 校验 key（同时用作请求 tag）
     * @param listener 回调
     */
    public static void downloadFile(final Context ctx, String url, final String saveDir,
            final String fileName, final String prefKey, final DownloadCallback listener) {
        if (listener != null) {
            listener.onStart();
        }

        ((GetRequest) OkGo.get(url).tag(prefKey))
                .execute(new FileCallback(saveDir, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (response.isSuccessful()) {
                            try {
                                File file = response.body();
                                // Stores the saved file's absolute path. isTagReady and
                                // isTypefaceReady read a key named after the file and test that
                                // this path exists, so they only see the download if prefKey is
                                // that file name.
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, file.getAbsolutePath()).apply();
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } catch (Exception e) {
                                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, null).apply();
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        File filef = response.body();
                        if (filef != null && filef.exists()) {
                            filef.delete();
                        }
                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, null).apply();
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }
}
