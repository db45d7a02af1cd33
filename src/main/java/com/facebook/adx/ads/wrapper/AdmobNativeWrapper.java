/*
 * Fills a BaseAdView template supplied by the app with a Google Mobile Ads native ad. loadAd
 * builds an AdLoader. Its native callback swaps the template's cover and icon placeholders for a
 * MediaView and a SquareImageView, and copies headline, body, call to action, rating, advertiser
 * and store into the template. It registers those views with a fresh NativeAdView, then wraps the
 * template with that container where it sits, or appends the container to parentAdView. A second
 * SDK listener relays close, failure, load and open to the caller's AdListener and sends error and
 * impression events. showAd only makes the template visible and logs a load.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdmobMediaView1x2;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.ads.view.GradientBackground;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.store.SquareImageView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeWrapper extends NativeWrapper {

    private final String TAG = getClass().getSimpleName();

    /**
     * This is the template's parent, read at construction. If it is null there, loadAd falls back
     * to the template's ad container. When both are null the load stops before any request is
     * made.
     */
    private ViewGroup parentAdView;

    private LogAdsEvent logAdsEvent;

    private String adUnitId;
    private Context context;
    /**
     * Set to true in loadAd when the install-source check swaps in the fixed unit id.
     */
    private boolean isTest = false;

    private AdLoader builder, adLoader;

    private BaseAdView adView;
    private AdListener listener;

    public AdmobNativeWrapper(Context context, String adUnitId, AdListener adListener, AdConfig adConfig, BaseAdView adView) {
        super(context, adUnitId, adListener, adConfig, adView);
        this.context = context;
        this.adUnitId = adUnitId;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.NATIVE, From.INAPP, adUnitId);

        // Without a supplied template, the wrapper falls back to getTemplateView().
        if (adView == null){
            this.adView = getTemplateView();
        }else {
            this.adView = adView;
        }

        this.listener = adListener;

        // Read once here. loadAd replaces it only when it is null, so a template moved to another
        // parent later still uses this stored one as the fallback target.
        parentAdView = (ViewGroup) this.adView.getParent();

    }

    /**
     * Replaces the placeholder with a SquareImageView at the same child index, with the same id
     * and layout params, so sibling layout rules that refer to the id still hold. It returns null
     * when the view is null or has no parent, and the caller then leaves the icon unbound.
     */
    private ImageView replaceWithAdIconView(View view) {
        if (view == null)
            return null;

        ViewGroup container = (ViewGroup) view.getParent();
        if (container == null) {
            return null;
        }

        int index = container.indexOfChild(view);

        SquareImageView iconImageView = new SquareImageView(getContext());
        iconImageView.setId(view.getId());
        iconImageView.setLayoutParams(view.getLayoutParams());

        container.removeView(view);
        container.addView(iconImageView, index);

        return iconImageView;
    }

    /**
     * Does the same in-place swap as the icon helper, but with an AdmobMediaView1x2 in place of
     * the cover placeholder. It returns null when the placeholder is missing or has no parent.
     */
    private MediaView replaceWithMediaView(View placeholder) {
        if (placeholder == null)
            return null;

        ViewGroup container = (ViewGroup) placeholder.getParent();
        if (container == null) {
            return null;
        }

        int index = container.indexOfChild(placeholder);

        MediaView adMedia = new AdmobMediaView1x2(getContext());
        adMedia.setId(placeholder.getId());
        adMedia.setLayoutParams(placeholder.getLayoutParams());

        container.removeView(placeholder);
        container.addView(adMedia, index);

        return adMedia;
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    @Override
    public void loadAd() {
        // Both the unit id and the template are fetched again on every call, so this.adView is
        // reassigned from getTemplateView() at each load, replacing any template given to the
        // constructor.
        final String finalAdsUnitId = getUnitId();
        adView = getTemplateView();
        String mFinalAdUnitId = finalAdsUnitId;
        // A failed install-source check swaps in a fixed unit id that the log calls a test unit,
        // and records that in isTest.
        if (!ToolUtils.checkInstallSource(context)){
            mFinalAdUnitId = "ca-app-pub-3940256099942544/2247696110";
            LogUtils.log("Show Test Unit: ca-app-pub-3940256099942544/2247696110");
            isTest = true;
        }

        try {

            // A template still wrapped by an earlier load is unwrapped, so the caller can attach it
            // again right after this call (Native.loadAd, Banner.addAds).
            if (adView.getParent() instanceof NativeAdView) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // A new NativeAdView is made for each load. The native callback below fills it and
            // attaches it, capturing this instance.
            final NativeAdView adContainer = new NativeAdView(context);
            if (parentAdView == null) {
                parentAdView = adView.getAdContainer();
            }

            final String finalAdUnitId = mFinalAdUnitId;
            // With neither a stored parent nor an ad container there is nowhere to put the ad, so
            // no request is made and the listener is never called.
            if (parentAdView == null) {
                return;
            }


            builder = new AdLoader.Builder(context, finalAdUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                            // Each asset block runs only when the template has that view. A view
                            // the template lacks is simply not registered with the NativeAdView.
                            if (adView.getAdCoverView() != null) {
                                MediaView mediaView = replaceWithMediaView(adView.getAdCoverView());
                                mediaView.setMediaContent(unifiedNativeAd.getMediaContent());

                                adContainer.setMediaView(mediaView);
                            }

                            if (adView.getAdTitleView() != null) {
                                TextView titleView = adView.getAdTitleView();
                                titleView.setText(unifiedNativeAd.getHeadline());
                                adContainer.setHeadlineView(titleView);
                            }
                            if (adView.getAdDescriptionView() != null) {
                                adContainer.setBodyView(adView.getAdDescriptionView());
                                adView.getAdDescriptionView().setText(unifiedNativeAd.getBody());
                            }
                            // The action view is cast to Button, so a template's action view must
                            // be a Button or the cast throws inside this callback.
                            if (adView.getAdActionView() != null) {
                                ((Button)adView.getAdActionView()).setText(unifiedNativeAd.getCallToAction());
                                adContainer.setCallToActionView(adView.getAdActionView());
                            }

                            // The placeholder is swapped for a real icon view only when the ad
                            // carries an icon. Without an icon the placeholder is hidden instead.
                            if (adView.getAdIconView() != null) {
                                NativeAd.Image icon = unifiedNativeAd.getIcon();
                                if (icon != null) {
                                    ImageView iconView = replaceWithAdIconView(adView.getAdIconView());
                                    if (iconView != null) {
                                        iconView.setImageDrawable(icon.getDrawable());
                                        adContainer.setIconView(iconView);
                                    }
                                } else {
                                    adView.getAdIconView().setVisibility(View.GONE);
                                }
                            }

                            if (adView.getAdRating() != null) {
                                // A null star rating hides the rating view. Otherwise the Double
                                // is narrowed to float, so 4.5 is set as 4.5f.
                                Double star = unifiedNativeAd.getStarRating();
                                if (star == null) {
                                    adView.getAdRating().setVisibility(View.GONE);
                                } else {
                                    adView.getAdRating().setRating(star.floatValue());
                                }
                            }

                            // The advertiser view is filled and registered only when both the view
                            // and the ad's advertiser exist. Otherwise its text is left as it was.
                            if (adView.getAdvertiserView() != null && unifiedNativeAd.getAdvertiser() != null) {
                                adView.getAdvertiserView().setText(unifiedNativeAd.getAdvertiser());
                                adContainer.setAdvertiserView(adView.getAdvertiserView());
                            }

                            if (adView.getStoreView() != null) {
                                // The store view is only shown or hidden, depending on whether the
                                // ad names a store; its text is not set.
                                adView.getStoreView().setVisibility(unifiedNativeAd.getStore() != null ? View.VISIBLE : View.GONE);
                            }

                            // setNativeAd is called after every asset view has been registered, so
                            // the SDK binds the ad to the final set of views.
                            adContainer.setNativeAd(unifiedNativeAd);

                            // Countdown and GradientBackground templates get their extra setup
                            // only after the ad is bound to the container.
                            if (adView instanceof Countdown) {
                                ((Countdown) adView).startCountdown();
                            }
                            if (adView instanceof GradientBackground) {
                                ((GradientBackground) adView).setBackgroundGradient(0, 0);
                            }

                            // Ends the template's loading state before the container is attached.
                            adView.stopLoading();
                            // The template, attached by the caller by now, is wrapped in place so
                            // that every asset view lies inside the NativeAdView.
                            ViewGroup host = (ViewGroup) adView.getParent();
                            // Wrapping keeps the template's slot. For example, a template at index
                            // 2 of its host is removed, added to the NativeAdView with its own
                            // width and height, and the NativeAdView goes back in at index 2 with
                            // the template's original params. With no parent, or a parent that is
                            // already a NativeAdView, the container is appended to parentAdView
                            // instead.
                            if (host != null && !(host instanceof NativeAdView)) {
                                int index = host.indexOfChild(adView);
                                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                                host.removeView(adView);
                                adContainer.addView(adView, lp.width, lp.height);
                                host.addView(adContainer, index, lp);
                            } else {
                                parentAdView.addView(adContainer);
                            }
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }

                        // A load failure is passed to the caller and sent as adx_error, carrying
                        // the unit id that was actually requested.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (listener != null) {
                                listener.onAdError(loadAdError.getMessage());
                            }
                            LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Native","Admob", finalAdUnitId));
                        }

                        // Impressions only produce the adx_impression event. LogAdsEvent is
                        // written only by showAd, as a load.
                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Native","Admob", finalAdUnitId));
                        }

                        // This listener only relays the load to the caller; binding the assets
                        // happens in the native callback above.
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (listener != null) {
                                listener.onAdOpened();
                            }
                        }
                    })
                    .build();

            // The request goes out through the AdLoader kept in the builder field. Any exception
            // while building or loading is printed, and the load is dropped without telling the
            // listener.
            builder.loadAd(new AdRequest.Builder().build());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showAd() {
        // A load is logged here rather than an impression. The template is only made visible,
        // since binding already happened when the ad arrived.
        logAdsEvent.logLoad();
        adView.setVisibility(View.VISIBLE);
    }
}
