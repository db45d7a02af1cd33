package com.facebook.adx;

import static com.facebook.adx.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.appsflyer.adx.ads.suggest.AppDetailRandomActivity;
import com.camera.function.main.feedback.FeedBackMoreActivity;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NotificationUtils;
import com.facebook.adx.custom.ui.TextViewPlus;
import com.facebook.adx.notify.NotificationModel;
import com.facebook.adx.custom.activity.BillingActivity;
import com.facebook.adx.store.StoreActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @Before
    public void setUp() {
        AdTestSupport.reset();
    }

    @Test
    public void billingPaywallTapStartsNoPurchaseAndAdsStay() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        WebView web = ReflectionHelpers.getField(billing, "webView");
        assertEquals("file:///android_asset/html/iap.html", Shadows.shadowOf(web).getLastLoadedUrl());

        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://app.billing/billing_monthly/{package_name}.monthly"));
        assertEquals(billing.getPackageName() + ".monthly", ReflectionHelpers.getField(billing, "SKU"));
        assertFalse(AppConfig.getInstance(billing).isRemoveAds());
        assertFalse(billing.isFinishing());
    }

    @Test
    public void storeListsTheAppsFromTheServer() throws Exception {
        String apps = "{\"data\":[{\"title\":\"Photo Lab\",\"icon\":\"\",\"link\":\"market://details?id=x.lab\","
                + "\"package_name\":\"x.lab\",\"size\":\"4MB\",\"coin\":5}]}";
        try (AdTestSupport.Server server = new AdTestSupport.Server(apps).asSdkServer()) {
            Intent intent = new Intent().putExtra("title", "More apps").putExtra("primary", "#212121")
                    .putExtra("primary_dark", "#000000").putExtra("color_accent", "#FFC107");
            StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
            final GridView grid = findGrid(store.getWindow().getDecorView());
            waitFor(() -> grid.getAdapter().getCount() == 1);
            assertTrue(server.requests.get(0).contains("action=store"));
            android.view.View card = grid.getAdapter().getView(0, null, grid);
            assertTrue(com.facebook.adx.ads.AdsJobsTest.hasText(card, "Photo Lab"));
            assertTrue(com.facebook.adx.ads.AdsJobsTest.hasText(card, "Install"));
        }
    }

    @Test
    public void adEventsGoToTheTrackerAndToAnalytics() throws Exception {
        try (AdTestSupport.Server server = new AdTestSupport.Server("{}").asSdkServer()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new LogAdsEvent(activity, AdNetwork.ADX, AdsType.BANNER, From.INAPP, "unit-1").logClick();
            waitFor(() -> !server.requests.isEmpty());
            String request = server.requests.get(0);
            assertTrue(request.startsWith("/log/ad "));
            assertTrue(request.contains("type=click_ADX_BANNER"));
            assertTrue(request.contains("adUnitId=unit-1"));

            LogUtils.logEvent(activity, "adx_impression", LogUtils.buildAdParams("Banner", "Admob", "unit-1"));
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
                logged |= item.msg.contains("adx_impression") && item.msg.contains("unit-1");
            }
            assertTrue(logged);
        }
    }

    @Test
    public void configuredTextOpensItsTargetScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewPlus text = new TextViewPlus(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.contentDescription, "target=feedback").build());
        text.performClick();
        assertEquals(FeedBackMoreActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TextViewPlus keyword = new TextViewPlus(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.contentDescription, "target=app_keyword,keyword=beauty").build());
        keyword.performClick();
        Intent suggest = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailRandomActivity.class.getName(), suggest.getComponent().getClassName());
        assertEquals("beauty", suggest.getStringExtra("keyword"));
    }

    @Test
    public void pushNotificationShowsItsTextAndOpensItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationModel model = new Gson().fromJson(
                "{\"title\":\"New filters\",\"description\":\"Ten new looks\",\"className\":\"feedback\"}",
                NotificationModel.class);
        new NotificationUtils(activity).appNotification(model);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getNotification(1001);
        assertEquals("New filters", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new looks", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FeedBackMoreActivity.class.getName(),
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static GridView findGrid(android.view.View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
