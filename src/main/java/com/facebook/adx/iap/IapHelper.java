/*
 * Checks the user's subscriptions through RxInApps at startup and updates the VIP state to match.
 * An active subscription tags the user as VIP and can turn on ad removal. A lapsed one is found
 * either from a locally saved order_id or from OneSignal tags set earlier. That path reports the
 * order with status -1 through LogPurchaseEvent, records how long the subscription lived, may
 * launch DialogActivity, and can turn ad removal off.
 */
package com.facebook.adx.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.adx.activity.DialogActivity;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.inapp.RxInApps;
import com.facebook.adx.inapp.util.HawkStorage;
import com.onesignal.OneSignal;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IapHelper {
	public static void initIap(final Context mContext) {
		// Without a billing service nothing is tagged and the remove-ads flag is left as it is.
		if (!RxInApps.isIabServiceAvailable(mContext)) {
			LogUtils.log("#No Billing Service or Account");
			return;
		}

		final AppConfig instance = AppConfig.getInstance(mContext);

		OneSignal.sendTag("billing", "2");
		// Both flags default to on: any value except exactly "false", including a missing one,
		// turns them on.
		boolean autoSetVip = !instance.getString("auto_set_vip", "").equals("false");
		boolean dialogUnsub = !instance.getString("dialog_unsub", "").equals("false");

		RxInApps.Builder builder = new RxInApps.Builder(mContext);
		builder.licenseKey(instance.getIapBase64());
		builder.storage(new HawkStorage(mContext));
		// Purchase results are cached in HawkStorage for 30 minutes.
		builder.cacheLifetime(30, TimeUnit.MINUTES);

		RxInApps.init(builder);
		final boolean finalAutoSetVip = autoSetVip;
		final boolean finalDialogUnsub = dialogUnsub;
		if (RxInApps.get() == null) throw new AssertionError();
		RxInApps.get().loadPurchasedSubscriptions()
				.subscribe(purchases -> {
					// Any active subscription counts as VIP.
					if (purchases.size() > 0) {
						OneSignal.sendTag("user_type", "VIP");
						if (finalAutoSetVip) {
							instance.setRemoveAds(true);
						}
					} else {
						// No active subscription but a saved order_id means the user subscribed
						// before, so the order is reported with status -1.
						if (!instance.getString("order_id", "").isEmpty()) {
							OneSignal.sendTag("user_type", "old_vip");
							LogPurchaseEvent log = new LogPurchaseEvent(mContext);
							log.updateStatus(instance.getString("order_id", ""), -1);

							Long timeStart = instance.getLong("purchase_time", 0L);
							if (timeStart > 0) {
								// This value is in milliseconds. The tag-based path below sends
								// minutes instead, so 7,200,000 ms there becomes 120.
								OneSignal.sendTag("live_sub", String.valueOf(System.currentTimeMillis() - timeStart));
							}

							if (finalDialogUnsub) {
								DialogActivity.launch(mContext);
							}

						} else {
							if (finalDialogUnsub) {
								try {
									// Used only when no order_id is stored locally, so an earlier
									// VIP tag on OneSignal is the only sign of a past
									// subscription.
									OneSignal.getTags(new OneSignal.GetTagsHandler() {
										@Override
										public void tagsAvailable(JSONObject tags) {
											try {
												if (tags.has("user_type") && tags.getString("user_type").equals("VIP")) {
													OneSignal.sendTag("user_type", "old_vip");

													if (tags.has("order_id") && !tags.getString("order_id").isEmpty()) {
														LogPurchaseEvent log = new LogPurchaseEvent(mContext);
														log.updateStatus(tags.getString("order_id"), -1);
													}

													// getLong throws JSONException if the purchase_time
													// tag is missing. That is caught below, so neither
													// live_sub nor the dialog is sent in that case.
													Long timeStart = tags.getLong("purchase_time");

													if (timeStart > 0) {
														OneSignal.sendTag("live_sub", String.valueOf((System.currentTimeMillis() - timeStart) / 1000 / 60));
													}

													// Posted to the main looper so the activity always
													// starts from the main thread, whatever thread the
													// tags callback runs on.
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														@Override
														public void run() {

															if (finalDialogUnsub) {
																DialogActivity.launch(mContext);
															}

														}
													});
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
						// Whenever no subscription is active, ad removal is cleared if
						// auto_set_vip is on, whichever branch ran above.
						if (finalAutoSetVip) {
							AppConfig.getInstance(mContext).setRemoveAds(false);
						}

					}
				}, Throwable::printStackTrace);


	}
}
