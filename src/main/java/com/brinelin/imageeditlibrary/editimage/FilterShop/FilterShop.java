/*
 * Maps filter-group names to arrays of LUT and thumbnail file names held in FilterShopResources,
 * and joins those names into path strings under either a fixed base directory or a caller-given
 * directory. Group names are matched against the enum constant names, and both lookups return null
 * for any other string. Callers then either pass that null on (getFilterGroupFilePaths) or throw
 * (getLutFilePaths, getThumbPaths). The only state kept is the base directory, computed once when
 * the class loads.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.base.common.util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * FilterShop：管理滤镜本地存放路径.
 */
public class FilterShop {

    /**
     * buildPath appends the target directory straight after this value, with no separator added
     * between them.
     */
    public final static String baseDir = UrlBuilder.getPath("");

    /**
     * Each constant's name serves both as the lookup key (toString() returns the name, e.g.
     * "foodie_a") and as the directory name passed to buildPath.
     */
    public enum FilterGroupLocalDirectory {
        outside_r,
        blackwhite,
        life,
        portrait_b,
        portrait_m,
        foodie_a,
        seaside_a,
        stilllife_c,
        architecture_m,
        outside_v,
        season,
    }

    /**
     * Example: buildPath("life", "a.png") with "/" as separator gives baseDir + "life/a.png".
     */
    public static String buildPath(String targetDir, String filterName) {
        return baseDir + targetDir + File.separator + filterName;
    }

