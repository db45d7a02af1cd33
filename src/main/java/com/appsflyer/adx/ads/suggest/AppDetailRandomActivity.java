/*
 * A screen with no layout that turns a keyword into an app-detail screen. If default
 * SharedPreferences hold a suggestion cached for the keyword, the detail screen opens at once, and
 * a fresh ad load refreshes the cache in the background. Otherwise it waits for the ad load,
 * caches the result, opens the detail screen on success, and finishes either way. loadMonsterAd is
 * the only path that writes the cache, and getCacheAppSuggest is the only path that reads it.
 */
package com.appsflyer.adx.ads.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.ad.MonsterAd;
import com.facebook.adx.commons.ad.MonsterAdLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailRandomActivity extends Activity {
    /**
     * Used as the Intent extra key and, in the request, both as the value of "action" and as the
     * name of the keyword parameter.
     */
    private static final String KEYWORD = "keyword";

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, AppDetailRandomActivity.class);
        intent.putExtra(KEYWORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Stores the six fields as one JSON string under "AppSuggest_" + keyword, replacing any
     * earlier entry for that keyword. apply writes asynchronously. org.json drops keys whose value
     * is null, so a suggestion with a null field is later read back as a cache miss.
     */
    private static void cacheAppSuggest(Context context, String keyword, AppSuggest appSuggest) {
        JSONObject objectInfo = new JSONObject();
        try {
            objectInfo.put("title", appSuggest.getTitle());
            objectInfo.put("packageName", appSuggest.getPackageName());
            objectInfo.put("icon", appSuggest.getIcon());
            objectInfo.put("link", appSuggest.getLink());
            objectInfo.put("devName", appSuggest.getDevName());
            objectInfo.put("appShortName", appSuggest.getAppShortName());
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            shared.edit().putString("AppSuggest_" + keyword, objectInfo.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default value "" makes new JSONObject throw when nothing is cached, so a miss, a
     * malformed entry and a missing field all come back as null. A null keyword looks up the key
     * "AppSuggest_null".
     */
    private static AppSuggest getCacheAppSuggest(Context context, String keyword) {
        try {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String cachedAppDetailInfo = shared.getString("AppSuggest_" + keyword, "");
            JSONObject objectDetailInfo = new JSONObject(cachedAppDetailInfo);
            String title = objectDetailInfo.getString("title");
            String link = objectDetailInfo.getString("link");
            String packName = objectDetailInfo.getString("packageName");
            String shortName = objectDetailInfo.getString("appShortName");
            String icon = objectDetailInfo.getString("icon");
            String devName = objectDetailInfo.getString("devName");
            AppSuggest appSuggest = new AppSuggest(title, packName, shortName, icon, link, devName);
            return appSuggest;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getStringExtra(KEYWORD);
        getPackageManager();
        // A cached suggestion opens the detail screen at once; there is no listener, so the reload
        // below only refreshes the cache.
        final AppSuggest cacheAppSuggest = getCacheAppSuggest(this, keyword);
        if (cacheAppSuggest != null) {
            DetailSuggestAppActivity.launch(this, cacheAppSuggest);
            // The application context is passed because this activity finishes right away, while
            // the load and the cache write complete later.
            loadMonsterAd(this.getApplicationContext(), keyword, null);
            finish();
        } else {
            // With no cache, the activity stays open until the load reports back, and it finishes
            // on both success and failure.
            loadMonsterAd(this.getApplicationContext(), keyword, new DetailSuggestAppActivity.OnLoadAppSuggestListener() {
                @Override
                public void onLoadAppSuggestSuccess(AppSuggest appSuggest) {
                    DetailSuggestAppActivity.launch(AppDetailRandomActivity.this, appSuggest);
                    finish();
                }

                @Override
                public void onLoadAppSuggestFail() {
                    finish();
                }
            });
        }
    }

    private static void loadMonsterAd(final Context context, final String keyword, final DetailSuggestAppActivity.OnLoadAppSuggestListener listener) {
        // Device info parameters form the base of the request; the three puts below add to that
        // map.
        Map<String, String> params = DeviceUtils.getInstance(context).creatDeviceInfoParams();
        params.put("action", KEYWORD);
        params.put(KEYWORD, keyword);
        params.put("sdk_version", "5");
        MonsterAdLoader monsterAdLoader =
                new MonsterAdLoader.Builder(context)
                        .setOnLoadMonsterAdListener(new MonsterAdLoader.OnLoadMonsterAdListener() {
                            @Override
                            public void onLoadMonsterAdSuccess(MonsterAd monsterAd) {
                                // The ad title is passed as both the title and the short name.
                                // Every successful load is cached before the listener, if any, is
                                // told.
                                AppSuggest appSuggest = new AppSuggest(monsterAd.getTitle(), monsterAd.getPackageName(), monsterAd.getTitle(), monsterAd.getIcon(), monsterAd.getLink(), monsterAd.getDevName());
                                cacheAppSuggest(context, keyword, appSuggest);
                                if (listener != null) {
                                    listener.onLoadAppSuggestSuccess(appSuggest);
                                }
                            }

                            @Override
                            public void onLoadMonsterAdFail(String err) {
                                if (listener != null) {
                                    listener.onLoadAppSuggestFail();
                                }
                            }
                        })
                        .build();
        monsterAdLoader.loadMonsterAdWithParams(params);
    }
}
