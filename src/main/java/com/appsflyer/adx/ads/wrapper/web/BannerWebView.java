/*
 * A banner that shows a web page in a box with a 16:9 aspect ratio. init builds a WebView that
 * fills the frame and a centred, hidden progress spinner, and takes the ad unit id from the
 * content description if one is set; setAdUnitId can replace that value. loadAd shows the spinner,
 * loads adUnitId as a page address and logs a load. When a page finishes, the client hides the
 * spinner, logs success and calls onAdLoaded; on an SSL error it calls onAdError. Links to any
 * address other than adUnitId open in an external app, while the unit address itself reloads in
 * place.
 */
package com.appsflyer.adx.ads.wrapper.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;

public class BannerWebView extends FrameLayout {

    /**
     * The page address to load. It is compared by exact string match to decide whether a link
     * stays inside the banner.
     */
    private String adUnitId;
    private WebView webView;
    private ProgressBar progressBar;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;

    public BannerWebView(Context context) {
        super(context);
        init();
    }

    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.logAdsEvent = new LogAdsEvent(getContext(), AdNetwork.WEB, AdsType.BANNER, From.INAPP, null);
        this.webView = new WebView(getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every finished page, so reloading the unit address logs success
                // and calls onAdLoaded again.
                super.onPageFinished(view, url);
                logAdsEvent.logRequestSuccess();
                progressBar.setVisibility(GONE);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load, so a page with an SSL error
                // is not shown.
                super.onReceivedSslError(view, handler, error);
                if (adListener != null) {
                    // Reports the error with an empty message.
                    adListener.onAdError("");
                }
            }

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
                // Only an exact string match stays in the banner. The same address with an extra
                // query string counts as different and goes to an external app.
                if (!adUnitId.equals(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; the banner stays as it is.
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returns true on both paths: the link was either handed off to another app or
                // reloaded explicitly with loadUrl.
                return true;
            }
        });
        addView(webView);
        progressBar = new ProgressBar(getContext());
        LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        // The spinner starts hidden and is shown only while loadAd is waiting for the page.
        progressBar.setVisibility(GONE);
        addView(progressBar);
        // The attribute constructor has already applied android:contentDescription by this point,
        // so a unit id set in XML is picked up here.
        if (getContentDescription() != null) {
            adUnitId = getContentDescription().toString();
        }
    }

    /**
     * adUnitId must be set, either from XML or through setAdUnitId, before this call. Both the
     * loading and the link check depend on it.
     */
    public void loadAd() {
        progressBar.setVisibility(VISIBLE);
        webView.loadUrl(adUnitId);
        logAdsEvent.logLoad();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is derived from the measured width at a 16:9 ratio, using integer division. For
        // example, a width of 1080 gives 9720 / 16 = 607. Both sizes are forced as EXACTLY, so the
        // height the parent offers is ignored.
        int height = (width * 9) / 16;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Replaces any value taken from the content description; it takes effect on the next loadAd.
     */
    public void setAdUnitId(String adId) {
        this.adUnitId = adId;
    }
}
