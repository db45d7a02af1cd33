/*
 * Native ad view that runs a waterfall over the ad networks configured for its placement.
 * parseConfig reads the placement's JSON, keeps the AdConfig and fills adWrapperManager with one
 * NativeWrapper per network entry. loadAd starts the current wrapper and places its view inside
 * this layout. Load failures arrive in onAdError, which moves on to the next wrapper; when none
 * remain, it falls back to a Banner or reports the error to the caller's listener.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Native extends FrameLayout implements AdListener
{
    private String placementName;
    private BaseAdView mAdView;
    private boolean loadBanner = true;
    private AdWrapperManager<NativeWrapper> adWrapperManager = new AdWrapperManager<NativeWrapper>();
    /**
     * Set when parsing throws; loadAd then reports the error to the listener instead of loading.
     */
    private boolean errorAds = false;
    private BaseAdListener adListener;
    private AdConfig config;
    private AppConfig appConfig;

    public Native(Context context)
    {
        super(context);
        appConfig = AppConfig.getInstance(getContext());
        parseConfig();
    }

    public Native(Context context, AttributeSet attrs) {
        super(context, attrs);

        appConfig = AppConfig.getInstance(getContext());

        // With this constructor the placement name comes from the layout's tag attribute.
        placementName = (String) getTag();
    }

    public Native(Context context, String placementName)
    {
        super(context);

        this.placementName = placementName;
        this.appConfig = AppConfig.getInstance(getContext());
    }

    public Native(Context context, String placementName, BaseAdView mAdView)
    {
        super(context);

        this.placementName = placementName;
        this.mAdView = mAdView;
        this.appConfig = AppConfig.getInstance(getContext());
    }

    private void parseConfig(){
        // If ads are removed or there is no connection, the view is hidden and no wrappers are
        // added, so a following loadAd ends up in onAdError.
        if (appConfig.isRemoveAds() || !NetworkUtils.isOnline(getContext())) {
            setVisibility(GONE);
            return;
        }

        // A per-placement entry under ad_<placement> overrides the app-wide native config.
        String config = appConfig.getString("ad_"+placementName, appConfig.getConfigNativeAd());
        try
        {
            JSONObject jConfig = new JSONObject(config);

            // status 0 disables the placement. Like a failed target check, it returns without
            // adding wrappers or setting errorAds.
            if(jConfig.has("status") && jConfig.getInt("status") == 0) {
                LogUtils.log("MON", "PLACEMENT " + placementName + " DISABLE FROM SERVER");
                return;
            }



            if(AdUtils.checkTarget(getContext(), jConfig, placementName) == false){
                return;
            }

            this.config = new AdConfig().parseData(jConfig);

            JSONArray network = AdUtils.getNetworkList(getContext(), placementName,config);

            if(network != null) {
                int length = network.length();
                for (int i = 0; i < length; i++) {

                    // Each entry needs network and id keys; a missing key throws a JSONException,
                    // which sets errorAds.
                    JSONObject jp = network.getJSONObject(i);
                    String name = jp.getString("network");
                    String id = jp.getString("id");
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(name);
                    NativeWrapper wrapper = AdNetwork.createNativeWrapper(getContext(), adNetwork, id, this, this.config, mAdView);

                    adWrapperManager.add(wrapper);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorAds = true;
        }
    }

    public void loadAd()
    {
        parseConfig();

        // Without a listener, a parse error is not reported here, and loading continues with
        // whatever wrappers exist.
        if(errorAds){
            if(adListener != null){
                adListener.onAdError("");
                return;
            }
        }

        NativeWrapper currentAd = adWrapperManager.currentAd();
        if(currentAd != null) {
            currentAd.loadAd();
            removeAllViews();
            mAdView = (BaseAdView) currentAd.getAdView();
            addView(mAdView);
        }else{
            onAdError("");
            removeAllViews();
        }
    }

    public void setLayout(BaseAdView view){
        mAdView = view;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdError(String message) {
        LogUtils.log(message);
        // Waterfall step: the next wrapper starts loading, and the fallback runs only when none
        // remain.
        if(adWrapperManager.hasNext()){
            adWrapperManager.nextAd().loadAd();
        }else{
            removeAllViews();

            // The fallback banner uses the fixed placement "banner" but this view's AdConfig and
            // listener, so the caller hears the banner's result.
            if(loadBanner) {
                LogUtils.log("Native "+placementName+" Load error => Banner Ads");
                Banner banner = new Banner(getContext(), "banner");
                banner.setConfig(config);
                banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                banner.setBaseAdListener(adListener);
                addView(banner);
                banner.loadAd();
            }else{
                if(adListener != null){
                    adListener.onAdError("");
                }
            }
        }
    }

    @Override
    public void onAdLoaded() {
        // This only stops the loading indicator; the outer listener is told from onAdOpened
        // instead.
        mAdView.stopLoading();
    }

    @Override
    public void onAdOpened() {
        if(adListener != null){
            adListener.onAdLoaded();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // May run before a constructor has assigned appConfig, so it is looked up here if still
        // null. When ads are removed, the view is emptied and hidden each time its drawable state
        // is rebuilt.
        if(appConfig == null){
            appConfig = AppConfig.getInstance(getContext());
        }

        if(appConfig.isRemoveAds()){
            removeAllViews();
            setVisibility(GONE);
        }

        return super.onCreateDrawableState(extraSpace);
    }

    public void setAdListener(BaseAdListener listener){
        this.adListener = listener;
    }

    /**
     * Passing false sends the final failure to the listener instead of a banner.
     */
    public void setErrorToBanner(boolean bool) {
        this.loadBanner = bool;
    }

}
