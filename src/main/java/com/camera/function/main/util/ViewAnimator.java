package com.camera.function.main.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimator {

    public static void showWithAnimation(View view, Context context, int resId, int v) {
        view.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, resId);
        view.setVisibility(v);
        view.startAnimation(anim);
    }
}
