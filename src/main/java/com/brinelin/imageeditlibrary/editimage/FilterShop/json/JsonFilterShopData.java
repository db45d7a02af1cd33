/*
 * Gson maps JSON keys onto these public fields by name. Renaming a field therefore stops that key
 * from being read, and a missing key leaves its field null.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop.json;

import java.util.ArrayList;

/**
 * The asset FilterShopData.json as Gson reads it: the download address of the groups (a group's
 * zip is address + its local directory + ".zip"), the local root directory, and the classes.
 */
public class JsonFilterShopData {
    public String address;
    public String directory;
    public ArrayList<JsonFilterData> filterData;
}
