/*
 * Returns the raw response string of SdkApi's store action; the caller parses it.
 */
package com.facebook.adx.store;

import com.facebook.adx.api.SdkApi;

import rx.Observable;

/**
 * Asks the SDK server for the store's app list ({"data":[{title, icon, link, package_name, size, coin}]}).
 */
class StoreApi {

    static Observable<String> loadApps() {
        return SdkApi.requestWithAction("action=store");
    }
}
