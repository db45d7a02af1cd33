package com.facebook.adx.commons;

import android.content.Context;

import com.facebook.adx.api.SdkApi;

import java.util.Map;

public class Server {

    /** Posts the values to the SDK server and forgets the answer. */
    public static void postData(Context context, Map<String, String> data) {
        SdkApi.request(SdkApi.API_URL, EncryptionUtils.getPostDataStringEncrypt(data));
    }
}
