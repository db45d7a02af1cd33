/*
 * Starts an animation resource on a view after setting its new visibility; any running animation
 * is cleared first so the new one replaces it.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimUtils {

    public static void animateView(View target, Context context, int animRes,
                                   int visibility) {
        target.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, animRes);
        target.setVisibility(visibility);
        target.startAnimation(anim);
    }
}
