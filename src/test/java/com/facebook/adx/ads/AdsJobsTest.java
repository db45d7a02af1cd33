package com.facebook.adx.ads;

import static com.facebook.adx.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.adx.AdTestSupport;
import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.ads.view.AdViewIcon;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.AdViewLargeNoIcon;
import com.facebook.adx.ads.view.AdViewSimple;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialActivity;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialActivity;
import com.facebook.adx.ads.wrapper.web.WebInterstitialActivity;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.custom.utils.AppUtils;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    public static class MainScreen extends Activity {
    }

    private Activity activity;
    private AppConfig config;

    /** A placement as the server sends it: nested values are JSON text. */
    static String placement(String network, String id, String adConfig) throws Exception {
        JSONObject p = new JSONObject().put("network_list",
                new JSONArray().put(new JSONObject().put("network", network).put("id", id)).toString());
        if (adConfig != null) p.put("config", adConfig);
        return p.toString();
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() {
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = AppConfig.getInstance(activity);
    }

    @Test
    public void introGateWaitsForConfigAndAdOnFirstRunThenPassesStraightOn() throws Exception {
        MobileAds.setFill(true);
        String serverConfig = new JSONObject().put("ad_intro", placement("admob", "intro", null)).toString();
        try (AdTestSupport.Server server = new AdTestSupport.Server(serverConfig).asSdkServer()) {
            final Button button = new Button(activity);
            button.setId(1);
            activity.setContentView(button);
            IntroAd intro = new IntroAd(activity);
            intro.setButton(1);
            intro.setMainClass(MainScreen.class);
            intro.loadAd();
            assertEquals("Loading...", button.getText().toString());

            waitFor(() -> "START".contentEquals(button.getText()));
            assertTrue(server.requests.get(0).contains("action=update_config"));
            assertTrue(config.getString("ad_intro", "").contains("admob"));
            button.performClick();
            waitFor(activity::isFinishing);
            assertEquals(MainScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(config.getBoolean("first_time"));
        }

        Activity secondRun = Robolectric.buildActivity(Activity.class).setup().get();
        IntroAd intro = new IntroAd(secondRun);
        intro.setMainClass(MainScreen.class);
        intro.loadAd();
        assertTrue(secondRun.isFinishing());
        assertEquals(MainScreen.class.getName(), shadowOf(secondRun).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showAdByHoursShowsTheInterstitialAtMostOncePerPeriod() throws Exception {
        MobileAds.setFill(true);
        config.putString("ad_full_preview", placement("admob", "preview", null));

        AppUtils.ShowAdByHours(activity, "full_preview", 60);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> BaseAppLifecycle.isShowing);
        assertFalse(loading.isShowing());
        assertNotEquals(0, config.getLong("show_ad_full_preview", 0));

        BaseAppLifecycle.isShowing = false;
        BaseAppLifecycle.lastTimeAds = 0;
        AppUtils.ShowAdByHours(activity, "full_preview", 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseAppLifecycle.isShowing);
    }

    @Test
    public void lifecycleLoadsTheSharedInterstitialAndShowsItOnAConfiguredScreen() throws Exception {
        MobileAds.setFill(true);
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new BaseAppLifecycle(app));
        config.putString("ad_fullscreen", placement("admob", "full", null));
        config.putString("ad_auto_activity", placement("admob", "full", "{\"ad_action\":\"show\"}"));

        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseAppLifecycle.fullscreen.isAdLoaded());
        assertFalse(BaseAppLifecycle.isShowing);

        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(BaseAppLifecycle.isShowing);
    }

    @Test
    public void bannerSlotFillsFromItsNetwork() throws Exception {
        AudienceNetworkAds.setFill(true);
        config.putString("ad_slot", placement("facebook", "slot1", "{\"type\":\"small\"}"));

        Banner banner = new Banner(activity, "slot");
        banner.build();
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void nativeSlotPicksItsTemplateByThePlacementType() throws Exception {
        AudienceNetworkAds.setFill(true);
        String[] types = {"medium", "large", "simple", "icon"};
        Class<?>[] templates = {AdViewLargeNoIcon.class, AdViewLarge.class, AdViewSimple.class, AdViewIcon.class};
        for (int i = 0; i < types.length; i++) {
            config.putString("ad_slot", placement("facebook", "slot1", "{\"type\":\"" + types[i] + "\"}"));
            Native nativeSlot = new Native(activity, "slot");
            nativeSlot.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            BaseAdView template = (BaseAdView) nativeSlot.getChildAt(0);
            assertEquals(templates[i], template.getClass());
            // The icon template shows the icon alone.
            if (template instanceof AdViewIcon) continue;
            assertEquals("Ad IMG_16_9_APP_INSTALL#slot1", template.getAdTitleView().getText().toString());
        }
    }

    @Test
    public void admobNativeSlotShowsItsTemplateInsideTheNativeAdView() throws Exception {
        MobileAds.setFill(true);
        config.putString("ad_slot", placement("admob", "slot1", "{\"type\":\"large\"}"));
        Native nativeSlot = new Native(activity, "slot");
        nativeSlot.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // the ad's title, text and button lie inside the NativeAdView that the ad is set on
        ViewGroup adView = (ViewGroup) nativeSlot.getChildAt(0);
        assertEquals(com.google.android.gms.ads.nativead.NativeAdView.class, adView.getClass());
        assertEquals(AdViewLarge.class, adView.getChildAt(0).getClass());
    }

    @Test
    public void webNativeSlotShowsItsLargeTemplate() throws Exception {
        config.putString("ad_slot", placement("web", "http://127.0.0.1:9/native.html", "{\"type\":\"large\"}"));
        Native nativeSlot = new Native(activity, "slot");
        nativeSlot.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, nativeSlot.getChildCount());
        assertEquals(AdViewLarge.class, nativeSlot.getChildAt(0).getClass());
    }

    @Test
    public void actionInterstitialShowsOnItsActionAtMostEveryMinTime() throws Exception {
        AudienceNetworkAds.setFill(true);
        ReflectionHelpers.setStaticField(AdsHelper.class, "adsHelper", null);
        config.putString("ad_fullscreen", placement("facebook", "action", null));
        config.putString("activity_ads", "[{\"name\":\"save\",\"min_time\":60000,\"type\":\"action\"}]");
        AdsHelper helper = AdsHelper.getInstance(activity);
        helper.loadAds();
        shadowOf(Looper.getMainLooper()).idle();

        helper.showAdsIfMatchAction(activity, "share");
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingAdsDialog);
        helper.showAdsIfMatchAction(activity, "save");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(BaseAppLifecycle.isShowing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(0, config.getLong("last_time_show_ad_actionsave", 0));

        BaseAppLifecycle.isShowing = false;
        BaseAppLifecycle.lastTimeAds = 0;
        helper.showAdsIfMatchAction(activity, "save");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(BaseAppLifecycle.isShowing);
    }

    @Test
    public void nativeInterstitialHostScreenShowsTheAdOrClosesWithoutOne() throws Exception {
        AudienceNetworkAds.setFill(true);
        config.putString("ad_fullscreen", placement("native", "host", null));
        config.putString("ad_host", placement("facebook", "hostad", "{\"type\":\"small\"}"));
        Interstitial interstitial = new Interstitial(activity);
        interstitial.loadAd();
        interstitial.showAd();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeInterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("host", started.getStringExtra("placement"));

        NativeInterstitialActivity host = Robolectric.buildActivity(NativeInterstitialActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseAdView layout = ReflectionHelpers.getField(host, "layout");
        assertEquals("Ad IMG_16_9_APP_INSTALL#hostad", layout.getAdTitleView().getText().toString());
        assertFalse(host.isFinishing());

        Intent noAd = new Intent(activity, NativeInterstitialActivity.class).putExtra("placement", "none");
        assertTrue(Robolectric.buildActivity(NativeInterstitialActivity.class, noAd).setup().get().isFinishing());
    }

    @Test
    public void bannerInterstitialHostScreenShowsTheBannerOrClosesWithoutOne() throws Exception {
        AudienceNetworkAds.setFill(true);
        config.putString("ad_fullscreen", placement("banner", "host", null));
        config.putString("ad_banner", placement("facebook", "hostbanner", null));
        Interstitial interstitial = new Interstitial(activity);
        interstitial.loadAd();
        interstitial.showAd();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerInterstitialActivity.class.getName(), started.getComponent().getClassName());

        BannerInterstitialActivity host = Robolectric.buildActivity(BannerInterstitialActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((Banner) layout.getChildAt(0)).getChildAt(0) instanceof com.facebook.ads.AdView);

        AudienceNetworkAds.setFill(false);
        BannerInterstitialActivity empty = Robolectric.buildActivity(BannerInterstitialActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        layout = (ViewGroup) ((ViewGroup) empty.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, ((Banner) layout.getChildAt(0)).getChildCount());
        layout.getChildAt(1).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void webInterstitialHostScreenShowsThePageSendsLinksOutAndCloses() throws Exception {
        config.putString("ad_fullscreen", placement("web", "http://127.0.0.1:9/ad.html", null));
        Interstitial interstitial = new Interstitial(activity);
        interstitial.loadAd();
        interstitial.showAd();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebInterstitialActivity.class.getName(), started.getComponent().getClassName());

        WebInterstitialActivity host = Robolectric.buildActivity(WebInterstitialActivity.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals("http://127.0.0.1:9/ad.html", shadowOf(web).getLastLoadedUrl());
        assertFalse("a redirect loads in place", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/landing.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:9/ad.html");
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x.game");
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=x.game", link.getDataString());
        assertEquals("http://127.0.0.1:9/ad.html", shadowOf(web).getLastLoadedUrl());

        layout.getChildAt(2).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void exitDialogAsksOnceWhenArmedAndLetsTheSecondBackExit() throws Exception {
        assertTrue(new OnBackDialog(activity).onBackPressed());

        config.putString("ad_back_banner_medium", placement("facebook", "back", null));
        OnBackDialog dialog = new OnBackDialog(activity);
        dialog.build();
        assertFalse(dialog.onBackPressed());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(hasText(shown.getWindow().getDecorView(), "Do you want to exit?"));
        assertTrue(dialog.onBackPressed());
    }

    @Test
    public void rewardedAdRecordsTheRewardTimeUnderItsKey() {
        AppLovinSdk.setFill(true);
        new RewardAds(activity, "reward-unit");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RewardAds.hasAd(activity, 60));

        RewardAds.show("unlock_filter");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, config.getLong("unlock_filter", 0));
        assertFalse(RewardAds.hasAd(activity, 60));
    }
}
