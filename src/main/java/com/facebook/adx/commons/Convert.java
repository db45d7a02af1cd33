package com.facebook.adx.commons;

import android.content.Context;
import android.view.View;

public class Convert {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int createIdView() {
        return View.generateViewId();
    }
}
