/*
 * Requests one ad from the server and reports the result through a listener. A Builder collects
 * the context, placement id, ad type and listener. loadMonsterAd adds request fields to the
 * device-info parameters, and loadMonsterAdWithParams encrypts them and sends them through
 * MonsterApi. The request runs on an IO thread, and the reply is parsed on the main thread into a
 * MonsterAd or a failure message. Analytics events are logged for no-fill, parse errors and
 * request errors.
 */
package com.facebook.adx.commons.ad;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.EncryptionUtils;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.firebase.BaseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MonsterAdLoader  {

    @SuppressWarnings({"WeakerAccess", "unused"})
    private final String TAG = MonsterAdLoader.class.getSimpleName();


    private Context mContext;
    /**
     * The constructor always overwrites this with the builder's value, which is null when
     * setPlacementId was never called.
     */
    private String placementId = "";
    /**
     * This default survives only when the builder's ad type is null.
     */
    private String adType = "small";
    private OnLoadMonsterAdListener mMonsterAdListener;

    private MonsterAdLoader(Builder builder) {
        mContext = builder.context;
        placementId = builder.placementId;
        mMonsterAdListener = builder.onLoadMonsterAdListener;
        if (builder.adType != null) adType = builder.adType;
    }

    @SuppressWarnings("WeakerAccess")
    public void loadMonsterAd() {

        Map<String, String> mapData = DeviceUtils.getInstance(mContext).creatDeviceInfoParams();
        mapData.put("action", "adview");
        mapData.put("sdk_version", "6");
        mapData.put("adtype", adType);

        // A loader built without setPlacementId has a null id here, so the request carries no
        // placement_id key at all.
        if (placementId != null)
            mapData.put("placement_id", placementId);

        loadMonsterAdWithParams(mapData);

    }

    /**
     * Callers can pass their own map directly, skipping the fields loadMonsterAd adds. The whole
     * map is encrypted into one post string. Work runs on Schedulers.io(), and both callbacks run
     * on the Android main thread, so listeners may touch views.
     */
    public void loadMonsterAdWithParams(Map<String, String> mapData) {

        String postDataString = EncryptionUtils.getPostDataStringEncrypt(mapData);

        MonsterApi.getAdData(postDataString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        try {
                            // An empty or null body counts as no fill. The no-fill log and event
                            // are recorded only when a listener is attached, and processing stops
                            // here either way.
                            if (TextUtils.isEmpty(s)) {
                                if (mMonsterAdListener != null) {
                                    mMonsterAdListener.onLoadMonsterAdFail("MON: RESPONSE DATA => NULL");
                                    LogUtils.log("NO FILL: " + placementId);
                                    BaseLog.getInstance(mContext).logEvent("MY_NOFILL", null);
                                }
                                return;
                            }
                            // Malformed JSON, or a non-numeric status, throws here. Any exception
                            // in this block, including one from the listener, ends in the catch
                            // below, which logs MY_NULL and reports the exception message.
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing status stays 0, so the reply is treated the same as an
                            // explicit disabled status.
                            int status = 0;
                            if (jsonObject.has("status")) status = jsonObject.getInt("status");

                            if (status == 1) {

                                // Each field is copied only when its key is present. Absent keys
                                // stay null, and the MonsterAd getters supply defaults where they
                                // have one.
                                MonsterAd ad = new MonsterAd();

                                if (jsonObject.has("title")) ad.setTitle(jsonObject.getString("title"));
                                if (jsonObject.has("package_name")) ad.setPackageName(jsonObject.getString("package_name"));
                                if (jsonObject.has("description")) ad.setDescription(jsonObject.getString("description"));
                                if (jsonObject.has("banner")) ad.setBanner(jsonObject.getString("banner"));
                                if (jsonObject.has("icon")) ad.setIcon(jsonObject.getString("icon"));
                                if (jsonObject.has("link")) ad.setLink(jsonObject.getString("link"));
                                if (jsonObject.has("coin")) ad.setCoin(jsonObject.getString("coin"));
                                if (jsonObject.has("rate")) ad.setRate(jsonObject.getString("rate"));
                                if (jsonObject.has("install")) ad.setInstall(jsonObject.getString("install"));
                                if (jsonObject.has("call_action")) ad.setCallAction(jsonObject.getString("call_action"));
                                if (jsonObject.has("rate_count")) ad.setRateCount(jsonObject.getString("rate_count"));
                                if (jsonObject.has("color")) ad.setColor(jsonObject.getString("color"));
                                if (jsonObject.has("dev_name")) ad.setDevName(jsonObject.getString("dev_name"));

                                mMonsterAdListener.onLoadMonsterAdSuccess(ad);
                            }else {
                                mMonsterAdListener.onLoadMonsterAdFail("MON: AD NOT ENABLE");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseLog.getInstance(mContext).logEvent("MY_NULL", null);
                            if (mMonsterAdListener != null) mMonsterAdListener.onLoadMonsterAdFail(e.getMessage());

                        }
                    }
                }, new Action1<Throwable>() {
                    // Reached when the request itself fails rather than its body. The event is
                    // logged as MY_NO_REQUEST, and the throwable's message is passed to the
                    // listener.
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("my_report_message", throwable.getMessage());
                        BaseLog.getInstance(mContext).logEvent("MY_NO_REQUEST", null);
                        if (mMonsterAdListener != null)
                            mMonsterAdListener.onLoadMonsterAdFail(throwable.getMessage());
                    }
                });
    }

    /**
     * The value is read only when loadMonsterAd builds its map, so a change affects the next load,
     * not one already in flight.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Both methods are invoked on the main thread, and a failure string is a fixed "MON:" message
     * or an exception message.
     */
    public interface OnLoadMonsterAdListener {
        void onLoadMonsterAdSuccess(MonsterAd ad);
        void onLoadMonsterAdFail(String err);
    }

    /**
     * Only the context is required. The other values are optional and are copied into the loader
     * once, when build is called.
     */
    public static class Builder {

        private Context context;
        private String placementId;
        private String adType;
        private OnLoadMonsterAdListener onLoadMonsterAdListener;

        public Builder(Context context) {
            this.context = context;
        }

        public MonsterAdLoader build() {
            return new MonsterAdLoader(this);
        }

        public Builder setAdType(String adType){
            this.adType = adType;
            return this;
        }

        public Builder setOnLoadMonsterAdListener(OnLoadMonsterAdListener onLoadMonsterAdListener) {
            this.onLoadMonsterAdListener = onLoadMonsterAdListener;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }
    }

}
