package com.facebook.adx.ads;

public enum AdsType {
    BANNER, FULL, NATIVE
}
