/*
 * Gson fills these fields by name from the JSON. filterGroupSubClassAmount is taken as written and
 * is never checked against the size of the list.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.util.ArrayList;

/**
 * One filter class of FilterShopData.json (such as "Portrait") with its downloadable groups.
 */
public class JsonFilterData {
    public String filterGroupClass;
    public int filterGroupSubClassAmount;
    public ArrayList<JsonFilterGroupData> filterGroupSubClass;
}
