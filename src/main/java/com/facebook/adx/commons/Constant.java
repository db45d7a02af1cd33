package com.facebook.adx.commons;

/**
 * The SDK's fixed values. The server domain and the Firebase ids are not shown anywhere in the code: these are
 * placeholders (a setting points the requests at a server on this machine, see SdkApi).
 */
public class Constant {
    public static final String API_DOMAIN = "sdk.example.com";
    public static final String DEFAULT_EMAIL = "support@example.com";
    public static final String DEFAULT_FIREBASE_APP_ID = "";
    public static final String DEFAULT_FIREBASE_SENDER_ID = "";
    public static final String DEFAULT_GROUP = "";
}
