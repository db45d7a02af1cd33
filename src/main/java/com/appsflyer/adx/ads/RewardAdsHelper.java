/*
 * Process-wide holder of one Google Mobile Ads rewarded video that loads, retries and shows it,
 * relaying its callbacks to a single replaceable listener. The ad unit id is parsed from a JSON
 * array in AppConfig's interstitial config and passed through AppConfig's "ad_reward" lookup. A
 * failed load bumps a counter and retries at once, and a successful load resets the counter.
 * Closing an ad starts loading the next one. Nothing loads until loadRewardVideo is first called.
 */
package com.appsflyer.adx.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardAdsHelper implements RewardedVideoAdListener {
	private static RewardAdsHelper rewardAdsHelper;
	private final String TAG = getClass().getSimpleName();
	private final int MAX_LOAD_FAIL = 3;
	private String DEBUG_DEVICE = null;
	private Context context;
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Consecutive failed loads: reset to 0 on success and compared against MAX_LOAD_FAIL before
	 * each load.
	 */
	private int numberLoadFail = 0;
	private OnRewardLoadListener onRewardLoadListener;

	private RewardAdsHelper(Context context) {
		// The stored context is the application context.
		this.context = context.getApplicationContext();
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		rewardedVideoAd.setRewardedVideoAdListener(this);
	}

	public static RewardAdsHelper getInstance(Context context) {
		// Lazily creates the single instance under the class lock; later calls ignore their
		// context argument.
		synchronized (RewardAdsHelper.class) {
			if (rewardAdsHelper == null) {
				rewardAdsHelper = new RewardAdsHelper(context);
			}
			return rewardAdsHelper;
		}
	}

	/**
	 * Keeps the id of the last entry whose network is "admob". For example,
	 * [{"network":"admob","id":"a"},{"network":"admob","id":"b"}] gives "b". A malformed array, or
	 * an entry missing network or id, ends the scan with whatever was found so far. The result
	 * becomes the default for the "ad_reward" lookup.
	 */
	private String getKeyRewardAd(String jsonString) {
		String keyReward = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String network = jsonObject.getString("network");
				String id = jsonObject.getString("id");
				if (network.equals("admob")) {
					LogUtils.log("Reward Video: " + id);
					keyReward = id;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AppConfig.getInstance(context).getString("ad_reward", keyReward);
	}

	public void addTestDevice(String testDevice) {
		DEBUG_DEVICE = testDevice;
	}

	public boolean isLoaded() {
		return rewardedVideoAd.isLoaded();
	}

	public void loadRewardVideo() {
		String rewardKey = getKeyRewardAd(AppConfig.getInstance(context).getConfigInterstitial());
		// The counter starts at 0, so three load attempts are made in a row. Only a successful
		// load resets the counter, so after the third failure no further load is tried.
		if (rewardKey != null && numberLoadFail < MAX_LOAD_FAIL) {
			rewardedVideoAd.loadAd(rewardKey,
					new AdRequest.Builder().addTestDevice(DEBUG_DEVICE)
							.build());
		} else {
			LogUtils.log("null key or fail max "+ (rewardKey == null) + " "+ numberLoadFail);
		}
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewarded(rewardItem);
		} else {
			Log.wtf(TAG, "onRewarded: null listener");
		}
		Log.wtf(TAG, "onRewarded: " + rewardItem.getAmount());
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Reloads at once so that a later show finds an ad ready.
		loadRewardVideo();
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewardAdClosed();
		}
		Log.wtf(TAG, "onRewardedVideoAdClosed: ");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		Log.wtf(TAG, "onRewardedVideoAdFailedToLoad: " + i);
		// The increment comes before the retry, so the third failure makes loadRewardVideo refuse.
		// The listener receives the updated count, for example 1 after the first failure.
		numberLoadFail++;
		loadRewardVideo();
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewardFailed(i, numberLoadFail);
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewardLeftApp();
		}
		Log.wtf(TAG, "onRewardedVideoAdLeftApplication: ");
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		numberLoadFail = 0;
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewardLoaded();
		}
		Log.wtf(TAG, "onRewardedVideoAdLoaded: ");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		if (onRewardLoadListener != null) {
			onRewardLoadListener.onRewardAdOpened();
		}
		Log.wtf(TAG, "onRewardedVideoAdOpened: ");
	}

	@Override
	public void onRewardedVideoCompleted() {
		Log.wtf(TAG, "onRewardedVideoCompleted: ");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.wtf(TAG, "onRewardedVideoStarted: ");
	}

	/**
	 * Single listener slot: each call replaces the previous listener, and null silences callbacks.
	 */
	public void setOnRewardLoadListener(
			OnRewardLoadListener onRewardLoadListener) {
		this.onRewardLoadListener = onRewardLoadListener;
	}

	public void showRewardVideo() {
		// AdsUtils.rewardVideo checks isLoaded before calling this.
		rewardedVideoAd.show();
	}

	/**
	 * onRewardFailed receives the SDK error code and the current consecutive-failure count.
	 */
	public interface OnRewardLoadListener {
		void onRewarded(RewardItem rewardItem);

		void onRewardAdOpened();

		void onRewardAdClosed();

		void onRewardLeftApp();

		void onRewardLoaded();

		void onRewardFailed(int i, int numberLoadFail);
	}

}
