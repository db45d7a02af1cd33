/*
 * Loads FilterShopData.json from the app assets, parses it with Gson into JsonFilterShopData, and
 * wraps the result in a FilterShopModel. Read or parse failures are caught in readFilterShopData,
 * logged, and returned as null.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Context;

import com.base.common.helper2.Logger;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;

public class JsonFilterShopDataBuilder {
    ///////////////
    // Interface //
    ///////////////

    public FilterShopModel createFilterShopModel(Context context) {
        // A null result here reaches the FilterShopModel constructor, which needs non-null data.
        JsonFilterShopData shopData = readFilterShopData(context);
        return new FilterShopModel(shopData);
    }

    public JsonFilterShopData readFilterShopData(Context context) {
        JsonFilterShopData shopData = null;
        try {
            shopData = parseFilterShopData(
                    new InputStreamReader(
                            context.getResources().getAssets().open("FilterShopData.json")
                    )
            );
        } catch (Exception e) {
            Logger.log("JsonFilterShopDataBuilder", "读取Asset文件夹 出错！");
        }

        return shopData;
    }


    /** 解析json数据为结构化数据（解析异常交由调用方处理） */
    private JsonFilterShopData parseFilterShopData(Reader reader) {
        Gson gson = new Gson();
        JsonFilterShopData filterShopData = null;
        try {
            // If Gson throws, the finally block still closes the reader and the exception reaches
            // readFilterShopData's catch.
            filterShopData = gson.fromJson(reader, JsonFilterShopData.class);

            try {
                reader.close();
            } catch (Exception e) {}
        }
        finally {
            // Runs on every path, so after success the reader is closed again; close errors are
            // swallowed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {}
        }


        return filterShopData;
    }
}
