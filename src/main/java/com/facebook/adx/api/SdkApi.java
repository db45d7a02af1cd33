package com.facebook.adx.api;

import android.net.Uri;

import com.facebook.adx.commons.Constant;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Posts form data to the SDK server and gives back the answer's body. The setting "sdk.server" (a system
 * property, e.g. http://127.0.0.1:8080) sends every request to that server instead, keeping the path.
 */
public class SdkApi {
    public static final String API_URL = "https://api." + Constant.API_DOMAIN + "/v1";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static Observable<String> requestWithAction(String postData) {
        return post(API_URL, postData);
    }

    /** Posts and forgets the answer. */
    public static void request(String url, String postData) {
        post(url, postData).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    static String target(String url) {
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) return url;
        return server + Uri.parse(url).getEncodedPath();
    }

    private static Observable<String> post(final String url, final String postData) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postData);
                try (Response response = client.newCall(new Request.Builder().url(target(url)).post(body).build()).execute()) {
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                    return response.body().string();
                }
            }
        });
    }
}
