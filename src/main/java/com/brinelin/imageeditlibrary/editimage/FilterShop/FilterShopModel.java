/*
 * Turns parsed shop JSON into a flat list of FilterGroupInfo entries, one per group across all
 * classes, plus two counts. The constructor copies fields from JsonFilterShopData, decrypts the
 * base address, then derives the counts and the list. All three helpers read the copied fields, so
 * they must run after those assignments. After construction filterGroupInfos is never null, though
 * it may be empty.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.base.common.helper2.Logger;
import com.base.common.helper2.UrlCipher;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterGroupData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;

import java.util.ArrayList;

/**
 * 数据打包类
 */

public class FilterShopModel {

    ///////////////
    // Parameter //
    ///////////////
    public JsonFilterShopData shopData;
    /**
     * Base address after UrlCipher.decryptDes; every group URL is built by appending to it.
     */
    private String address;// JsonFilterShopData结构中的网络地址根目录
    private String directory;// JsonFilterShopData结构中的本地根目录
    public ArrayList<JsonFilterData> filterData;// JsonFilterShopData结构中的滤镜数据
    /**
     * Sum of the declared filterGroupSubClassAmount values, not the number of entries in
     * filterGroupInfos; the two can differ.
     */
    private int filterGroupTotalAmount;
    private int filterGroupClassTotalAmount;
    public ArrayList<FilterGroupInfo> filterGroupInfos;

    //////////////
    // Methods  //
    //////////////

    public FilterShopModel(JsonFilterShopData filterShopData) {
        this.shopData = filterShopData;
        // filterShopData must be non-null, or this field access throws NullPointerException, as
        // happens when readFilterShopData fails and returns null.
        this.address = UrlCipher.decryptDes(filterShopData.address);
        this.directory = filterShopData.directory;
        this.filterData = filterShopData.filterData;

        filterGroupTotalAmount = calcTotalAmount();
        filterGroupClassTotalAmount = countFilterClasses();
        filterGroupInfos = buildFilterGroupInfos();
        Logger.log("FilterShopModel","filterGroupInfos: "+filterGroupInfos.toString());
    }

    private int calcTotalAmount() {
        int amount = 0;

        // Null or empty data gives zero; e.g. two classes declaring 3 and 2 give 5.
        if (filterData == null || filterData.size()==0) {
            return amount;
        }

        int size = filterData.size();
        for (int i=0; i<size; i++) {
            amount += filterData.get(i).filterGroupSubClassAmount;
        }

        return amount;
    }

    private int countFilterClasses() {
        if (filterData == null) {
            return 0;
        }
        return filterData.size();
    }

    private ArrayList<FilterGroupInfo> buildFilterGroupInfos() {

        // An empty list rather than null lets the constructor log it and callers iterate without
        // checks.
        if (filterData == null || filterData.size()==0) {
            return new ArrayList<FilterGroupInfo>();
        }

        // 结构化数据
        ArrayList<FilterGroupInfo> filterGroupInfos = new ArrayList<>();
        {
            int classAmount = filterData.size();
            for (int i=0; i<classAmount; i++) {// 滤镜"大类"
                // This local shadows the field, so the list itself is reached as this.filterData.
                JsonFilterData filterData = this.filterData.get(i);
                ArrayList<JsonFilterGroupData> filterGroupSubClass = filterData.filterGroupSubClass;
                // A class without a subclass list adds no entries, yet its declared amount still
                // counts toward filterGroupTotalAmount.
                if (filterGroupSubClass != null) {
                    int subClassAmount = filterGroupSubClass.size();
                    for (int j=0; j<subClassAmount; j++) {// 滤镜种类
                        JsonFilterGroupData groupSubClass = filterGroupSubClass.get(j);

                        FilterGroupInfo filterGroupInfo = new FilterGroupInfo();
                        // Base address plus the group's local directory, e.g. "base/" and
                        // "foodie_a" give "base/foodie_a.zip"; a null address prints as "null".
                        final String urlAddr = address + groupSubClass.filterGroupLocalDirectory + ".zip";
                        filterGroupInfo.url = urlAddr;
                        filterGroupInfo.filterClass = filterData.filterGroupClass;
                        filterGroupInfo.filterGroupSubclass = groupSubClass.filterGroupName;
                        filterGroupInfo.localDirectory = groupSubClass.filterGroupLocalDirectory;
                        filterGroupInfo.totalAmount = groupSubClass.totalAmount;
                        filterGroupInfo.size = groupSubClass.size;

                        filterGroupInfos.add(filterGroupInfo);
                    }// 滤镜种类
                }
            }// 滤镜"大类"
        }

        return filterGroupInfos;
    }

    ///////////////
    // Interface //
    ///////////////

    public int getFilterGroupTotalAmount() {
        return filterGroupTotalAmount;
    }

    public int getFilterGroupClassTotalAmount() {
        return filterGroupClassTotalAmount;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("FilterShopMode: ");
        str.append("filterAddress - ").append(address).append(", ");
        str.append("filterDirectory - ").append(directory).append(", ");
        str.append("filterGroupTotalAmount - ").append(filterGroupTotalAmount).append(", ");
        str.append("filterGroupClassTotalAmount - ").append(filterGroupClassTotalAmount);
        // Guards against a caller having set the public list to null.
        if (filterGroupInfos != null) {
            str.append(", ");
            str.append(filterGroupInfos.toString());
        }

        return str.toString();
    }

}
