/*
 * Describes fifteen tag images indexed 0 to 14. Indexes 0 to 3 have empty URL and name entries and
 * are treated as always available, and 4 to 14 are PNGs downloaded flat into one tag folder. A
 * downloaded tag is ready when the preference keyed by its file name holds a path that still
 * exists on disk.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public class TagResources {

    /** 15个标签URL，index0-3为空字符串，其余为下载URL */
    public static final String[] tagUrls = {
            "",
            "",
            "",
            "",
            ResourceUrls.baseUrl + "Tags/tag7.9.png",
            ResourceUrls.baseUrl + "Tags/tag9.9.png",
            ResourceUrls.baseUrl + "Tags/tag10.9.png",
            ResourceUrls.baseUrl + "Tags/tag11.9.png",
            ResourceUrls.baseUrl + "Tags/tag12.9.png",
            ResourceUrls.baseUrl + "Tags/tag13.9.png",
            ResourceUrls.baseUrl + "Tags/tag14.9.png",
            ResourceUrls.baseUrl + "Tags/tag15.9.png",
            ResourceUrls.baseUrl + "Tags/tag16.9.png",
            ResourceUrls.baseUrl + "Tags/tag19.9.png",
            ResourceUrls.baseUrl + "Tags/tag20.9.png",
    };

    /** 文件名映射，index0-3为空字符串 */
    public static final String[] tagNames = {
            "", "", "", "",
            "tag7.9.png",
            "tag9.9.png",
            "tag10.9.png",
            "tag11.9.png",
            "tag12.9.png",
            "tag13.9.png",
            "tag14.9.png",
            "tag15.9.png",
            "tag16.9.png",
            "tag19.9.png",
            "tag20.9.png",
    };

    /** 标签文件夹相对路径，index = 0 */
    public static final String[] tagDirNames = {
            "/S9Camera/Tags",
    };

    /** 检查下载标签(index>=4)是否已就绪 */
    public static boolean isTagReady(Context ctx, int index) {
        // Indexes below 4 return true with no lookup, and an index above 14 throws
        // ArrayIndexOutOfBoundsException.
        if (index < 4) return true;
        // Index 4 reads the key tag7.9.png, which must hold the downloaded file's path for the tag
        // to count as ready. A missing key or a stored path whose file is gone both give false.
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(tagNames[index], null);
        if (config == null) return false;
        return new File(config).exists();
    }

    /** 返回标签根目录完整路径（不保证存在） */
    public static String[] getTagRootDirs(Context ctx) {
        // Returns one root per tagDirNames entry. With its single entry this is the same folder
        // that getTagDir returns.
        String[] paths = new String[tagDirNames.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = ctx.getFilesDir() + tagDirNames[i];
        }
        return paths;
    }

    /** 返回下载标签的文件路径 */
    public static String getTagPath(Context ctx, int index) {
        // Indexes 0 to 3 have no file name, so they throw. Index 5 gives <tag dir>/tag9.9.png.
        if (index < 4) {
            throw new RuntimeException("position error!");
        }
        return getTagDir(ctx) + File.separator + tagNames[index];
    }

    public static void deleteTags(Context ctx) {
        try {
            // Removes the whole tag folder and swallows any exception. The preference keys are
            // left in place, so isTagReady then finds the stored file missing and returns false.
            for (String path : getTagRootDirs(ctx)) {
                if (path != null) {
                    ResourceFileUtils.deleteFile(new File(path));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /** 标签文件夹绝对路径 */
    public static String getTagDir(Context ctx) {
        return ctx.getFilesDir() + "/S9Camera/Tags";
    }
}
