/*
 * Hosts a full-screen WebView that opens a fixed remote shop page. onCreate sets the layout,
 * adjusts the status bar and configures the WebView before loading the page, so the settings and
 * callbacks are in place for the first request. The WebViewClient shows a spinner dialog when a
 * page starts. It hides the dialog when the page finishes, when any resource loads or when an
 * error arrives, and on a 404 or an error description containing "ERR" it replaces the page body
 * with a short failure text. Back walks the WebView history; when none is left it asks for
 * confirmation, and the dialog's dismiss listener finishes the activity.
 */
package com.camera.function.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.camera.function.main.util.DisplayUtil;

public class ExternalShopActivity extends AppCompatActivity {
    private WebView webView;
    private WebSettings webSettings;

    private ProgressDialog loadingDialog;
    /**
     * Written by the dialog's yes and cancel buttons and read by its dismiss listener, which runs
     * after either button dismisses the dialog. It is reset after finish so a later dialog starts
     * from false.
     */
    private boolean exitConfirmed = false;

    /**
     * Key read by applyCacheMode. It is private and nothing in this class assigns it again, so the
     * Cachemode_Cache branch is the one taken.
     */
    private static String cacheModeSetting = "Cachemode_Cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.galaxys.camera4k.R.layout.activity_external_shop);

        applyImmersiveStatusBar(this);

        webView = (WebView) findViewById(com.galaxys.camera4k.R.id.webview);
        // Must come before loadUrl; otherwise the first page would load without JavaScript, the
        // cache mode or the loading-dialog callbacks.
        configureWebView();

        webView.loadUrl("https://x.shop.example/269/aff.php?app=s9camera");
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebView() {
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some plain HTTP subresources; the setting exists only from
            // Lollipop on, which is why the version check is needed.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        webSettings.supportMultipleWindows();//多窗口
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        String cacheDirPath = this.getFilesDir().getAbsolutePath() + "s9cameracache";
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        // Runs after the cache path is set; applyCacheMode picks the mode from network
        // availability.
        applyCacheMode(webSettings);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // showLoading creates the dialog once and reuses it for later pages.
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The dialog is created lazily in showLoading and may already have been hidden by
                // onLoadResource, which is why this checks for null and isShowing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                //********加载404时定制自己的错误页面的源码 *********
                if(errorCode == 404){
                    // Runs a javascript: URL that overwrites the body's HTML with the failure
                    // text; if both conditions match, the body is simply set twice to the same
                    // text.
                    view.loadUrl("javascript:document.body.innerHTML=\"" +"connection fails！" +"\"");
                }

                // 如果有报错界面
                if(description.contains("ERR")){
                    view.loadUrl("javascript:document.body.innerHTML=\"" +"connection fails！" +"\"");
                }

                // The dialog is hidden after every reported error, whether or not the failure text
                // was written.
                hideLoading();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Hides the spinner as soon as any resource loads, so it can close well before
                // onPageFinished.
                hideLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms every JavaScript alert at once and returns true, so no alert dialog
                // appears and the page's script continues as if the user pressed OK.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed here and paused in onPause, so its work follows the activity
        // lifecycle.
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: remove the named JavaScript interfaces, load an empty page, clear
        // history, detach from the parent, then destroy. Detaching comes before destroy so the
        // view is no longer in the hierarchy when it is destroyed.
        if (webView != null) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Picks the window style by screen type. When DisplayUtil.hasNotch reports true, from Lollipop
     * on the status bar is opaque black. Otherwise content is laid out under a full-screen status
     * bar that is transparent from Lollipop on, and a raw visibility value is used below KitKat.
     */
    public void applyImmersiveStatusBar(Activity activity) {
        if (DisplayUtil.hasNotch(activity)) {//刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
        } else {//非刘海屏
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = activity.getWindow();
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back: it first steps back in the page history and asks about exiting only when
        // there is nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Both dismiss it, and the
     * dismiss listener finishes the activity only when yes has set exitConfirmed.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setMessage("Do you want to exit ?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitConfirmed = true;
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitConfirmed = false;
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (exitConfirmed) {
                    finish();
                    exitConfirmed = false;
                }
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * With the Cachemode_Cache key, an available network gives LOAD_DEFAULT, and no network gives
     * LOAD_CACHE_ELSE_NETWORK. Cachemode_Online skips the cache, and any other key falls back to
     * using the cache first.
     */
    private void applyCacheMode(WebSettings webSettings) {
        switch (cacheModeSetting) {
            case "Cachemode_Cache":
                if (com.liblauncher.util.NetworkUtil.isNetworkAvailable()) {
                    // 设置缓存
                    // 默认缓存使用模式
                    // 当WebView加载一个网页的时候，根据标准的HTTP头缓存模式判断是否需要重新加载和如何从缓存加载。
                    // 当缓存可用并且没有过期的时候，会直接从缓存加载，减少网络流量
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    // Offline, cached copies are used even when expired, so pages loaded before
                    // can still show.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                break;
            case "Cachemode_Online":
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;
            default:
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void showLoading() {
        // Created on the first page start and kept for the activity's lifetime; it is cancelable,
        // so the user can close it with Back.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage("Loading ...");
            loadingDialog.setCancelable(true);
        }
        // show is wrapped because it can throw when the window is no longer valid, for example if
        // a page event arrives while the activity is finishing; the exception is ignored.
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
