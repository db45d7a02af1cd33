package com.facebook.adx.commons;

public interface OnConfigListener {
    void onCompleted();
}
