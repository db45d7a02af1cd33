/*
 * Describes twelve fonts indexed 0 to 11. Indexes 0 and 1 have empty entries and always count as
 * ready, while 2 to 11 are TTF files downloaded into one font folder. A downloaded font is ready
 * when the preference keyed by its file name holds a path that still exists on disk.
 * getTypefacePath builds each font's path inside that folder.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public class TypefaceResources {

    /** 12个字体URL，前2个为空字符串(index0-1)，其余为下载URL(index2-11) */
    public static final String[] typefaceUrls = {
            "",
            "",
            ResourceUrls.baseUrl + "Typeface/agentletouch.ttf",
            ResourceUrls.baseUrl + "Typeface/agnezlovely.ttf",
            ResourceUrls.baseUrl + "Typeface/beneathyourbeautiful.ttf",
            ResourceUrls.baseUrl + "Typeface/bpilialena.ttf",
            ResourceUrls.baseUrl + "Typeface/cool.ttf",
            ResourceUrls.baseUrl + "Typeface/crusogp.ttf",
            ResourceUrls.baseUrl + "Typeface/cutiepatootiehollow.ttf",
            ResourceUrls.baseUrl + "Typeface/cutiepatootieskinny.ttf",
            ResourceUrls.baseUrl + "Typeface/deltahey.ttf",
            ResourceUrls.baseUrl + "Typeface/eutemia.ttf",
    };

    /** 文件名映射，前2个为空字符串(index0-1) */
    public static final String[] typefaceNames = {
            "", "",
            "agentletouch.ttf",
            "agnezlovely.ttf",
            "beneathyourbeautiful.ttf",
            "bpilialena.ttf",
            "cool.ttf",
            "crusogp.ttf",
            "cutiepatootiehollow.ttf",
            "cutiepatootieskinny.ttf",
            "deltahey.ttf",
            "eutemia.ttf",
    };

    /** 字体文件夹绝对路径 */
    public static String getTypefaceDir(Context ctx) {
        return ctx.getFilesDir() + "/S9Camera/Typeface";
    }

    /** 检查下载字体(index>=2)是否已就绪 */
    public static boolean isTypefaceReady(Context ctx, int index) {
        if (index < 2) return true; // 前2个始终就绪
        // Index 2 reads the key agentletouch.ttf, and a missing key or a stored path whose file is
        // gone both give false. An index above 11 throws ArrayIndexOutOfBoundsException.
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(typefaceNames[index], null);
        if (config == null) return false;
        return new File(config).exists();
    }

    /** 返回下载字体的文件路径 */
    public static String getTypefacePath(Context ctx, int index) {
        // Indexes 0 and 1 have no file, so asking for their path throws. Index 3 gives <font
        // dir>/agnezlovely.ttf.
        if (index < 2) {
            throw new RuntimeException("position error!");
        }
        return getTypefaceDir(ctx) + File.separator + typefaceNames[index];
    }
}
