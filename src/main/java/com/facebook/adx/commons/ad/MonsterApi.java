package com.facebook.adx.commons.ad;

import com.facebook.adx.api.SdkApi;

import rx.Observable;

/**
 * Asks the SDK server for one in-house ad (the post data carries action=adview).
 */
class MonsterApi {

    static Observable<String> getAdData(String postData) {
        return SdkApi.requestWithAction(postData);
    }
}
