package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.base.common.util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * FilterShop：管理滤镜本地存放路径.
 */
public class FilterShop {

    public final static String baseDir = UrlBuilder.getPath("");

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

    public static String buildPath(String targetDir, String filterName) {
        return baseDir + targetDir + File.separator + filterName;
    }

    public static String[] getGroupFileNames(String filterGroupName) {
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(
                filterGroupName)) {
            // 美食A
            return FilterAssets.FOODIE_A_FILTERS;
        }
        if (FilterGroupLocalDirectory.portrait_b.toString().equals(
                filterGroupName)) {
            // 人像 B
            return FilterAssets.PORTRAIT_B_FILTERS;
        }
        if (FilterGroupLocalDirectory.seaside_a.toString().equals(
                filterGroupName)) {
            // 海边A
            return FilterAssets.SEASIDE_A_FILTERS;
        }
        if (FilterGroupLocalDirectory.stilllife_c.toString().equals(
                filterGroupName)) {
            // 静物 C
            return FilterAssets.STILLLIFE_C_FILTERS;
        }
        if (FilterGroupLocalDirectory.architecture_m.toString().equals(
                filterGroupName)) {
            // 建筑 M
            return FilterAssets.ARCHITECTURE_M_FILTERS;
        }
        if (FilterGroupLocalDirectory.outside_v.toString().equals(
                filterGroupName)) {
            // 户外 V
            return FilterAssets.OUTSIDE_V_FILTERS;
        }
        if (FilterGroupLocalDirectory.season.toString().equals(
                filterGroupName)) {
            // 季节
            return FilterAssets.SEASON_FILTERS;
        }
        if (FilterGroupLocalDirectory.portrait_m.toString().equals(
                filterGroupName)) {
            // 人像 M
            return FilterAssets.PORTRAIT_M_FILTERS;
        }
        if (FilterGroupLocalDirectory.outside_r.toString().equals(
                filterGroupName)) {
            // 户外 R
            return FilterAssets.OUTSIDE_R_FILTERS;
        }
        if (FilterGroupLocalDirectory.blackwhite.toString().equals(
                filterGroupName)) {
            // 黑白
            return FilterAssets.BLACKWHITE_FILTERS;
        }
        if (FilterGroupLocalDirectory.life.toString().equals(
                filterGroupName)) {
            // 生活
            return FilterAssets.LIFE_FILTERS;
        }
        return null;
    }


    public static String[] getGroupThumbNames(String filterGroupName) {
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(
                filterGroupName)) {
            // 美食A
            return FilterAssets.FOODIE_A_THUMBS;
        }
        if (FilterGroupLocalDirectory.portrait_b.toString().equals(
                filterGroupName)) {
            // 人像 B
            return FilterAssets.PORTRAIT_B_THUMBS;
        }
        if (FilterGroupLocalDirectory.seaside_a.toString().equals(
                filterGroupName)) {
            // 海边A
            return FilterAssets.SEASIDE_A_THUMBS;
        }
        if (FilterGroupLocalDirectory.stilllife_c.toString().equals(
                filterGroupName)) {
            // 静物 C
            return FilterAssets.STILLLIFE_C_THUMBS;
        }
        if (FilterGroupLocalDirectory.architecture_m.toString().equals(
                filterGroupName)) {
            // 建筑 M
            return FilterAssets.ARCHITECTURE_M_THUMBS;
        }
        if (FilterGroupLocalDirectory.outside_v.toString().equals(
                filterGroupName)) {
            // 户外 V
            return FilterAssets.OUTSIDE_V_THUMBS;
        }
        if (FilterGroupLocalDirectory.season.toString().equals(
                filterGroupName)) {
            // 季节
            return FilterAssets.SEASON_THUMBS;
        }
        if (FilterGroupLocalDirectory.portrait_m.toString().equals(
                filterGroupName)) {
            // 人像 M
            return FilterAssets.PORTRAIT_M_THUMBS;
        }
        if (FilterGroupLocalDirectory.outside_r.toString().equals(
                filterGroupName)) {
            // 户外 R
            return FilterAssets.OUTSIDE_R_THUMBS;
        }
        if (FilterGroupLocalDirectory.blackwhite.toString().equals(
                filterGroupName)) {
            // 黑白
            return FilterAssets.BLACKWHITE_THUMBS;
        }
        if (FilterGroupLocalDirectory.life.toString().equals(
                filterGroupName)) {
            // 生活
            return FilterAssets.LIFE_THUMBS;
        }
        return null;
    }

    /**
     * 获取滤镜列表路径
     */

    public static ArrayList<String> getFilterGroupPaths(FilterGroupInfo filterGroupInfo) {
        if (filterGroupInfo == null) {
            throw new RuntimeException("filterGroupInfo = null !");
        }
        // 获取滤镜列表
        String filterGroupName = filterGroupInfo.groupName;
        String[] filterList = getGroupFileNames(filterGroupName);
        if (filterList == null) {
            return null;
        }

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
    public static String getFilterDirectory(String localDir, String filterGroupLocalDirectory) {
        if (filterGroupLocalDirectory == null) {
            throw new RuntimeException("filterGroupLocalDirectory = null !");
        }
        return localDir + File.separator + "filter/" + filterGroupLocalDirectory;
    }

    /**
     * 获取滤镜组路径列表
     */
    public static String[] getFilterPaths(String localDir, String filterGroup) {
        String[] filterList = getGroupFileNames(filterGroup);
        if (filterList == null) {
            throw new RuntimeException("filterGroup = null");
        }
        // 滤镜组路径
        String filterGroupName = "filter/" + filterGroup;
        String[] resultFilterList = new String[filterList.length];
        for (int i = 0; i < resultFilterList.length; i++) {
            resultFilterList[i] = localDir + File.separator + filterGroupName + File.separator + filterList[i];
        }
        return resultFilterList;
    }

    /**
     * 获取滤镜组Thumb列表
     */
    public static String[] getThumbPaths(String localDir, String filterGroup) {
        String[] filterList = getGroupThumbNames(filterGroup);
        if (filterList == null) {
            throw new RuntimeException("filterGroupThumb = null");
        }
        // 滤镜组路径
        String filterGroupName = "filter/" + filterGroup;
        String[] resultFilterList = new String[filterList.length];
        for (int i = 0; i < resultFilterList.length; i++) {
            resultFilterList[i] = localDir + File.separator + filterGroupName + File.separator + filterList[i];
        }
        return resultFilterList;
    }
}
