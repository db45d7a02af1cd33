/*
 * Loads an Audience Network native ad and binds it into the BaseAdView template supplied through
 * NativeWrapper. loadAd takes the template, builds a NativeAd with a listener and requests it.
 * When the SDK reports a load, the listener calls showAd, which fills the template's text views,
 * swaps placeholder views for SDK MediaViews, registers the clickable views and adds the ad
 * options control. Errors, clicks and impressions go to the optional AdListener and to
 * LogAdsEvent. adView is shared between the two steps, so showAd binds into whichever template
 * loadAd last stored.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.MediaView1x2;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeWrapper extends NativeWrapper {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdListener nativeAdListener;
    private LogAdsEvent logAdsEvent;
    private String adUnitId;
    private BaseAdView adView;

    public FacebookNativeWrapper(Context context, String adUnitsID, AdListener adListener, AdConfig adsSetup, BaseAdView adsNativeView) {
        super(context, adUnitsID, adListener, adsSetup, adsNativeView);
        this.context = context;
        this.adUnitId = adUnitsID;
        // LogAdsEvent keeps the id as given, before loadAd may add the test prefix.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.NATIVE, From.INAPP, adUnitsID);
        // Until loadAd runs, getAdView returns the view passed to the constructor; loadAd then
        // replaces it with getTemplateView().
        adView = adsNativeView;
    }

    /**
     * Swaps an XML placeholder for an SDK MediaView in the same parent slot, copying its id and
     * layout params so layout rules that refer to that id keep working. Returns null and leaves
     * the layout untouched when the holder is null or has no parent.
     */
    private MediaView replaceWithAdIconView(View holder) {
        //holder is from the XML layout...
        if (holder == null) {
            return null;
        }

        ViewGroup parent = (ViewGroup) holder.getParent();
        if (parent != null) {
            // The index is read before removal so the new view goes back at the same position
            // among its siblings.
            int index = parent.indexOfChild(holder);
            MediaView nativeMediaView = new MediaView(getContext());
            nativeMediaView.setId(holder.getId());
            nativeMediaView.setLayoutParams(holder.getLayoutParams());

            parent.removeView(holder);
            parent.addView(nativeMediaView, index);
            return nativeMediaView;
        } else {
            return null;
        }
    }

    /**
     * Does the same swap as replaceWithAdIconView but creates a MediaView1x2 for the main cover
     * image, and logs when the holder has no parent.
     */
    private MediaView replaceWithMediaView(View holder) {
        //holder is from the XML layout...
        if (holder == null) {
            return null;
        }

        ViewGroup parent = (ViewGroup) holder.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(holder);
            MediaView nativeMediaView = new MediaView1x2(getContext());
            nativeMediaView.setId(holder.getId());
            nativeMediaView.setLayoutParams(holder.getLayoutParams());

            parent.removeView(holder);
            parent.addView(nativeMediaView, index);
            return nativeMediaView;
        } else {
            LogUtils.log("Cannot replace mediaview");
            return null;
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView = getTemplateView();
        // The prefix is added only to this local copy, so every load starts again from the
        // unprefixed id returned by getUnitId.
        String unitId = getUnitId();
        if (!ToolUtils.checkInstallSource(context)) {
            unitId = "IMG_16_9_APP_INSTALL#" + unitId;
            LogUtils.log("Show Test Unit: " + unitId);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }

        // A new layout and NativeAd are built on every call, so each load replaces the ad object
        // that showAd binds.
        nativeAdLayout = new NativeAdLayout(getContext());
        nativeAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        nativeAd = new NativeAd(getContext(), unitId);
        // unitId is reassigned above and so cannot be captured by the anonymous listener; this
        // effectively final copy holds the id actually requested.
        String finalUnitId = unitId;
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    // adError itself, not its message, is placed in the text, so the text shows
                    // that object's toString form.
                    getAdListener().onAdError("FACEBOOK: " + adError + " - " + ad.getPlacementId());
                }
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.log("Facebook Native error: " + finalUnitId + " - Code: " + adError.getErrorMessage());
                LogUtils.logEvent(context,
                        "adx_error",
                        LogUtils.buildAdParams("Native", "Facebook", finalUnitId));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
                // Binding into the template happens automatically as soon as the ad loads.
                showAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK impression, not the load, is what reports onAdOpened.
                if (getAdListener() != null) {
                    getAdListener().onAdOpened();
                }
                logAdsEvent.logImpression();

            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        logAdsEvent.logLoad();
    }

    @Override
    public void showAd() {
        // The template becomes visible before any binding, even if nothing below gets filled in.
        adView.setVisibility(View.VISIBLE);
        View coverImgeHolder = adView.getAdCoverView();
        // All binding depends on this swap: if the template has no icon view, or that view has no
        // parent, showAd stops here with the template visible but empty.
        final MediaView iconHolderView = replaceWithAdIconView(adView.getAdIconView());

        if (iconHolderView != null) {
            if (adView.getAdTitleView() != null) {
                adView.getAdTitleView().setText(nativeAd.getAdHeadline());
            }

            // The action view must be a Button because it is cast to set the call-to-action text.
            if (adView.getAdActionView() != null) {
                ((Button) adView.getAdActionView()).setText(nativeAd.getAdCallToAction());
            }

            if (adView.getAdDescriptionView() != null) {
                adView.getAdDescriptionView().setText(nativeAd.getAdBodyText());
            }

            // The advertiser name is set only when the SDK supplies one; otherwise the template's
            // text stays.
            if (adView.getAdvertiserView() != null && nativeAd.getAdvertiserName() != null) {
                adView.getAdvertiserView().setText(nativeAd.getAdvertiserName());
            }

            // The store view is hidden for this network.
            if (adView.getStoreView() != null) {
                adView.getStoreView().setVisibility(View.GONE);
            }

            // Only these views are registered as clickable, and each is added only if the template
            // has it; the advertiser and store views are left out.
            List<View> listClickableView = new ArrayList<>();
            if (adView.getAdActionView() != null) {
                listClickableView.add(adView.getAdActionView());
            }
            if (iconHolderView != null) {
                listClickableView.add(iconHolderView);
            }
            if (adView.getAdTitleView() != null) {
                listClickableView.add(adView.getAdTitleView());
            }
            if (adView.getAdDescriptionView() != null) {
                listClickableView.add(adView.getAdDescriptionView());
            }
            if (adView.getAdRating() != null) {
                listClickableView.add(adView.getAdRating());
            }

            // Clears any earlier registration of this NativeAd before the current views are
            // registered.
            nativeAd.unregisterView();
            MediaView mediaView = null;
            // A large cover MediaView is swapped in only for sizes other than SMALL, SIMPLE and
            // ICON; a SMALL ad, for example, registers just the icon and the clickable views.
            if (getConfig().getAdSize() != AdSize.SMALL && getConfig().getAdSize() != AdSize.SIMPLE && getConfig().getAdSize() != AdSize.ICON) {
                mediaView = replaceWithMediaView(coverImgeHolder);
                nativeAd.registerViewForInteraction(adView, mediaView, iconHolderView, listClickableView);
            } else {
                nativeAd.registerViewForInteraction(adView, iconHolderView, listClickableView);
            }

            // The ad options control is pinned to the top end of its container.
            AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
            final FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.END | Gravity.TOP;
            adOptionsView.setLayoutParams(layoutParams1);
            // removeAllViews stops repeated binds from stacking controls; without an AdChoice
            // container, the control is added to the parent of the ad container instead.
            if (adView.getAdChoiceView() != null) {
                adView.getAdChoiceView().removeAllViews();
                adView.getAdChoiceView().addView(adOptionsView);
            } else {
                ViewGroup parent = (ViewGroup) adView.getAdContainer().getParent();
                parent.addView(adOptionsView);
            }

            // Templates that also implement Countdown start their timer once the ad is bound.
            if (adView instanceof Countdown) {
                ((Countdown) adView).startCountdown();
            }
            // stopLoading ends the template's loading state. The impression event below uses the
            // unprefixed adUnitId, while the error event uses the id actually requested.
            adView.stopLoading();
            LogUtils.logEvent(this.context,
                    "adx_impression",
                    LogUtils.buildAdParams("Native", "Facebook", adUnitId));
        }
    }
}
