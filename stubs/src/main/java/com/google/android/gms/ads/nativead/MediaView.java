/* Stand-in for Google Mobile Ads (not served by any registry): no ad server here, so a load ends in a no-fill
 * failure on the main looper unless a test calls MobileAds.setFill(true); a filled ad reports shown, then closed. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real view draws that media.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
