/*
 * Reports purchase results to two places: an event log through MonsterLog, and a server request
 * through SdkApi with parameters encrypted by EncryptionUtils. Each public method builds one small
 * map for the event log. It builds a second map that starts from DeviceUtils' device info and adds
 * the action name plus the event's fields. The server call runs on a new thread and delivers on
 * the main thread. Both the reply and any error coming through the stream are ignored.
 */
package com.appsflyer.adx.iap;

import android.content.Context;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.api.SdkApi;
import com.appsflyer.adx.commons.DeviceUtils;
import com.appsflyer.adx.commons.EncryptionUtils;
import com.appsflyer.adx.firebase.MonsterLog;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LogPurchaseEvent {
    /**
     * Event names for the event log, also sent as the "action" value to the server.
     */
    private final String PURCHASED = "PURCHASED", PURCHASE_ERROR = "PURCHASE_ERROR";
    private Context context;
    private MonsterLog monsterLog;

    public LogPurchaseEvent(Context context) {
        this.context = context.getApplicationContext();
        this.monsterLog = MonsterLog.getInstance(context);
    }

    private void logToFirebase(String eventName, Map<String, String> params) {
        monsterLog.logEvent(eventName, params);
    }

    private void logToMonster(Map<String, String> params) {
    	SdkApi.requestWithAction(EncryptionUtils.getPostDataStringEncrypt(params)).subscribeOn(Schedulers.newThread())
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

    public void logError(int errorCode) {
        // firebase
        Map<String, String> firebaseParams = new HashMap<>();
        // For example, error code 7 is sent as the string "7" in both maps.
        firebaseParams.put("errorCode", Integer.toString(errorCode));
        logToFirebase(PURCHASE_ERROR, firebaseParams);

        // monster
        Map<String, String> monsterParams = DeviceUtils.getInstance(context).creatDeviceInfoParams();
        monsterParams.put("action", PURCHASE_ERROR);
        monsterParams.put("errorCode", Integer.toString(errorCode));
        logToMonster(monsterParams);
    }

    public void logPurchased(TransactionDetails transactionDetails) {
        // firebase
        Map<String, String> firebaseParams = new HashMap<>();
        // With null details, only the event name, and for the server the device info, are sent.
        // Each field is read through purchaseInfo.purchaseData.
        if (transactionDetails != null) {
            firebaseParams.put("productId", transactionDetails.purchaseInfo.purchaseData.productId);
        }
        logToFirebase(PURCHASED, firebaseParams);

        // monster
        Map<String, String> monsterParams = DeviceUtils.getInstance(context).creatDeviceInfoParams();
        monsterParams.put("action", PURCHASED);
        if (transactionDetails != null) {
            monsterParams.put("productId", transactionDetails.purchaseInfo.purchaseData.productId);
        }
        if (transactionDetails != null) {
            monsterParams.put("orderId", transactionDetails.purchaseInfo.purchaseData.orderId);
        }
        logToMonster(monsterParams);
    }
}
