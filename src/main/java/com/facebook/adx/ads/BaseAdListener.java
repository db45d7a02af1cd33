package com.facebook.adx.ads;

/**
 * What an ad container reports to the screen that uses it.
 */
public interface BaseAdListener extends AdListener {
}
