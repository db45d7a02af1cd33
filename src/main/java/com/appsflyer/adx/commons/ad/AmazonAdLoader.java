/*
 * Fetches product ad data for one of a set of comma-separated ids and hands a single randomly
 * picked product to a listener. A Builder gathers the context, listener and placement id before
 * the loader exists. loadAd chooses the id, runs the AmazonApi request on RxJava's io scheduler
 * and parses the returned JSON string on the Android main thread. An empty response, a zero or
 * missing record count and any exception while parsing all end in onLoadMonsterAdFail; a parsed
 * product ends in onLoadMonsterAdSuccess.
 */
package com.appsflyer.adx.commons.ad;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.adx.commons.LogUtils;

import java.util.Random;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AmazonAdLoader {
    private Context mContext;
    /**
     * Must be set through the Builder before loadAd runs, since the result callbacks call it with
     * no null check.
     */
    private OnLoadAmazonAdListener mAmazonAdListener;
    private String placementId;

    private AmazonAdLoader(Builder builder) {
        this.mContext   = builder.context;
        this.placementId    = builder.placementId;
        this.mAmazonAdListener = builder.onLoadAmazonAdListener;
    }

    public static class Builder{
        private Context context;
        private OnLoadAmazonAdListener onLoadAmazonAdListener;
        private String placementId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Nothing is validated here; a missing listener only shows up when a load result arrives.
         */
        public AmazonAdLoader build(){
            return new AmazonAdLoader(this);
        }

        public Builder setOnLoadAmazonAdListener(OnLoadAmazonAdListener onLoadAmazonAdListener) {
            this.onLoadAmazonAdListener = onLoadAmazonAdListener;
            return this;
        }

        public Builder setPlacementId(String placementId){
            this.placementId = placementId;
            return this;
        }
    }

    public void loadAd(String strPocketIds) {
        // if several comma separated ids are given, choose one at random.
        String pocketId = strPocketIds;
        // No trimming is done: "a,b,c" gives nextInt(3), a uniform index from 0 to 2, while "a, b"
        // can yield " b" with a leading space. A trailing comma as in "a," drops the empty piece
        // and leaves length 1.
        if (strPocketIds.contains(",")) {
            String[] pocketIds = strPocketIds.split(",");
            int index = new Random().nextInt(pocketIds.length);
            pocketId = pocketIds[index];
        }

        // ask for ad
        AmazonApi.getAdData(pocketId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    try {
                        // Null and empty results are both treated as no data.
                        if (TextUtils.isEmpty(result)) {
                            LogUtils.log("#AMZ DATA NULL");
                            mAmazonAdListener.onLoadMonsterAdFail();
                        } else {
                            JSONObject response = new JSONObject(result);
                            LogUtils.log(result);

                            // A positive NumRecords is taken to mean the results array is
                            // non-empty; if it is empty, nextInt(0) throws and the catch below
                            // reports a failure.
                            if(response.has("NumRecords") && response.getInt("NumRecords") > 0){
                                AmazonAd amazonAd = new AmazonAd();
                                // get a random product from the result
                                JSONObject jsonProduct = response.getJSONArray("results").getJSONObject(new Random().nextInt(response.getJSONArray("results").length()));

                                // Each field is copied only when its key is present, so absent
                                // keys leave null in the ad. Keys are case-sensitive, and
                                // "category" is lowercase unlike the others.
                                if(jsonProduct.has("Title"))            amazonAd.setTitle(jsonProduct.getString("Title"));
                                if(jsonProduct.has("Price"))            amazonAd.setPrice(jsonProduct.getString("Price"));
                                if(jsonProduct.has("Subtitle"))         amazonAd.setSubTitle(jsonProduct.getString("Subtitle"));
                                if(jsonProduct.has("ImageUrl"))         amazonAd.setImageUrl(jsonProduct.getString("ImageUrl"));
                                if(jsonProduct.has("LargeImageUrl"))    amazonAd.setLargeImageUrl(jsonProduct.getString("LargeImageUrl"));
                                if(jsonProduct.has("ThumbImageUrl"))    amazonAd.setThumbImageUrl(jsonProduct.getString("ThumbImageUrl"));
                                if(jsonProduct.has("Rating"))           amazonAd.setRating(jsonProduct.getString("Rating"));
                                if(jsonProduct.has("TotalReviews"))     amazonAd.setTotalReviews(jsonProduct.getString("TotalReviews"));
                                if(jsonProduct.has("category"))         amazonAd.setCategory(jsonProduct.getString("category"));
                                // DetailPageURL becomes the url that goShop later opens.
                                if(jsonProduct.has("DetailPageURL"))    amazonAd.setUrl(jsonProduct.getString("DetailPageURL"));

                                mAmazonAdListener.onLoadMonsterAdSuccess(amazonAd);
                            } else {
                                mAmazonAdListener.onLoadMonsterAdFail();
                            }
                        }
                    } catch (Exception e) {
                        // The success callback also sits inside this try, so a listener that
                        // throws from onLoadMonsterAdSuccess then receives onLoadMonsterAdFail as
                        // well.
                        e.printStackTrace();
                        mAmazonAdListener.onLoadMonsterAdFail();
                    }
                }
            });
    }

    /**
     * Both callbacks run on the Android main thread because of the observeOn call in loadAd.
     */
    public interface OnLoadAmazonAdListener {
        void onLoadMonsterAdSuccess(AmazonAd ad);
        void onLoadMonsterAdFail();
    }
}
