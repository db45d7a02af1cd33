/*
 * Shows a native ad slot as a web page. loadAd clears the given ad container, builds a WebView
 * sized by the container's type, loads the unit id as a page address and adds the view to the
 * container. MyWebViewClient keeps the ad page fixed and passes each link that is not a server
 * redirect to an external app. init and showAd do nothing, so all of the display work happens in
 * loadAd.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.monster.AdViewLarge;
import com.appsflyer.adx.ads.monster.BaseAdView;

public class WebNativeWrapper extends NativeWrapper {

    private LogAdsEvent logAdsEvent;
    private BaseAdView adView;
    private FrameLayout.LayoutParams params;

    public WebNativeWrapper(Context context, String unitId, AdListener adListener) {
        super(context, unitId, adListener);
        logAdsEvent = new LogAdsEvent(context, AdNetwork.WEB, AdsType.NATIVE);
    }

    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel. For example, 55 dp
     * at density 1.5 gives 82.5 + 0.5 = 83, and at density 2.625 it gives 144.375 + 0.5 = 144.875,
     * which becomes 144.
     */
    protected int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadAd(BaseAdView adView) {
        // Keeps the container so that later work in this wrapper can reach the view it filled.
        this.adView = adView;
        // Clearing the container first means a repeated load leaves only the newest WebView in it,
        // not a stack of old ones.
        adView.removeAllViews();
        System.out.println("##Unit ID: " + getUnitId());

        WebView webView = new WebView(getContext());
        // If getAdView() is an AdViewLarge, the page sets its own height. Otherwise the ad is a
        // fixed strip 55 dp tall.
        if(getAdView() instanceof AdViewLarge) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(55));
        }
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new MyWebViewClient());
        // The unit id itself is the page address, with a fixed query parameter appended to it.
        webView.loadUrl(getUnitId() + "?t=111");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so plain HTTP resources may load
            // inside an HTTPS ad page. The setter exists only from Lollipop on, which is why the
            // version check is needed.
            webView.getSettings().setMixedContentMode(0);
        }
        // A transparent background lets the container show through wherever the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.requestFocus();
        adView.addView(webView);

    }

    @Override
    public void showAd() {

    }

    /**
     * Sends every link out of the WebView to an external viewer, so the ad page itself never
     * changes; only a server redirect of the loading page goes on in place.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A server redirect of the page loading here keeps loading in place.
            if (request.isRedirect()) {
                return false;
            }
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // NEW_TASK is required to start an activity from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; the ad page stays as it is.
            }
            // Returning true tells the WebView that the link was handled, so the ad page stays put
            // even when no app opened the link.
            return true;
        }
    }

}
