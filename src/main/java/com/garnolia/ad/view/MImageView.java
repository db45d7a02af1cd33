/*
 * Adds nothing to MediaView except the two-argument constructor that XML inflation uses.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.ads.MediaView;

/**
 * The cover or icon slot of the mixed native ad layout, filled by the ad network.
 */
public class MImageView extends MediaView {

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
