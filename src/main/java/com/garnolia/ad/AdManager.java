/*
 * Loads an ad configuration into per-placement lists of AdBean objects, then picks and renders
 * Facebook Audience Network or AdMob ads from those lists on request. The singleton constructor
 * initializes the Audience Network SDK, starts MixAdIntentService when due and parses the config,
 * which can also initialize MobileAds and set the priority source and cache flag. preloadAds asks
 * each ad of a placement to update, hasAd and getAd look for an ad whose check passes, and showAd
 * or showAdWithListener send the chosen ad by source to showAdView for "fb" or renderAdByType for
 * "admob". Lookups shuffle a placement's shared list in place and sort priority-source ads
 * forward, so list order changes between calls.
 */
package com.garnolia.ad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.garnolia.ad.AdBean.AdBuilder;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garnolia.ad.service.MixAdIntentService;
import com.garnolia.ad.view.MixNativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is for all the ads, you can use the AdManager to show fb/admob ad. The ads are read from
 * the ad config of {@link MixAdIntentService}.
 *
 * You can preload your ads by calling the preloadAds method.
 *
 * If you want to show the ad, you can call the showAd, the ad placement and ad source
 * must be added in the config.
 *
 * @see RewardAd
 * @see com.garnolia.ad.service.MixAdIntentService
 */
public class AdManager {
    /**
     * Placement name to its ads in config order, until a lookup reorders the list. This is filled
     * only by loadConfig, and an empty map makes preloadAds try the config again.
     */
    private HashMap<String, ArrayList<AdBean>> adsByPlace = new HashMap<>();
    /**
     * Placement id to the first bean built with that id. A later config entry with the same id
     * gets this bean as its delegate and is not stored here.
     */
    private HashMap<String, AdBean> adsByKey = new HashMap<>();
    /**
     * Source whose ads are ranked first during selection. "0", the initial value, turns the
     * ranking off. loadConfig replaces it with ad_priority_source.
     */
    private String priorSource = "0";
    /**
     * Set from ad_cache_f in loadConfig, where any value above zero enables it and a missing key
     * reads as zero. When false, preloadAds does nothing and hasAd reports true.
     */
    private boolean cacheEnabled = true;
    /**
     * When true, loadConfig replaces the fetched config with the inline test JSON and can
     * initialize MobileAds with a fixed app id.
     */
    public static boolean testMode = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler handler;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    public static volatile AdManager instance;
    public static boolean enabled = true;