    /**
     * Matching is exact and case sensitive. A null or unknown name matches no branch and falls
     * through to return null. Because the names are distinct, the order of the checks does not
     * change the result.
     */
    public static String[] getGroupFileNames(String filterGroupName) {
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(
                filterGroupName)) {
            // 美食A
            return FilterShopResources.lutFoodie;
        }
        if (FilterGroupLocalDirectory.portrait_b.toString().equals(
                filterGroupName)) {
            // 人像 B
            return FilterShopResources.lutPortraitB;
        }
        if (FilterGroupLocalDirectory.seaside_a.toString().equals(
                filterGroupName)) {
            // 海边A
            return FilterShopResources.lutSeaside;
        }
        if (FilterGroupLocalDirectory.stilllife_c.toString().equals(
                filterGroupName)) {
            // 静物 C
            return FilterShopResources.lutStilllife;
        }
        if (FilterGroupLocalDirectory.architecture_m.toString().equals(
                filterGroupName)) {
            // 建筑 M
            return FilterShopResources.lutArchitecture;
        }
        if (FilterGroupLocalDirectory.outside_v.toString().equals(
                filterGroupName)) {
            // 户外 V
            return FilterShopResources.lutOutsideV;
        }
        if (FilterGroupLocalDirectory.season.toString().equals(
                filterGroupName)) {
            // 季节
            return FilterShopResources.lutSeason;
        }
        if (FilterGroupLocalDirectory.portrait_m.toString().equals(
                filterGroupName)) {
            // 人像 M
            return FilterShopResources.lutPortraitM;
        }
        if (FilterGroupLocalDirectory.outside_r.toString().equals(
                filterGroupName)) {
            // 户外 R
            return FilterShopResources.lutOutsideRetro;
        }
        if (FilterGroupLocalDirectory.blackwhite.toString().equals(
                filterGroupName)) {
            // 黑白
            return FilterShopResources.lutBlackwhite;
        }
        if (FilterGroupLocalDirectory.life.toString().equals(
                filterGroupName)) {
            // 生活
            return FilterShopResources.lutLife;
        }
        return null;
    }


    /**
     * Uses the same keys as getGroupFileNames but returns thumbnail arrays. A new enum group needs
     * a branch in both methods, or one of them will return null for it.
     */
    public static String[] getGroupThumbNames(String filterGroupName) {
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(
                filterGroupName)) {
            // 美食A
            return FilterShopResources.thumbFoodie;
        }
        if (FilterGroupLocalDirectory.portrait_b.toString().equals(
                filterGroupName)) {
            // 人像 B
            return FilterShopResources.thumbPortraitB;
        }
        if (FilterGroupLocalDirectory.seaside_a.toString().equals(
                filterGroupName)) {
            // 海边A
            return FilterShopResources.thumbSeaside;
        }
        if (FilterGroupLocalDirectory.stilllife_c.toString().equals(
                filterGroupName)) {
            // 静物 C
            return FilterShopResources.thumbStilllife;
        }
        if (FilterGroupLocalDirectory.architecture_m.toString().equals(
                filterGroupName)) {
            // 建筑 M
            return FilterShopResources.thumbArchitecture;
        }
        if (FilterGroupLocalDirectory.outside_v.toString().equals(
                filterGroupName)) {
            // 户外 V
            return FilterShopResources.thumbOutsideV;
        }
        if (FilterGroupLocalDirectory.season.toString().equals(
                filterGroupName)) {
            // 季节
            return FilterShopResources.thumbSeason;
        }
        if (FilterGroupLocalDirectory.portrait_m.toString().equals(
                filterGroupName)) {
            // 人像 M
            return FilterShopResources.thumbPortraitM;
        }
        if (FilterGroupLocalDirectory.outside_r.toString().equals(
                filterGroupName)) {
            // 户外 R
            return FilterShopResources.thumbOutsideRetro;
        }
        if (FilterGroupLocalDirectory.blackwhite.toString().equals(
                filterGroupName)) {
            // 黑白
            return FilterShopResources.thumbBlackwhite;
        }
        if (FilterGroupLocalDirectory.life.toString().equals(
                filterGroupName)) {
            // 生活
            return FilterShopResources.thumbLife;
        }
        return null;
    }

    /**
     * 获取滤镜列表路径
     */

    public static ArrayList<String> getFilterGroupFilePaths(FilterGroupInfo filterGroupInfo) {
        // A null group info throws, whereas an unknown directory name only yields a null list
        // below.
        if (filterGroupInfo == null) {
            throw new RuntimeException("filterGroupInfo = null !");
        }
        // 获取滤镜列表
        String filterGroupName = filterGroupInfo.localDirectory;
        String[] filterList = getGroupFileNames(filterGroupName);
        if (filterList == null) {
            return null;
        }

        // Produces one path per file name, in the same order as the resource array.
        ArrayList<String> lists = new ArrayList<String>();
        for (String path : filterList) {
            String imgPath = buildPath(filterGroupName, path);
            if (imgPath != null) {
                lists.add(imgPath);
            }
        }

        return lists;
    }

    /**
     * 获取前缀目录
     */
    public static String buildFilterDirectory(String localDir, String filterGroupLocalDirectory) {
        if (filterGroupLocalDirectory == null) {
            throw new RuntimeException("filterGroupLocalDirectory = null !");
        }
        // Example: localDir "/data" and group "life" with "/" as separator gives
        // "/data/filter/life". The "filter/" segment always uses a literal slash rather than
        // File.separator.
        return localDir + File.separator + "filter/" + filterGroupLocalDirectory;
    }

    /**
     * 获取滤镜组路径列表
     */
    public static String[] getLutFilePaths(String localDir, String filterGroup) {
        // Unlike getFilterGroupFilePaths, an unknown or null group throws here instead of
        // returning null.
        String[] filterList = getGroupFileNames(filterGroup);
        if (filterList == null) {
            throw new RuntimeException("filterGroup = null");
        }
        // 滤镜组路径
        String filterGroupName = "filter/" + filterGroup;
        String[] resultFilterList = new String[filterList.length];
        for (int i = 0; i < resultFilterList.length; i++) {
            // Each path has the prefix built by buildFilterDirectory followed by the file name.
            // For example, "/data/filter/life/x" on a "/" system, where "x" is a name from the
            // resource array. The result array matches the resource array in length and order.
            resultFilterList[i] = localDir + File.separator + filterGroupName + File.separator + filterList[i];
        }
        return resultFilterList;
    }

    /**
     * 获取滤镜组Thumb列表
     */
    public static String[] getThumbPaths(String localDir, String filterGroup) {
        // Works the same way as getLutFilePaths but on the thumbnail arrays, and throws for an
        // unknown group.
        String[] filterList = getGroupThumbNames(filterGroup);
        if (filterList == null) {
            throw new RuntimeException("filterGroupThumb = null");
        }
        // 滤镜组路径
        String filterGroupName = "filter/" + filterGroup;
        String[] resultFilterList = new String[filterList.length];
        for (int i = 0; i < resultFilterList.length; i++) {
            // Thumbnails resolve into the same filter/<group> directory as the LUT files, so both
            // sets of files for a group sit side by side.
            resultFilterList[i] = localDir + File.separator + filterGroupName + File.separator + filterList[i];
        }
        return resultFilterList;
    }
}
