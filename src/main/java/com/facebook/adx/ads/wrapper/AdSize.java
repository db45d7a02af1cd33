package com.facebook.adx.ads.wrapper;

/**
 * Template size of a placement; the lower-case name is what the SDK server takes as "adtype".
 */
public enum AdSize {
    SMALL, MEDIUM, LARGER, BANNER, SIMPLE, ICON, FULL;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
