/*
 * Shows a native ad by loading the ad unit id as a URL in a WebView and placing that WebView
 * inside the template ad view. The constructor keeps the template view from the parent. loadAd
 * clears that view and builds and configures a fresh WebView, and showAd attaches it, so showAd
 * needs a prior loadAd. Taps on links in the page go to other apps through an ACTION_VIEW intent
 * instead of navigating inside the ad.
 */
package com.facebook.adx.ads.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.BaseAdView;

public class WebNativeWrapper extends NativeWrapper {

    private WebView webView;

    private FrameLayout.LayoutParams params;
    private BaseAdView adView;
    private LogAdsEvent logAdsEvent;

    public WebNativeWrapper(Context context, String adUnitId, final AdListener adListener, AdConfig config, BaseAdView adView) {
        super(context, adUnitId, adListener, config, adView);
        logAdsEvent = new LogAdsEvent(context, AdNetwork.WEB, AdsType.NATIVE, From.INAPP, adUnitId);
        // The template view from the superclass is the container that loadAd empties and showAd
        // fills.
        this.adView = getTemplateView();
    }

    protected int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 55 dp at density 2.75 gives
        // 151.25 + 0.5, which becomes 151.
        return (int) ((float) dp * density + 0.5f);
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // Drops any WebView a previous load added, so repeated load and show cycles do not stack
        // views.
        adView.removeAllViews();
        webView = new WebView(getContext());

        // The large template lets the page height follow its content, while every other template
        // gets a fixed strip 55 dp tall.
        if (getAdView() instanceof AdViewLarge) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(55));
        }

        webView.setLayoutParams(params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(getUnitId());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.requestFocus();
    }

    @Override
    public void showAd() {
        // Adds the WebView built by the latest loadAd; before any loadAd the field is still null.
        adView.addView(webView);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A server redirect of the page loading here keeps loading in place.
            if (request.isRedirect()) {
                return false;
            }
            // Any other navigation goes to the string overload, so both callback paths open the
            // link outside the ad.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; the ad page stays as it is.
            }
            // Returning true stops the WebView from navigating, even when no app took the link.
            return true;
        }
    }

}