    /**
     * Runs once per instance. Failures from the service start and from config parsing are
     * swallowed, so the manager can exist with no placements; preloadAds retries the config in
     * that case.
     */
    private AdManager(Context context) {

        // The Audience Network SDK is initialized at most once per process. The check avoids a
        // repeat call when another instance is created after clearInstance.
        if (!com.facebook.ads.AudienceNetworkAds.isInitialized(context)) {
            com.facebook.ads.AudienceNetworkAds.initialize(context);
        }
        try {
            MixAdIntentService.startIfDue(context);
        } catch (Exception ignord) {
        }

        handler = new Handler();
        // The map is always empty on a fresh instance, so this check always passes here and the
        // config is always read at construction.
        if (adsByPlace.size() == 0) {
            try {
                loadConfig(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Get the ad manager instance, it's a singleton.
     */
    public static AdManager getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clear the instance of the ad, if you want to create the ad manager again, you can
     * clear the old one and get a new AdManager instance.
     */
    public static void clearInstance() {
        // Only the reference is dropped. The next getInstance builds a new manager, which reloads
        // the config and runs the constructor's SDK and service steps again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * If the source of the ad is facebook, this method shows the facebook ad.
     */
    private void showAdView(AdBean b, Context context, ViewGroup vg, OnClickListener listener) {
        // Dispatches on the config's ad_type. Native variants are cast to FacebookAd, which throws
        // if a bean of another class carries an "fb" source with one of these types.
        if (TextUtils.equals(b.type, "interstitial")) {
            Object taged = b.getAd();
            // The interstitial is shown only when the bean currently holds a loaded Facebook
            // interstitial object; otherwise nothing happens.
            if (taged instanceof com.facebook.ads.InterstitialAd) {
                com.facebook.ads.InterstitialAd interstitialAd = (com.facebook.ads.InterstitialAd) taged;
                interstitialAd.show();
            }
        } else if (TextUtils.equals(b.type, "native")) {
            FacebookAd.showNativeAd((FacebookAd) b, context, vg, listener);
        } else if (TextUtils.equals(b.type, "native_template")) {
            FacebookAd.showNativeAdView((FacebookAd) b, context, vg, listener);
        } else if (TextUtils.equals(b.type, "native_banner")) {
            FacebookAd.showNativeBannerAd((FacebookAd) b, context, vg, listener);
        } else if (TextUtils.equals(b.type, "banner") && b.getAd() instanceof AdView) {
            AdView adView = (AdView) b.getAd();
            // A View can have only one parent, so a banner shown earlier is detached from its old
            // container before it is added to vg.
            ViewGroup taggedRootView = (ViewGroup) adView.getParent();
            if (taggedRootView != null) {
                taggedRootView.removeView(adView);

            }
            vg.addView(adView);
        }
    }


    /**
     * Picks the first available ad of the placement, ads of the priority source come first.
     */
    private AdBean pickAd(Context context, String placement) {
        ArrayList<AdBean> adList = adsByPlace.get(placement);
        AdBean normalAd = null;
        if (adList != null && adList.size() > 0) {
            if (adList.size() > 1) {
                // The shuffle spreads selection over ads of equal rank. The sort that follows only
                // moves ads from priorSource ahead of the others. Both steps reorder the shared
                // list stored in adsByPlace.
                Collections.shuffle(adList);

                // Put the prior source ad at the front of the list.
                if (!TextUtils.equals(priorSource, "0")) {
                    Collections.sort(adList, new Comparator<AdBean>() {
                        @Override
                        public int compare(AdBean first, AdBean second) {
                            if (TextUtils.equals(first.source, second.source)) {
                                return 0;
                            } else if (TextUtils.equals(first.source, priorSource)) {
                                return -1;
                            }
                            return 1;
                        }
                    });
                }
            }
            // Returns the first ad in the new order whose check() passes. For example, with
            // priorSource "fb" and ads [admob A, fb B], B is tried first and A is returned only if
            // B fails its check. Returns null for an unknown placement or when every check fails.
            for (int i = 0 ; i < adList.size(); i++) {
                AdBean b =  adList.get(i);
                if (b.check()) {
                    normalAd = b;
                    break;
                }
            }
        }
        return normalAd;
    }

    /**
     * Parses the ad config and registers its ads by placement.
     * @throws JSONException
     */
    private void loadConfig(Context context) throws JSONException {

        // Unless testMode is set, the config text comes from MixAdIntentService. An empty result
        // leaves every field untouched.
        String json = MixAdIntentService.getAdConfig(context);

        // For test.
        if (testMode) {
            json = "{\n" +
                    "    \"ad_g_appid\":0,\n" +
                    "    \"ad_priority_source\":fb,\n" +
                    "    \"ad_cache_f\":1,\n" +
                    "    \"ads\":[\n" +
                    "      { \n" +
                    "        \"ad_place\":chaye3111111,\n" +
                    "        \"ad_pid\":\"ca-app-pub-3940256099942544/6300978111\",\n" +
                    "        \"ad_source\":admob,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      ]\n" +
                    "    }";
        }
        // For test.

        if (!TextUtils.isEmpty(json)) {
            JSONObject configJson = new JSONObject(json);
            String appId = configJson.optString("ad_g_appid", "0");
            // Underscores in the stored app id stand for the tildes that the MobileAds id uses, so
            // they are swapped back first.
            appId = appId.replace("_", "~");

            if (!TextUtils.isEmpty(appId) && !TextUtils.equals(appId, "0")) {
                try {
                    // Both Exception and Error are caught here, so a failed MobileAds
                    // initialization does not stop the ads from being registered.
                    MobileAds.initialize(context, appId);
                }catch (Exception error) {

                }catch (Error e) {

                }
            } else {

                if (testMode) {
                    MobileAds.initialize(context, "ca-app-pub-3940256099942544~3347511713");
                }
            }

            priorSource = configJson.optString("ad_priority_source");

            int f = configJson.optInt("ad_cache_f");
            cacheEnabled = f > 0;
            String adsString = configJson.optString("ads");
            // The "ads" value is read as text and then parsed. A parse failure throws
            // JSONException before any ad is registered, and the callers swallow it.
            JSONArray adsConfig = new JSONArray(adsString);
            for (int i = 0; i < adsConfig.length(); i++) {
                JSONObject ad = adsConfig.optJSONObject(i);
                if (ad != null) {
                    String placement = ad.optString("ad_place");
                    String source = ad.optString("ad_source");
                    String type = ad.optString("ad_type");
                    // Admob placement ids are stored with "_" in place of "/".
                    String placementId = ad.optString("ad_pid");
                    if (TextUtils.equals(source, "admob")) {
                        placementId = placementId.replace("_", "/");
                    }
                    AdBean normalAd = null;
                    AdBuilder adBuilder = new AdBuilder();
                    adBuilder.setSource(source)
                            .setPlacementId(placementId)
                            .setPlacement(placement)
                            .setType(type);
                    // Entries for which the builder returns null are skipped, so they never appear
                    // in either map.
                    normalAd = adBuilder.build();
                    if (normalAd != null) {
                        // Entries that share a placement id share one underlying ad: the first
                        // becomes the map entry and each later one delegates to it. Every entry is
                        // still listed under its own placement.
                        AdBean delegateBean =  adsByKey.get(normalAd.placementId);
                        if (delegateBean != null) {
                            normalAd.setDelegate(delegateBean);
                        } else {
                            adsByKey.put(normalAd.placementId, normalAd);
                        }
                        ArrayList<AdBean> adList  = adsByPlace.get(placement);
                        if (adList == null) {
                            adList = new ArrayList<>();
                            adsByPlace.put(placement, adList);
                        }
                        adList.add(normalAd);
                    }
                }
            }
        }

    }

    private void renderAdByType(AdBean b, Context context, ViewGroup vg, final OnClickListener listener) {

        // Handles AdMob beans only. Each case casts getAd() to the AdMob class for its type, so a
        // bean holding a different object throws ClassCastException. showAdWithListener catches
        // that; showAd does not.
        switch (b.type) {
            case "interstitial": {
                InterstitialAd taged = (InterstitialAd) b.getAd();
                taged.show();
                break;
            }
            case "native": {
                UnifiedNativeAd taged = (UnifiedNativeAd) b.getAd();
                UnifiedNativeAdView nativeAdView = RewardAd.inflateNativeAd(context, vg, taged);
                // The view is added only when it has no parent, which avoids adding a view that is
                // already attached elsewhere.
                if (nativeAdView != null && nativeAdView.getParent() == null) {
                    vg.addView(nativeAdView);
                    View closeView = nativeAdView.findViewById(R.id.close);
                    // The close control stays hidden but keeps its click handler, which forwards
                    // to the caller's listener when one was given.
                    closeView.setVisibility(View.INVISIBLE);
                    if (closeView != null) {
                        closeView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onClick(v);
                                }
                            }
                        });
                    }
                }
                break;
            }
            case "banner": {
                com.google.android.gms.ads.AdView taged = (com.google.android.gms.ads.AdView) b.getAd();
                // A banner that is already attached, or a null container, leaves the view tree
                // unchanged.
                if (taged != null && taged.getParent() == null && vg != null) {
                    // A branch chosen by the app's package name, which runs the same steps as the
                    // general path below and then leaves the switch.
                    if (context.getPackageName().equals("com.galaxys.camera4k")) {
                        // The layout is inflated without attaching it to vg; only the banner
                        // itself is added to vg.
                        MixNativeAdView nativeAdView = (MixNativeAdView) LayoutInflater.from(context).inflate(R.layout.mix_fb_native_ad, vg, false);
                        View closeView = nativeAdView.findViewById(R.id.close);
                        ViewGroup recommendView = nativeAdView.findViewById(R.id.fb_recommend_container);
                        if (recommendView != null) {
                            recommendView.removeAllViews();
                            if (closeView != null) {
                                if (closeView.getParent() != null) {
                                    ViewGroup parent = (ViewGroup) closeView.getParent();
                                    parent.removeView(closeView);
                                    // remove from previous parent.
                                }
                                recommendView.addView(closeView);
                                closeView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (listener != null) {
                                            listener.onClick(v);
                                        }
                                    }
                                });
                            }
                            recommendView.setVisibility(View.VISIBLE);
                            vg.addView(taged);
                        }
                        break;
                    }
                    // Moves the layout's close view into the recommend container and wires its
                    // click to the listener. The banner is added to vg only when that container
                    // exists.
                    MixNativeAdView nativeAdView = (MixNativeAdView) LayoutInflater.from(context)
                            .inflate(R.layout.mix_fb_native_ad, vg, false);
                    View closeView = nativeAdView.findViewById(R.id.close);
                    ViewGroup recommendView = nativeAdView.findViewById(R.id.fb_recommend_container);
                    if (recommendView != null) {
                        recommendView.removeAllViews();
                        if (closeView != null) {
                            if (closeView.getParent() != null) {
                                ViewGroup parent = (ViewGroup) closeView.getParent();
                                parent.removeView(closeView);
                                // remove from previous parent.
                            }
                            recommendView.addView(closeView);
                            closeView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick(v);
                                    }
                                }
                            });
                        }
                        recommendView.setVisibility(View.VISIBLE);
                        vg.addView(taged);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Get the first reward ad, set its listener and update it.
     */
    public AdBean getRewardAd(Context context, RewardedVideoAdListener reListener) {
        // Placements are visited in HashMap order, which is unspecified, so with several reward
        // ads the one returned is not fixed. The first bean typed "reward" that is a RewardAd gets
        // the listener and an update call, and is returned. Returns null when none exists.
        Iterator<ArrayList<AdBean>> iterator = adsByPlace.values().iterator();
        RewardAd newRewardAd = null;
        while (iterator.hasNext()) {
            ArrayList<AdBean> els = iterator.next();
            if (els != null && els.size() > 0) {
                for (AdBean normalAdel : els) {
                    if (TextUtils.equals("reward", normalAdel.getType()) && normalAdel instanceof RewardAd) {
                        ((RewardAd)normalAdel).setListener(reListener);
                        normalAdel.update(context);
                        return normalAdel;
                    }
                }
            }

        }
        return newRewardAd;
    }

    /**
     * Get a already loaded ad by placement and source, this method does not pop up the
     * ad automatically, you should pop the ad manually after you call this method.
     */
    public AdBean getAd(Context context, String place, String source) {
        // An empty source falls back to pickAd, which accepts any source.
        if (TextUtils.isEmpty(source)) {
            return pickAd(context, place);
        } else {
            ArrayList<AdBean> adsList = adsByPlace.get(place);
            AdBean normalBean = null;
            if (adsList != null && adsList.size() > 0) {
                // Same shuffle and priority sort as pickAd, which also reorders the shared list
                // before filtering by source.
                if (adsList.size() > 1) {
                    Collections.shuffle(adsList);
                    // Put the prior source ad at the front of the list.
                    if (!TextUtils.equals(priorSource, "0")) {
                        Collections.sort(adsList, new Comparator<AdBean>() {
                            @Override
                            public int compare(AdBean first, AdBean second) {
                                if (TextUtils.equals(first.source, second.source)) {
                                    return 0;
                                } else if (TextUtils.equals(first.source, priorSource)) {
                                    return -1;
                                }
                                return 1;
                            }
                        });
                    }
                }
                // Returns the first ad whose source matches exactly and whose check passes. For
                // example, asking for "admob" in a list of only "fb" ads yields null.
                for (int i = 0 ; i < adsList.size(); i++) {
                    AdBean b = adsList.get(i);
                    if (TextUtils.equals(b.source, source)) {
                        if (b.check()) {
                            normalBean = b;
                            break;
                        }
                    }
                }
            }
            return normalBean;
        }
    }

    /**
     * Show an ad in the parent view.
     */
    public AdBean showAd(Context context, String placement, String source, ViewGroup parentView) {
        AdBean b = getAd(context, placement, source);
        if (b != null) {
            // Only "admob" and "fb" are rendered. A bean with any other source is returned without
            // being shown.
            switch (b.source) {
                case "admob":
                    renderAdByType(b, context, parentView, null);
                    break;
                case "fb":
                    showAdView(b, context, parentView, null);
                    break;
            }
        }
        return b;
    }

    /**
     * Show an ad in the parent view, you can pay attention to the close event by this listener.
     */
    public AdBean showAdWithListener(Context context, String placement, String source, ViewGroup parentView, OnClickListener closeView) {
        AdBean b = getAd(context, placement, source);
        if (b != null) {
            switch (b.source) {
                case "admob":
                    try {
                        // Exceptions from AdMob rendering, such as a failed cast, are swallowed,
                        // and the bean is still returned.
                        renderAdByType(b, context, parentView, closeView);
                    } catch (Exception e){}
                    break;
                case "fb":
                    showAdView(b, context, parentView, closeView);
                    break;
            }
        }
        return b;
    }

    /**
     * Preload some ad by the specified placement.
     */
    public void preloadAds(Context context, String placemet) {
        // A manager whose first config load produced no placements tries again here, on every call
        // while the map stays empty.
        if (adsByPlace.size() == 0) {
            try {
                loadConfig(context);
            } catch (JSONException e) {
            }
        }
        if (!cacheEnabled) {
        } else {
            // Each ad of the placement gets update(context). An unknown placement is ignored.
            ArrayList<AdBean> adList = adsByPlace.get(placemet);
            if (adList != null) {
                for (AdBean b : adList) {
                    b.update(context);
                }
            }
        }
    }

    /**
     * Cache is default enabled; without cache this always returns true.
     */
    public boolean hasAd(String placemet){
        // With caching off, ads are not preloaded, so availability is reported optimistically and
        // the show calls decide.
        if (!cacheEnabled) {
            return true;
        } else {
            boolean adAvailable = false;
            ArrayList<AdBean> adList = adsByPlace.get(placemet);
            if (adList != null && adList.size() > 0) {
                // Unlike pickAd, this scan does not shuffle or reorder the list; it only reports
                // whether any ad passes check().
                for (int i = 0 ; i < adList.size(); i++) {
                    AdBean b = adList.get(i);
                    if (b.check()) {
                        adAvailable = true;
                        break;
                    }
                }
            }
            return adAvailable;
        }

    }

}
