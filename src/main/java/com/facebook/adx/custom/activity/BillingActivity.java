/*
 * Shows a full-screen membership page, loaded from a bundled HTML asset, in a WebView and turns
 * taps on its links into Play billing calls. onCreate creates and initializes the BillingProcessor
 * before building the layout, so the processor already exists when the page's link handler calls
 * subscribe. The WebView is attached to the layout only after the page finishes loading; until
 * then only the close button shows. The purchase screen's result reaches the processor through
 * onActivityResult, and the processor calls back into onProductPurchased or onBillingError. A
 * successful purchase or restore sets the remove-ads flag in AppConfig and closes the screen.
 */
package com.facebook.adx.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.adx.ads.webview.GameActivity;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Acts as its own billing handler, so every purchase, restore and error callback from the
 * processor lands in this activity.
 */
public class BillingActivity extends Activity implements BillingProcessor.IBillingHandler {
    private ImageView closeButton;
    private WebView webView;
    /**
     * Shared by onCreate, the WebView link handler, onActivityResult and hasOwnedPurchase.
     */
    BillingProcessor billingProcessor;
    private int i = 0;
    /**
     * Product id taken from the most recently intercepted link; it is set in
     * shouldOverrideUrlLoading and passed straight to subscribe.
     */
    private String SKU;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BillingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The processor reads its key from AppConfig and reports back to this activity.
        billingProcessor = new BillingProcessor(this, AppConfig.getInstance(this).getIapBase64(), this);
        billingProcessor.initialize();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout mainView = new RelativeLayout(this);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The layout starts out holding only the close button; loadGame starts the asset load, and
        // the WebView is added later in onPageFinished.
        GameLayout gameLayout = new GameLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gameLayout.setLayoutParams(params);
        gameLayout.setId(Convert.createIdView());
        gameLayout.loadGame();
        mainView.addView(gameLayout);
        setContentView(mainView);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // A null transaction is ignored, so the flag is not set and the screen stays open.
        if (details == null) {
            return;
        }
        success();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Treats ownership of any product or any subscription at all as a valid membership,
        // whatever its id.
        if (hasOwnedPurchase()) {
            success();
        }
    }

    /**
     * Returns false when the processor is missing. A null list and an empty list both count as
     * owning nothing.
     */
    private boolean hasOwnedPurchase() {
        if (billingProcessor == null) {
            return false;
        }
        java.util.List<String> products = billingProcessor.listOwnedProducts();
        java.util.List<String> subscriptions = billingProcessor.listOwnedSubscriptions();
        return (products != null && !products.isEmpty())
                || (subscriptions != null && !subscriptions.isEmpty());
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only shows a toast; the activity stays open so the user can try another option.
        bilingError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase screen's result goes to the processor first, and only results it does not
        // claim reach the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Destroys the WebView as soon as finish is called, and the fade pair sets the animation for
     * leaving this screen. onDestroy destroys it again.
     */
    @Override
    public void finish() {
        super.finish();
        if (webView != null) {
            webView.destroy();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * Frame that stacks the WebView under a close button in the top-right corner; it writes the
     * activity's closeButton and webView fields.
     */
    private class GameLayout extends FrameLayout {
        private Context context;

        public GameLayout(Context context) {
            super(context);
            this.context = context;
            // Close button
            Bitmap close = BitmapUtils.bitmapFromBase64("iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAAAXNSR0IArs4c6QAAB6pJREFUaAXdmltsFUUYxzktoRUoFcrpDY1Nq2ALVNomFZv0QR4gBHpJSAgJJDxKDI+GtsQXExUk4cGYaKIPvvIA4Q6BB+WBKCnWQulpKFhCIr2JoLS1ttJS///jmcPsntnd2d05zcEv+c7szpn5Zn47s9/cNrIgfbIQpldA86FLE5qDkPFUykxCpxFOJPQJwseJeARmJWLW3AICrYKWQJdDg9qfQ94/oMPQQSgfiBEJWiF74QWIeB0ahZqyKcog/EPoL9BHIjJoGLZyK1HwGii77nwIu3o/9PeghQUFzkWBa6GlQQsOmW8I+WPQKb92ggAXoZBaqHA8fss0lZ4O72foqB+D2X4SI20FdAM0y2e+dCRnHeggZ6F0cFqiC8x0BCVwpgkd5RIoHRsdnKvoAHOoeRvKrpypsgwVowNl92aLO4oXMP8nLMfUTJeXUEGOFhy3HVvaC5jdOJNbFtWzCKGpI5ZY6cYNuALpqC+asHs7OjInYLYqW9dRsrOzI3v37l21evXqJbFYjPPgtMvOnTuLa2tr81ne3Jxjr2U96Mg4J/+LN7KoxmFOKt6FOo6zu3btKj569Oj7xcXFVc+ePZu9d+/ejzt27Pi6t7d3UjZu6rquri7v2LFj75WVldVHIpGskZGRW/v37//q1KlTv7mUwXH6e6hlcqICrkMixxlUQUHBQoB9BNj1cmFDQ0PdW7duPdLT05PyVOV0fq83bty4DGBtRUVFlvIGBwe7KisrPx4fH3fzypyRdcll2icQdO2OsMzY1NRUVFhYWCUb4XVpaWnNxYsXD9TU1HApaEQSsO12WBrnA9+yZQvr6yZksaSxA3Mh4CpjY2NP8f6wu6QIoc+fP9/GLpjyp88ICXadKivqMDs5OenWuiKbhUkG5pPwXPWcPn36Id9ZYc0elpSUvHX27NkDYaC9YFnm3bt3r166dOmRvXzFPZmSrSwDaw1Bs7Ozc3v27PlmdHT0lsJ4PIrQ586da6uvr/fd0g0NDfl4ZzvQjZUtywKGh4dv7t69+1vWxakOtvgkmwDm9JGuXEs6OzvHm5ubDwO61ykD3rFq9IZ2P9CEPXnyJN9ZLj2VQtht27Z91t3dPaFMoI4kGxmTqx6uOlQem2mUQujW1lYv6PVnzpzRghawcIimYVl/spExCcw9KN9y7dq1MS9oelgv6MbGRrZshxcsRogjPltWZoozsktzghF4ceADuoPOSK4Brwl74sSJg6qhTqRlNyZsV1fXuIgLEJJxIYHpxXx1Z3thmtDr4IzaZWgBG41GK+02xb0hWJoj4wr+vAF9ExpadIYTOLoYZmSf5OTkZKGrfwhYx7INwgq22wSugb4iYsKGutBZkHlqWRnpAYEboS/LsWGvdaDdykhDy4ri/uQ7HB+fRIyJUOeddionjbAsMkd4aafyA8cTGpOTQ26TE7txwnJSEdIb283K93Ev7bjulVMGuebkBA7qU65fvfJjeXlj8+bNh0KMs15F8P84sE7C/00admnlUs8EIefRWCMftG8WqGxjabnh8uXLHSbX04pyZtIGTE+NcdZ11WOvEFdZptbTdtuJ+ziwsbNXUUiYYcnEelrUQxFOs4X9LLMUNqxROrDc/4LetOZ8fpdG6AmjwLqwmzZtOoz9qENu3jtN0HHgJ8+fbfArXVjubPb39//NLd2WlpbD8wz9hC38GKq7VaJ8In5g5W1cjtPzCE3Gx8JLa5+v2omDwgo7hN6+fbtWS4ccssgY99Ise1hUwE8YFlaUxamkTktjY/BAdXU1z4KDSJyRLUxxPWL8L4n11xSssKrTvTk5wUSmLQA0uzMZk3taHIt5gq4lnEFx98JtKzXI0YsfaJ/dm2zx+QbXw0IKcNEgbpxC7FREcHr3QUVFBdfRSgkCKxviA+UWr9uU9M6dO99VVVV9rrk3/QPsxzftRZdmeYygx3YVbKYV4hSPXwUoJSwsjeq0dHl5+TsYy9lIXkKm5AmFDMyM/V65c3Nzs3lkqUpnAlbY9YJGHbIXL17sdL4tzDC0MNkrzi/ceMToKPCUo5gspJw4mIQVhbtBo7yeCxcuePkdspApKaonxPHqNaj9YcQzTU1Nzd2/fz+GLdZX8YSX4x2aHhgYuIph5Qt5UpEsIeQFzoH/uXLlynVMR6N5eXlRnhoi7sa+ffu+7OvrczuL5rK3E2pZ/spOS64aP3molyPs1/zkAaf+RTiynEGrW56iPa2pe2wZRRctWpR1/PjxUQ2bhE1J5wRMezxxSzn45h8vgPShjgOqeqq6tEjHrs1ZTcrxiEiQoeED1IvASnEDZgY6hZVQfvv0IggbqQvquBjyAmZGvgc8f8p0aMJehz6FOooXMDPyOwrOQwmcqd2b3Zgt6wqL/xfoADMdW5qf8xFe+0sBpJ0P4ftKdezGciV0gUUedhvukHDYUo7TIuE8hBxff4L+6qcst2HJzQ6/1lsLdf2my81AyP84g4pBLV/Z6dgMCixs04OvgXp+7iQyhAy5EODcOPBEJyywqD/BK6B8v03ZFLb5bnJ45EQiMKgwZrpyPHrl1zIl0OXQoPYJSX/BbRmOENNQIxK0QjqF81SSXT0fujShfCCMp1LoeKgEmkgonSK7rmXSj3sj8i9eP1U9PnTD/wAAAABJRU5ErkJggg==");
            closeButton = new ImageView(context);
            // Close button is 30dp square with 5dp margins from the top and right edges.
            LayoutParams params = new LayoutParams(Convert.dpToPx(context, 30), Convert.dpToPx(context, 30));
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.rightMargin = Convert.dpToPx(context, 5);
            params.topMargin = Convert.dpToPx(context, 5);
            closeButton.setImageBitmap(close);
            closeButton.setLayoutParams(params);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the back-press path, which finishes the activity by default.
                    onBackPressed();
                }
            });

            // WebView
            webView = new WebView(getContext());
            // The asset page relies on scripts and DOM storage, so these settings are needed for
            // its buttons to work.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String[] root = url.split("/");
                    if (root.length > 4 && root[4] != null) {
                        try {
                            SKU = URLDecoder.decode(root[4], "UTF-8");
                            SKU = SKU.replace("{package_name}", getPackageName());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The markers are tested in order (monthly, yearly, one-time, then any .html
                    // page), and the first match wins. When no SKU came from the link, the package
                    // name plus a plan suffix is used.
                    if (url.contains("billing_monthly")) {
                        if (SKU == null) {
                            SKU = getPackageName() + ".monthly";
                        }
                        LogUtils.log("#Sub: " + SKU);
                        billingProcessor.subscribe(BillingActivity.this, SKU);
                    } else if (url.contains("billing_yearly")) {
                        if (SKU == null) {
                            SKU = getPackageName() + ".yearly";
                        }
                        LogUtils.log("#Sub: " + SKU);
                        billingProcessor.subscribe(BillingActivity.this, SKU);
                    } else if (url.contains("billing_onetime")) {
                        if (SKU == null) {
                            SKU = getPackageName() + ".onetime";
                        }
                        LogUtils.log("#Purchase: " + SKU);
                        // The one-time option is sent through subscribe, the same call the two
                        // plans use.
                        billingProcessor.subscribe(BillingActivity.this, SKU);
                    } else if (url.endsWith(".html")) {
                        // Other local pages open in GameActivity with its ads and exit dialog
                        // turned off, not inside this WebView.
                        Intent intent = new Intent(BillingActivity.this, GameActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("ads", "no");
                        intent.putExtra("dialog_exit", "no");
                        startActivity(intent);
                    } else {
                        // Links that match none of the cases go to the default handling, which
                        // lets this WebView load them.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    // True tells the WebView that the link was handled and that it must not
                    // navigate.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Clears the layout and adds the WebView before the close button, so the
                    // button is drawn on top of the page.
                    removeAllViews();
                    addView(webView);
                    addView(closeButton);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error closes the whole screen rather than showing an error page.
                    LogUtils.log("#Billing Error");
                    BillingActivity.this.finish();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(closeButton);
        }

        public void loadGame() {

            // The page comes from the app's assets folder, so it needs no network to load.
            webView.loadUrl("file:///android_asset/html/iap.html");

        }

        /**
         * Hides the page and then closes the activity.
         */
        protected void error() {
            webView.setVisibility(View.GONE);
            BillingActivity.this.finish();
        }
    }

    private void success() {
        Toast.makeText(this, "Thank you for joining our membership program!", Toast.LENGTH_SHORT).show();
        // Turns ads off through AppConfig before closing, so screens opened later can read the new
        // setting.
        AppConfig.getInstance(this).setRemoveAds(true);
        finish();
    }

    /**
     * Shows a retry message only; it does not finish the activity or change the ad setting.
     */
    private void bilingError() {
        Toast.makeText(this, "Something's going on, please try again!", Toast.LENGTH_SHORT).show();
    }
}
