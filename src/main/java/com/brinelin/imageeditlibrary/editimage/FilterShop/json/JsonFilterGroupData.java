/*
 * Plain Gson target whose field names must match the JSON keys. size stays a display string and is
 * not parsed into a number.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

/**
 * One downloadable filter group of FilterShopData.json: its name, local directory (also the zip's
 * name), number of filters and download size such as "1.2M".
 */
public class JsonFilterGroupData {
    public String filterGroupName;
    public String filterGroupLocalDirectory;
    public int totalAmount;
    public String size;
}
