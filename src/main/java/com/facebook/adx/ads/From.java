package com.facebook.adx.ads;

/**
 * Where an ad request comes from; only INAPP requests are posted to the tracking server.
 */
public enum From {
    INAPP, NONE
}
