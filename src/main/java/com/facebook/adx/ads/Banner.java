/*
 * Fills this RelativeLayout with one ad view, picked from a list of network wrappers built from a
 * per-placement JSON config. initFromConfig reads the JSON stored under "ad_" plus the placement
 * name, falling back to the default banner config. It checks status and targeting, keeps an
 * AdConfig and adds a wrapper for each recognised network entry to adWrapperManager. loadAd hands
 * the current wrapper to addAds. A wrapper with no view, or one that reports onAdError back to
 * this object, makes loadNextAd move to the next wrapper until the list is used up.
 * onCreateDrawableState hides the view when offline or when ads are removed.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banner extends RelativeLayout implements AdListener{

    private final String TAG = getClass().getSimpleName();

    private BaseAdListener baseAdListener;
    private AppConfig appConfig;
    private String placementName;
    private AdConfig config;
    /**
     * Cleared only in onCreateDrawableState when ads are removed. Once false, every later
     * initFromConfig call returns at once, so build() adds no wrappers.
     */
    private boolean canShowAd = true;
    private AdWrapperManager<BannerAdWrapper> adWrapperManager = new AdWrapperManager<>();
    private View adview;
    /**
     * Set when building wrappers throws. loadAd then reports an error instead of loading, but only
     * when a listener is set.
     */
    private boolean errorAds = false;
    /**
     * Height given to every ad view's layout params. Nothing here changes it, so ads wrap their
     * content.
     */
    private int adHeight = LayoutParams.WRAP_CONTENT;

    /**
     * Constructor used when the view is inflated. The placement name comes from the view's tag, so
     * a missing tag makes the config key "ad_null".
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Offline at inflation, it returns before appConfig is set. onCreateDrawableState fetches
        // appConfig later, but no wrappers are built.
        if (!NetworkUtils.isOnline(getContext())) {
            return;
        }

        appConfig = AppConfig.getInstance(getContext());
        placementName = (String) getTag();
        initFromConfig();
        try {
            // config is still null if initFromConfig returned early (ads removed, status 0, failed
            // target check). The resulting exception is caught, so inflation still completes
            // without autoload.
            if(config.getAutoload() != null && config.getAutoload()){
                loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * placementName is never set here, so the config key read is "ad_null". Calling build()
     * afterwards appends a second set of wrappers, because initFromConfig never clears the
     * manager.
     */
    public Banner(Context context) {
        super(context);
        appConfig = AppConfig.getInstance(getContext());
        initFromConfig();
    }

    /**
     * Reads no config. The caller must call build(), optionally after setConfig, before loadAd;
     * otherwise the wrapper list is empty and loadAd does nothing.
     */
    public Banner(Context context, String name) {
        super(context);
        placementName = name;
        appConfig = AppConfig.getInstance(getContext());
    }

    /**
     * The wrapper is asked to load before its view is taken. Old views are removed first, so only
     * one ad view is ever a child.
     */
    private void addAds(BannerAdWrapper adWrapper) {
        adWrapper.loadAd();
        // remove all view
        removeAllViews();
        // add view
        adview = adWrapper.getAdView();
        // A wrapper without a view counts as a failure and moves to the next network, the same
        // path as onAdError.
        if (adview == null) {
            LogUtils.log("#Load Next Ads");
            loadNextAd();
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, adHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adview.setLayoutParams(params);
        addView(adview);

        //set padding
        if (config.getPadding() != null) {
            // Google Banner
            if (adview.getClass().getName().equals("com.google.android.gms.ads.AdView")
                    && (config.getAdSize() == AdSize.SMALL || config.getAdSize() == AdSize.SIMPLE)) {
                // Padding values are dp in the order left, top, right, bottom. For the
                // com.google.android.gms.ads.AdView class at SMALL or SIMPLE size, only top and
                // bottom apply. For example [8,4,8,4] gives 0 left and right and 4 dp top and
                // bottom, converted to px. For com.facebook.ads.AdView at those sizes no padding
                // is set.
                adview.setPadding(
                        0,
                        Convert.dpToPx(getContext(), config.getPadding()[1]),
                        0,
                        Convert.dpToPx(getContext(), config.getPadding()[3])
                );
            } else if (adview.getClass().getName().equals("com.facebook.ads.AdView")
                    && (config.getAdSize() == AdSize.SMALL || config.getAdSize() == AdSize.SIMPLE)) {
                // do nothing
            } else {
                adview.setPadding(
                        Convert.dpToPx(getContext(), config.getPadding()[0]),
                        Convert.dpToPx(getContext(), config.getPadding()[1]),
                        Convert.dpToPx(getContext(), config.getPadding()[2]),
                        Convert.dpToPx(getContext(), config.getPadding()[3])
                );
            }
        }

        //set Margin
        if (config.getMargin() != null) {
            // Google Banner
            if (adview.getClass().getName().equals("com.google.android.gms.ads.AdView")
                    && (config.getAdSize() == AdSize.SMALL || config.getAdSize() == AdSize.SIMPLE)) {
                // Margin values are applied as this container's own padding, not as layout
                // margins, so they inset the ad from the Banner's edges. The same per-class size
                // rules as padding apply.
                setPadding(
                        0,
                        Convert.dpToPx(getContext(), config.getMargin()[1]),
                        0,
                        Convert.dpToPx(getContext(), config.getMargin()[3])
                );
            } else if (adview.getClass().getName().equals("com.facebook.ads.AdView")
                    && (config.getAdSize() == AdSize.SMALL || config.getAdSize() == AdSize.SIMPLE)) {
                // do nothing
            } else {
                setPadding(
                        Convert.dpToPx(getContext(), config.getMargin()[0]),
                        Convert.dpToPx(getContext(), config.getMargin()[1]),
                        Convert.dpToPx(getContext(), config.getMargin()[2]),
                        Convert.dpToPx(getContext(), config.getMargin()[3])
                );
            }
        }
    }

    /**
     * Each call appends wrappers to adWrapperManager without clearing it. Any failure to parse
     * leaves the wrappers added so far in place.
     */
    private void initFromConfig() {
        if(!canShowAd) return;
        if (appConfig.isRemoveAds()) {
            return;
        }
        // A placement-specific JSON string wins; otherwise the shared banner config is used.
        String config = appConfig.getString("ad_" + placementName, appConfig.getConfigBannerAd());
        try {
            JSONObject placement = new JSONObject(config);
            if (placement.has("status")) {
                int status = placement.getInt("status");
                // A placement switched off remotely returns before any wrapper exists, so loadAd
                // later shows nothing and reports nothing.
                if (status == 0) {
                    LogUtils.log("MON", "PLACEMENT " + placementName + " DISABLE FROM SERVER");
                    return;
                }
            }

            if (!AdUtils.checkTarget(getContext(), placement, placementName)) {
                return;
            }

            AdConfig adConfig = new AdConfig().parseData(placement);
            // On the first call the parsed config is kept as is. If setConfig already supplied
            // one, the two are merged through mapData.
            if (this.config == null)
                this.config = adConfig;
            else
                this.config = new AdConfig().mapData(adConfig, this.config);

            JSONArray adArr = AdUtils.getNetworkList(getContext(), placementName, config);
            if (adArr != null) {
                int length = adArr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsAds = adArr.getJSONObject(i);
                    String name = jsAds.getString("network");
                    String id = jsAds.getString("id");
                    // Entries without a "layout" key are treated as banners. "native" entries get
                    // a native wrapper, which is passed null instead of the placement name.
                    String layout = "banner";
                    if(jsAds.has("layout")) {
                        layout = jsAds.getString("layout");
                    }
                    // Network names that AdNetwork does not recognise are skipped silently.
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(name);
                    if (adNetwork != null) {
                        if(layout.equals("native")){
                            adWrapperManager.add(AdNetwork.createNativeWrapper(getContext(), adNetwork, id, this, this.config, null));
                        } else {
                            adWrapperManager.add(AdNetwork.createBannerWrapper(getContext(), adNetwork, id, this, this.config, placementName));
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorAds = true;
        }
    }

    /**
     * Moves to the next wrapper and tries to show it. When none is left, the container is emptied
     * and the listener gets an empty error string.
     */
    private void loadNextAd() {
        if (adWrapperManager.hasNext()) {
            BannerAdWrapper adWrapper = adWrapperManager.nextAd();
            addAds(adWrapper);
        } else {
            removeAllViews();
            if (baseAdListener != null) {
                baseAdListener.onAdError("");
            }
        }
    }

    public void build(){
        initFromConfig();
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * Uses a fresh AppConfig lookup, so it works even when appConfig was never set by the
     * inflating constructor.
     */
    public void loadAd(){
        if(AppConfig.getInstance(getContext()).isRemoveAds()) return;
        // With errorAds set but no listener, execution falls through and tries whatever wrappers
        // were built before the failure.
        if(errorAds) {
            if(baseAdListener != null) {
                baseAdListener.onAdError("");
                return;
            }
        }
        // Starts from the manager's current wrapper, not the next one. Fallback only happens
        // through addAds or onAdError.
        if(adWrapperManager.size() > 0) {
            BannerAdWrapper adWrapper = adWrapperManager.currentAd();
            if (adWrapper != null) {
                addAds(adWrapper);
            }
        }
    }

    @Override
    public void onAdOpened() { }

    @Override
    public void onAdClosed() { }

    @Override
    public void onAdLoaded() { }

    /**
     * Wrappers were created with this Banner as their listener, so each network failure arrives
     * here and triggers the next network.
     */
    @Override
    public void onAdError(String error) {
        LogUtils.log(error);
        loadNextAd();
    }

    /**
     * Runs whenever the view builds its drawable state. It is used to hide the banner when
     * offline, or permanently when ads are removed. Only the removed-ads case clears canShowAd.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if(appConfig == null) {
            appConfig = AppConfig.getInstance(getContext());
        }

        if(!NetworkUtils.isOnline(getContext())) {
            this.setVisibility(GONE);
        }

        if(appConfig.isRemoveAds()) {
            removeAllViews();
            this.setVisibility(GONE);
            canShowAd = false;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    public void setBaseAdListener(BaseAdListener baseAdListener) {
        this.baseAdListener = baseAdListener;
    }

    /**
     * With the name-only constructor, call this before build() so initFromConfig merges the parsed
     * placement config into this one.
     */
    public void setConfig(AdConfig config){
        this.config = config;
    }

}
