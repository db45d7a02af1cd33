/*
 * Reports ad lifecycle steps for one ad unit to a tracking server. Each public log method passes a
 * step name to logToServer, which tags it with the ad network and ad type, adds device info,
 * encrypts the parameters and posts them. Requests go out only when the source is INAPP.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.adx.api.SdkApi;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.firebase.BaseLog;

import java.util.HashMap;
import java.util.Map;

public class LogAdsEvent {

    private final String TAG = LogAdsEvent.class.getSimpleName();

    private Context context;
    private AdNetwork adNetwork;
    private AdsType adsType;
    private From from = From.INAPP;
    private String adUnitId;

    /**
     * Fields are fixed at construction and there are no setters, so one instance serves one ad
     * unit.
     */
    public  LogAdsEvent(Context context, AdNetwork adNetwork, AdsType adsType, From from, String adUnitId){
        init(context, adNetwork, adsType, from, adUnitId);
    }

    private void init(Context context, AdNetwork adNetwork, AdsType adsType,From from, String adUnitId){
        this.context = context;
        this.adNetwork = adNetwork;
        this.adsType = adsType;
        this.from = from;
        this.adUnitId = adUnitId;
    }

    private void logToFirebase(String eventName){

        if(from != From.NONE){
            eventName += "_"+from.name();
        }

        Map<String, String> params = new HashMap<String, String>();

        if(adUnitId != null){
            params.put("adUnitId", adUnitId);
        }

        BaseLog.getInstance(context).logEvent(eventName, params);
    }

    private void logToServer(String type){

        // Example: logError(3) yields "error_3_" followed by the network and ad type enum names.
        type = type+"_"+adNetwork.name()+"_"+adsType.name();

        // For any other source value the call sends nothing.
        if(from == From.INAPP) {
            Map<String, String> param = DeviceUtils.getInstance(context).creatDeviceInfoParams();
            param.put("action", "log_ad");
            param.put("type", type);
            param.put("type_ad", adsType.name());

            if(adUnitId != null){
                param.put("adUnitId", adUnitId);
            }

            // The parameter map is encrypted into a single post body; the tracking host is
            // produced at run time by ToolUtils.decode.
            String postData = EncryptionUtils.getPostDataStringEncrypt(param);

            Log.wtf("LOGADS", "LOGADS");

            SdkApi.request("https://track."+ ToolUtils.decode("46a35ed5b1aad948fe33136bb1ab35d4")+"/log/ad", postData);
        }
    }

    public void logLoad(){
        logToServer("request");
    }
    public void logRequestSuccess(){
        logToServer("adLoaded");
    }

    public void logError(){
        logToServer("error");
    }

    /**
     * The numeric code is embedded in the type string, so each code becomes its own event type.
     */
    public void logError(int code){
        logToServer("error_"+code);
    }

    public void logOpen(){
        logToServer("open");
    }

    public void logImpression(){
        logToServer("impression");
    }

    public void logClose(){
        logToServer("close");
    }

    public void logClick(){
        logToServer("click");
    }

}
