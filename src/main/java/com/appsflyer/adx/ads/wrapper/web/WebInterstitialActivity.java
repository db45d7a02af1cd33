/*
 * Shows a web page full screen with a close button. launch passes the page address in an intent
 * extra. onCreate builds a WebInterstitialLayout, loads that address and wires the close button to
 * onBackPressed. The layout stacks three children: a full-size WebView, a centred progress spinner
 * that is visible until the first page finishes, and a round close icon in the top-end corner.
 * Links to any address other than the one loaded open in an external app, while the loaded address
 * reloads in place.
 */
package com.appsflyer.adx.ads.wrapper.web;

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
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsflyer.adx.commons.BitmapUtils;
import com.appsflyer.adx.commons.Convert;

public class WebInterstitialActivity extends Activity {

    /**
     * Intent extra key that launch and onCreate share; both must use the same value.
     */
    private static final String EXTRA_URL = "url";

    /**
     * NEW_TASK lets any Context, including one that is not an Activity, start this activity.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebInterstitialActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebInterstitialLayout webInterstitialLayout = new WebInterstitialLayout(this);
        setContentView(webInterstitialLayout);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Loading goes through the layout rather than the WebView directly, so that currentUrl is
        // recorded before any link check runs.
        webInterstitialLayout.loadUrl(url);
        webInterstitialLayout.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing behaves like Back, which finishes this activity by default.
                onBackPressed();
            }
        });
    }

    /**
     * FrameLayout draws its children in the order they are added, so the spinner draws over the
     * page and the close button draws over both.
     */
    private class WebInterstitialLayout extends FrameLayout {

        private WebView webView;
        private ImageView close;
        private ProgressBar progressBar;
        /**
         * The address passed to loadUrl. Links that exactly match it reload in place; every other
         * link goes to an external app.
         */
        private String currentUrl;

        public WebInterstitialLayout(Context context) {
            super(context);
            init();
        }

        private Drawable createBg() {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            // ARGB colour with alpha 0x90, about 56% opaque white, forming a soft disc behind the
            // close icon.
            bg.setColor(Color.parseColor("#90FFFFFF"));
            return bg;
        }

        private void init() {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The spinner is visible from creation, unlike the banner's, and disappears
                    // once the first page finishes loading.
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
                    // Exact string comparison, so the same address with a different query or
                    // fragment counts as external.
                    if (!currentUrl.equals(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link; stay on the current page.
                        }
                    } else {
                        view.loadUrl(url);
                    }
                    // Returns true on both paths, because the link was either handed to another
                    // app or reloaded explicitly.
                    return true;
                }
            });
            addView(webView);

            progressBar = new ProgressBar(getContext());
            LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);
            addView(progressBar);

            close = new ImageView(getContext());
            // The close button is a 24 dp square with END gravity, 16 dp from the top and right
            // edges.
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Convert.dpToPx(getContext(), 24), Convert.dpToPx(getContext(), 24));
            closeParams.gravity = Gravity.END;
            closeParams.topMargin = Convert.dpToPx(getContext(), 16);
            closeParams.rightMargin = Convert.dpToPx(getContext(), 16);
            close.setLayoutParams(closeParams);
            close.setBackground(createBg());
            // The icon comes from an inline base64 image that BitmapUtils decodes.
            close.setImageBitmap(BitmapUtils.bitmapFromBase64("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII="));
            addView(close);
        }

        /**
         * Must run before the page raises any link, because the client compares links against
         * currentUrl.
         */
        public void loadUrl(String url) {
            currentUrl = url;
            webView.loadUrl(url);
        }


        public void setCloseClickListener(OnClickListener l) {
            close.setOnClickListener(l);
        }
    }
}
