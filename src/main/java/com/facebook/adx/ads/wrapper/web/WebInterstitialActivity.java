/*
 * Shows the web page named by the "url" extra full-screen in a WebView. JavaScript, DOM storage
 * and database storage are enabled, a spinner shows until the first page finishes, and a round
 * close button sits in the top end corner. The layout's WebViewClient decides where navigation
 * goes. Server redirects and loads of the exact URL given to loadUrl stay in the WebView. Any
 * other link is handed to another app through ACTION_VIEW. onCreate calls loadUrl right after
 * setContentView, so the URL used for that comparison is set before the first page loads.
 */
package com.facebook.adx.ads.wrapper.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;

public class WebInterstitialActivity extends Activity {

    private static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebInterstitialLayout layout = new WebInterstitialLayout(this);
        setContentView(layout);
        // launch always puts this extra; if the activity were started without it, getStringExtra
        // would return null.
        layout.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        layout.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here handles WebView history, so back and close both leave the whole ad
                // rather than stepping back a page.
                onBackPressed();
            }
        });
    }

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebInterstitialActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Silences the lint warning raised by setJavaScriptEnabled(true) in init.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class WebInterstitialLayout extends FrameLayout {

        private WebView webView;
        private ProgressBar progressBar;
        private ImageView close;
        /**
         * The URL last passed to loadUrl. It stays null until then, and shouldOverrideUrlLoading
         * calls equals on it, so it must be set before any link is followed.
         */
        private String currentUrl;

        public WebInterstitialLayout(Context context) {
            super(context);
            init();
        }

        private Drawable createBg() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor((Color.parseColor("#90FFFFFF")));
            return gradientDrawable;
        }

        private void init() {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished runs for every load, but no code makes the spinner visible
                    // again, so only the first load shows progress.
                    progressBar.setVisibility(GONE);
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
                    // The match is on the exact string. If page A is current, a tap on page B
                    // opens in an outside app, while a link to A itself reloads here. A URL that
                    // differs only by a trailing slash or query counts as different.
                    if (!currentUrl.equals(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is set because getContext() may not be
                            // treated as a task-owning Activity by every caller.
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                            // No app can open this link; stay on the ad page.
                        }
                    } else {
                        // Loading it explicitly and returning true has the same effect as letting
                        // the WebView follow this link itself.
                        view.loadUrl(url);
                    }
                    // Returning true in both branches stops the WebView's own navigation, so an
                    // outside link leaves the ad page unchanged.
                    return true;
                }
            });
            addView(webView);
            // Added after the WebView, so the centred spinner draws on top of the page.
            progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            addView(progressBar);

            // Added last so the button stays above both the page and the spinner.
            close = new ImageView(getContext());
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Convert.dpToPx(getContext(), 24), Convert.dpToPx(getContext(), 24));
            closeParams.gravity = Gravity.END;
            closeParams.topMargin = Convert.dpToPx(getContext(), 16);
            closeParams.rightMargin = Convert.dpToPx(getContext(), 16);
            close.setLayoutParams(closeParams);
            close.setBackground(createBg());
            String closeIcon = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII=";
            close.setImageBitmap(BitmapUtils.bitmapFromBase64(closeIcon));
            addView(close);
        }

        public void loadUrl(String url) {
            // currentUrl is assigned before the load starts, so the client compares later links
            // against this page.
            currentUrl = url;
            webView.loadUrl(currentUrl);
        }

        public void setCloseClickListener(OnClickListener listener) {
            close.setOnClickListener(listener);
        }
    }
}
