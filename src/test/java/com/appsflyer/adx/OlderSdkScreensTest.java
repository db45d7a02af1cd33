package com.appsflyer.adx;

import static com.facebook.adx.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appsflyer.adx.ads.suggest.AppDetailRandomActivity;
import com.appsflyer.adx.ads.suggest.DetailSuggestAppActivity;
import com.appsflyer.adx.custom.ads.RequestPermissionActivity;
import com.appsflyer.adx.custom.ads.SplashAdsActivity;
import com.facebook.adx.AdTestSupport;
import com.facebook.adx.commons.AppConfig;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OlderSdkScreensTest {

    @Before
    public void setUp() {
        AdTestSupport.reset();
    }

    @Test
    public void keywordOpensTheSuggestedAppFromTheServerAndCachesIt() throws Exception {
        String ad = "{\"status\":1,\"title\":\"Photo Lab\",\"package_name\":\"x.lab\",\"icon\":\"\","
                + "\"link\":\"market://details?id=x.lab\",\"dev_name\":\"Lab Inc\"}";
        try (AdTestSupport.Server server = new AdTestSupport.Server(ad).asSdkServer()) {
            Intent start = new Intent().putExtra("keyword", "beauty");
            AppDetailRandomActivity trampoline = Robolectric.buildActivity(AppDetailRandomActivity.class, start).setup().get();
            final ShadowActivity shadow = shadowOf(trampoline);
            waitFor(() -> shadow.peekNextStartedActivity() != null);
            assertTrue(server.requests.toString().contains("keyword=beauty"));
            assertTrue(trampoline.isFinishing());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(trampoline)
                    .getString("AppSuggest_beauty", "").contains("x.lab"));

            Intent detail = shadow.getNextStartedActivity();
            DetailSuggestAppActivity screen = Robolectric.buildActivity(DetailSuggestAppActivity.class, detail).setup().get();
            View root = screen.findViewById(android.R.id.content);
            assertTrue(hasText(root, "Photo Lab"));
            assertTrue(hasText(root, "Lab Inc"));
            find(root, "Install").performClick();
            assertEquals("market://details?id=x.lab", shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void cachedSuggestionOpensAtOnce() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AppSuggest_beauty", "{\"title\":\"Photo Lab\",\"packageName\":\"x.lab\",\"icon\":\"\","
                        + "\"link\":\"market://details?id=x.lab\",\"devName\":\"Lab Inc\",\"appShortName\":\"Lab\"}").apply();
        Intent start = new Intent().putExtra("keyword", "beauty");
        AppDetailRandomActivity trampoline = Robolectric.buildActivity(AppDetailRandomActivity.class, start).setup().get();
        Intent detail = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(DetailSuggestAppActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void splashWithoutAnAdCountsTheLaunchAndAsksForThePermissions() {
        SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppConfig.getInstance(splash).getInteger("number_launch_splash"));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.INTERNET));
    }

    @Test
    public void permissionScreenShowsOnceAndAsksForAll() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RequestPermissionActivity.launch(caller);
        RequestPermissionActivity.launch(caller);
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(caller).getNextStartedActivity());

        RequestPermissionActivity screen = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        find(screen.findViewById(android.R.id.content), "All").performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.INTERNET, "com.android.vending.BILLING")));
    }

    private static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
