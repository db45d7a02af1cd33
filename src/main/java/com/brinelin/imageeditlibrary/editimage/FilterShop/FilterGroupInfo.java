/*
 * Plain holder for one downloadable filter group, whose public fields FilterShopModel fills in;
 * toString serves logging.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * 数据打包类
 */


public class FilterGroupInfo {
    public String url;
    public String filterClass;
    public String filterGroupSubclass;
    public String localDirectory;
    public int totalAmount;
    public String size;
    /**
     * Both flags start false; FilterShopModel never sets them, and toString leaves them out.
     */
    public boolean downloaded = false;
    public boolean unzipped = false;

    @Override
    public String toString() {
        return "FilterGroupInfo[ " +
                " url: " + url +
                " filterClass: " + filterClass +
                " filterGroupSubclass: " + filterGroupSubclass +
                " localDirectory: " + localDirectory +
                " totalAmount: " + totalAmount +
                " size: " + size + " ]";
    }
}
