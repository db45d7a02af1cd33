/*
 * Wraps an InMobi banner as a BannerAdWrapper. The constructor initialises the InMobi SDK with a
 * consent object and the account id from AppConfig, then builds the banner view from the numeric
 * unit id. It also attaches a listener that maps load success, load failure, click and leaving the
 * app onto AdListener. Callers place getAdView in their layout and call loadAd, which starts the
 * request and records a load with LogAdsEvent.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.AppConfig;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiBannerWrapper implements BannerAdWrapper {
    private final String TAG = getClass().getSimpleName();
    private InMobiBanner adView;
    private Context context;
    private AdSize adsize;
    private LogAdsEvent logAdsEvent;

    public InmobiBannerWrapper(Context context, String adUnitId, final AdListener adListener) {
        this.context = context;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.INMOBI, AdsType.BANNER);
        // The consent object only states that GDPR consent information is available; it is passed
        // to the SDK init below.
        JSONObject consent = new JSONObject();
        try {
            consent.put("gdpr_consent_available", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        String appId = AppConfig.getInstance(context).getString("inmobi", "YOUR_INMOBI_ACCOUNT_ID");
        String initStatus = InMobiSdk.init(context, appId, consent);
        // init returns a status message and the switch matches the exact texts. Any other message
        // matches no case and is not logged, and a failed init does not stop construction, so the
        // banner is still created.
        switch (initStatus) {
            case "Success":
                Log.d(TAG, "InMobi SDK Initialization Success");
                break;
            case "Account id cannot be empty. Please provide a valid account id.":
                Log.e(TAG, "InMobi SDK Initialization Failed. Check logs for more information");
                break;
            case "SDK could not be initialized; an unexpected error was encountered.":
                Log.e(TAG, "InMobi SDK Initialization Failed. Check logs for more information");
                break;
        }
        // Long.parseLong throws NumberFormatException for a unit id that is not a decimal number,
        // e.g. "12345" parses but "abc" throws.
        adView = new InMobiBanner(context, Long.parseLong(adUnitId));
        // The banner size is fixed here at construction, independent of any size later passed to
        // setAdsize.
        adView.setBannerSize(320, 50);
        adView.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                super.onAdLoadSucceeded(inMobiBanner);
                adListener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                adListener.onAdError();
            }

            // The displayed, dismissed, payload and reward callbacks only delegate to the base
            // listener and are not forwarded to AdListener.
            @Override
            public void onAdDisplayed(InMobiBanner ad) {
                super.onAdDisplayed(ad);
            }

            @Override
            public void onAdDismissed(InMobiBanner ad) {
                super.onAdDismissed(ad);
            }

            @Override
            public void onAdClicked(InMobiBanner ad, Map<Object, Object> clickParams) {
                super.onAdClicked(ad, clickParams);
                adListener.onAdOpened();
            }

            @Override
            public void onUserLeftApplication(InMobiBanner ad) {
                super.onUserLeftApplication(ad);
                // Leaving the app through the banner is reported to the listener as a close.
                adListener.onAdClosed();
            }

            @Override
            public void onRequestPayloadCreated(byte[] payload) {
                super.onRequestPayloadCreated(payload);
            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus e) {
                super.onRequestPayloadCreationFailed(e);
            }

            @Override
            public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
                super.onRewardsUnlocked(ad, rewards);
            }
        });
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The request starts before the load event is logged; its outcome arrives later through
        // the banner listener.
        adView.load();
        logAdsEvent.logLoad();
    }

    @Override
    public void setAdsize(AdSize adsize) {
        this.adsize = adsize;
    }
}
