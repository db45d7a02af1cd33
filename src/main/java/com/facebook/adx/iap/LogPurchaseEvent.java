/*
 * Reports purchase events to two places: Firebase through BaseLog, and the server as encrypted
 * POSTs built from device-info parameters plus an action name. log sends a PURCHASED record with
 * full purchase details. logPurchased sends a Firebase event named after the product and a shorter
 * PURCHASED record. logError sends PURCHASE_ERROR to both. updateStatus posts an update_order
 * record through Server.postData.
 */
package com.facebook.adx.iap;

import android.content.Context;

import com.facebook.adx.api.SdkApi;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.Server;
import com.facebook.adx.firebase.BaseLog;
import com.facebook.adx.inapp.model.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LogPurchaseEvent {

	private Context context;
	private BaseLog baseLog;

	public LogPurchaseEvent(Context context) {
		// The application context is stored so the object does not hold on to an Activity. BaseLog
		// receives the context that was passed in.
		this.context = context.getApplicationContext();
		baseLog = BaseLog.getInstance(context);
	}

	private final String PURCHASED = "PURCHASED";
	private final String PURCHASE_ERROR = "PURCHASE_ERROR";

	private void logToFirebase(String event, Map<String, String> param) {
		baseLog.logEvent(event, param);
	}

	public void log(Purchase purchase) {
		Map<String, String> info = DeviceUtils.getInstance(context).creatDeviceInfoParams();
		info.put("action", PURCHASED);
		info.put("app_id", AppConfig.getInstance(context).getAppId());

		info.put("productId", purchase.getProductId());
		info.put("purchaseTime", String.valueOf(purchase.getPurchaseTime()));
		info.put("purchaseState", String.valueOf(purchase.getPurchaseState()));
		info.put("purchaseToken", purchase.getPurchaseToken());
		info.put("orderId", purchase.getOrderId());

		logToBase(info);

	}


	public void logError(int errorCode) {
		Map<String, String> param = new HashMap<>();
		param.put("errorCode", Integer.toString(errorCode));
		logToFirebase(PURCHASE_ERROR, param);


		Map<String, String> info = DeviceUtils.getInstance(context).creatDeviceInfoParams();
		info.put("action", PURCHASE_ERROR);
		info.put("errorCode", Integer.toString(errorCode));
		logToBase(info);
	}

	public void logPurchased(List<Purchase> purchases) {
		// Only the first purchase is reported. An empty list throws IndexOutOfBoundsException
		// before the null check.
		Purchase p = purchases.get(0);
		if (p == null) return;
		Map<String, String> param = new HashMap<>();
		param.put("orderId", p.getOrderId());
		param.put("purchaseTime", String.valueOf(p.getPurchaseTime()));
		// The Firebase event is named after the product id, not a fixed event name.
		logToFirebase(p.getProductId(), param);

		Map<String, String> info = DeviceUtils.getInstance(context).creatDeviceInfoParams();
		info.put("action", PURCHASED);
		info.put("productId", p.getProductId());
		info.put("orderId", p.getOrderId());
		logToBase(info);
	}

	/**
	 * The request runs on a new thread and both the response and any error are dropped, so a
	 * failed report does not surface.
	 */
	public void logToBase(Map<String, String> data) {
		String postData = EncryptionUtils.getPostDataStringEncrypt(data);
		LogUtils.log(postData);

		SdkApi.requestWithAction(postData)

				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {

					}
				});
	}


	/**
	 * IapHelper calls this with status -1 for a lapsed subscription. current_time is in epoch
	 * milliseconds.
	 */
	public void updateStatus(String orderId, int status) {

		Map<String, String> info = DeviceUtils.getInstance(context).creatDeviceInfoParams();
		info.put("action", "update_order");
		info.put("orderId", orderId);
		info.put("status", String.valueOf(status));
		info.put("current_time", String.valueOf(System.currentTimeMillis()));
		Server.postData(context,info);

	}
}
