/*
 * Shows one bundled HTML page in a WebView, picked by an integer intent extra, with a spinner
 * while pages load. onCreate inflates the layout, initWebView attaches the shared client, and
 * getPageUrl maps the extra to an asset path and sets the title before the page loads. Any
 * exception during this setup finishes the activity. The client callbacks share progressDialog
 * through showLoading and hideLoading, and onDestroy detaches and destroys the WebView.
 */
package com.camera.function.main.privacy;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galaxys.camera4k.R;

public class HelpActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_help);

            initWebView();

            // When the extra is absent the default 201 applies, which matches no case in
            // getPageUrl, so the url passed on is null.
            String pageUrl = getPageUrl(getIntent().getIntExtra("switch_webview_select", 201));

            webView.loadUrl(pageUrl);

            this.getWindow().setBackgroundDrawable(null);

        } catch (Exception e) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Maps 205 to the privacy asset and 206 to the terms asset, setting the matching title as a
     * side effect; any other value leaves the title unchanged and returns null.
     */
    private String getPageUrl(int selectFlage) {
        String url = null;
        switch (selectFlage) {

            case 205:
                setTitle(com.galaxys.camera4k.R.string.privacy_policy_text);
                url = "file:///android_asset/privacy.html";
                break;
            case 206:
                setTitle(com.galaxys.camera4k.R.string.teams_service_text);
                url = "file:///android_asset/prime_terms.html";
                break;
        }
        return url;
    }

    /**
     * The spinner is tied to cache mode. On the first error the mode moves off LOAD_DEFAULT and
     * the failing url is reloaded once; later starts show no spinner and later errors trigger no
     * further reload.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {//联网状态才显示
                showLoading();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                // Once this mode is set, the mode check in both callbacks fails for the rest of
                // this WebView's life.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.loadUrl(failingUrl);
            }
            hideLoading();
        }
    };

    private void initWebView() {
        webView = (WebView) findViewById(com.galaxys.camera4k.R.id.webview);

        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }

    private void showLoading() {
        // The dialog is built lazily on the first page start and reused after that; a failure to
        // show it is swallowed, so loading goes on without a spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            progressDialog.setCancelable(true);
        }
        try {
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void hideLoading() {
        // The null check covers pages that finish or fail before any dialog was created, such as
        // loads made after the switch to cache mode.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity with the exit animation rather than stepping back through the
        // WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The view is removed from its parent before destroy(); if it has no parent the cast
            // call throws and the catch swallows it.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {
        }
    }
}
