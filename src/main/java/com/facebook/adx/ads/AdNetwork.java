/*
 * Lists the ad sources under the lowercase names used in config strings, and picks a wrapper class
 * for each ad format. getAdNetwork maps a name back to a constant by matching each constant's
 * toString, so those overridden strings are the external names. Each of the three factory methods
 * falls back to a default wrapper when the network has no dedicated branch. As a result, they
 * return a wrapper for every value, including null.
 */
package com.facebook.adx.ads;

import android.content.Context;

import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.ads.wrapper.AdmobBannerWrapper;
import com.facebook.adx.ads.wrapper.AdmobInterstitialWrapper;
import com.facebook.adx.ads.wrapper.AdmobNativeWrapper;
import com.facebook.adx.ads.wrapper.ApplovinBannerWrapper;
import com.facebook.adx.ads.wrapper.ApplovinInterstitialWrapper;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;
import com.facebook.adx.ads.wrapper.FacebookBannerWrapper;
import com.facebook.adx.ads.wrapper.FacebookInterstitialWrapper;
import com.facebook.adx.ads.wrapper.FacebookNativeWrapper;
import com.facebook.adx.ads.wrapper.MonNativeWrapper;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.ads.wrapper.WebNativeWrapper;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialWrapper;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialWrapper;
import com.facebook.adx.ads.wrapper.web.WebInterstitialWrapper;
import com.facebook.adx.commons.ToolUtils;

public enum AdNetwork {

    /**
     * Each toString is the name matched by getAdNetwork, so changing one breaks lookup of configs
     * that use the old name; note that MY is matched by "default".
     */
    FB {
        @Override
        public String toString() {
            return "facebook";
        }
    }, ADX {
        @Override
        public String toString() {
            return "admob";
        }
    }, WEB {
        @Override
        public String toString() {
            return "web";
        }
    }, UNITY {
        @Override
        public String toString() {
            return "unity";
        }
    }, APPLOVIN {
        @Override
        public String toString() {
            return "applovin";
        }
    }, POLLFISH {
        @Override
        public String toString() {
            return "pollfish";
        }
    }, VUNGLE {
        @Override
        public String toString() {
            return "vungle";
        }
    }, AMAZON {
        @Override
        public String toString() {
            return "amazon";
        }
    }, BANNER {
        @Override
        public String toString() {
            return "banner";
        }
    }, NATIVE {
        @Override
        public String toString() {
            return "native";
        }
    }, MY {
        @Override
        public String toString() {
            return "default";
        }
    };

    /**
     * FB and ADX always get their own banner wrappers, and APPLOVIN gets one only when its SDK
     * class is present. Every other network, and APPLOVIN without that class, gets a
     * MonNativeWrapper built with a null view.
     */
    public static BannerAdWrapper createBannerWrapper(Context context, AdNetwork adNetwork, String zoneId, AdListener mainAdListener, AdConfig config, String localKey) {
        if (adNetwork == FB) {
            return new FacebookBannerWrapper(context, mainAdListener, zoneId, config);
        } else if (adNetwork == ADX) {
            return new AdmobBannerWrapper(context, zoneId, mainAdListener, config);
        } else if (adNetwork == APPLOVIN && ToolUtils.classExists("com.applovin.mediation.ads.MaxAdView")) {
            return new ApplovinBannerWrapper(context, zoneId, mainAdListener, config, localKey);
        }
        return new MonNativeWrapper(context, zoneId, mainAdListener, config, null);
    }

    /**
     * Every branch passes From.INAPP except the AppLovin one, which takes localKey instead.
     * WebInterstitialWrapper receives zoneId twice. Networks with no branch, such as NATIVE or
     * UNITY, get a NativeInterstitialWrapper.
     */
    public static AdWrapper createInterstitialWrapper(Context context, AdNetwork adNetwork, String zoneId, AdListener mainAdListener, String localKey) {
        if (adNetwork == FB) {
            return new FacebookInterstitialWrapper(context, mainAdListener, zoneId, From.INAPP);
        } else if (adNetwork == ADX) {
            return new AdmobInterstitialWrapper(context, mainAdListener, zoneId, From.INAPP);
        } else if (adNetwork == APPLOVIN && ToolUtils.classExists("com.applovin.mediation.ads.MaxInterstitialAd")) {
            return new ApplovinInterstitialWrapper(context, mainAdListener, zoneId, localKey);
        } else if (adNetwork == WEB) {
            return new WebInterstitialWrapper(context, mainAdListener, zoneId, From.INAPP, zoneId);
        } else if (adNetwork == BANNER) {
            return new BannerInterstitialWrapper(context, mainAdListener, From.INAPP, zoneId);
        }
        return new NativeInterstitialWrapper(context, mainAdListener, From.INAPP, zoneId);

    }

    /**
     * Native ads have no AppLovin branch, so APPLOVIN and every network other than FB, WEB and ADX
     * get a MonNativeWrapper built with the given adView.
     */
    public static NativeWrapper createNativeWrapper(Context context, AdNetwork adNetwork, String zoneId, AdListener mainAdListener, AdConfig config, BaseAdView adView) {
        if (adNetwork == FB) {
            return new FacebookNativeWrapper(context, zoneId, mainAdListener, config, adView);
        } else if (adNetwork == WEB) {
            return new WebNativeWrapper(context, zoneId, mainAdListener, config, adView);
        } else if (adNetwork == ADX) {
            return new AdmobNativeWrapper(context, zoneId, mainAdListener, config, adView);
        } else { //MOB AD BASIC
            return new MonNativeWrapper(context, zoneId, mainAdListener, config, adView);
        }
    }

    /**
     * Removes the two fixed prefixes wherever they occur, then matches exactly and
     * case-sensitively. For example, "admob" gives ADX, while "AdMob" or an unknown name gives
     * null. A null argument throws NullPointerException at replace.
     */
    public static AdNetwork getAdNetwork(String networkName) {
        networkName = networkName.replace("com.appsflyer.adf.", "");
        networkName = networkName.replace("com.appsflyer.adx.", "");
        for (AdNetwork value : values()) {
            if (networkName.equals(value.toString())) {
                return value;
            }
        }
        return null;
    }

}
