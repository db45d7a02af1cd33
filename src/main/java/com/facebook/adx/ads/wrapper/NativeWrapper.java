/*
 * Shared base for native ad wrappers. It holds the context, listener, config and unit id, and
 * builds or reuses the view an ad is drawn into. getTemplateView is lazy: the first call picks a
 * layout class from the config's ad size, hands it the config and applies dp padding and margins.
 * Later calls return that same view until setAdView replaces it. Subclass constructors and showAd
 * methods rely on this caching to share one view.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.AdViewIcon;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.AdViewLargeNoIcon;
import com.facebook.adx.ads.view.AdViewSimple;
import com.facebook.adx.ads.view.AdViewSmall;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.InterstitialAdViewLayout;
import com.facebook.adx.commons.Convert;

public abstract class NativeWrapper implements BannerAdWrapper {

    private Context context;
    private AdListener adListener;
    private AdConfig config;
    private String unitId;
    private BaseAdView adView;

    public NativeWrapper(Context context, String adUnitId, AdListener adListener, AdConfig config, BaseAdView adView) {
        this.context = context;
        this.unitId = adUnitId;
        this.adListener = adListener;
        this.config = config;
        // The config is assigned before this call because getTemplateView reads it. When no view
        // is passed, the config must therefore be non-null.
        if (adView == null) {
            this.adView = getTemplateView();
        } else {
            this.adView = adView;
        }
    }

    public abstract void showAd();

    public AdListener getAdListener() {
        return adListener;
    }

    public AdConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public BaseAdView getTemplateView() {
        // Cached view found: size, padding and margins are not applied again.
        if (adView != null) {
            return adView;
        }
        // MEDIUM maps to AdViewLargeNoIcon and LARGER to AdViewLarge. Any size not listed falls
        // back to AdViewSmall.
        switch (config.getAdSize()) {
            case FULL:
                adView = new InterstitialAdViewLayout(getContext());
                break;
            case ICON:
                adView = new AdViewIcon(getContext());
                break;
            case SMALL:
                adView = new AdViewSmall(getContext());
                break;
            case SIMPLE:
                adView = new AdViewSimple(getContext());
                break;
            case LARGER:
                adView = new AdViewLarge(getContext());
                break;
            case MEDIUM:
                adView = new AdViewLargeNoIcon(getContext());
                break;
            default:
                adView = new AdViewSmall(getContext());
                break;
        }
        adView.setAdConfig(config);

        // Padding entries are read as left, top, right, bottom in dp. The array needs at least
        // four entries.
        if (getConfig().getPadding() != null) {
            adView.getAdContainer()
                    .setPadding(Convert.dpToPx(getContext(), getConfig().getPadding()[0]),
                            Convert.dpToPx(getContext(), getConfig().getPadding()[1]),
                            Convert.dpToPx(getContext(), getConfig().getPadding()[2]),
                            Convert.dpToPx(getContext(), getConfig().getPadding()[3]));
        }

        if (getConfig().getMargin() != null) {
            // The cast requires the container to sit in a FrameLayout and to already have layout
            // params. Margins use the same left, top, right, bottom order as padding.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getAdContainer().getLayoutParams();
            layoutParams.setMargins(Convert.dpToPx(getContext(), getConfig().getMargin()[0]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[1]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[2]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[3])
            );
            // The params are set back so the view picks up the new margins.
            adView.getAdContainer().setLayoutParams(layoutParams);
        }
        return adView;
    }

    public String getUnitId() {
        return unitId;
    }

    /**
     * Passing null here makes the next getTemplateView build a fresh view from the config.
     */
    public void setAdView(BaseAdView adView) {
        this.adView = adView;
    }
}
