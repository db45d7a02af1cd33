/*
 * Builds a Toast with its own view. makeText first turns a resource id into text, then wraps the
 * text in a white, centred, padded TextView on a rounded, translucent background and sets that as
 * the toast's view. The toast comes back unshown, so the caller still has to call show().
 */
package com.base.common.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: a Toast whose text view is built here, so callers keep a ToastUtil and may
 * still change its view, duration, or cancel it.
 */
public class ToastUtil extends Toast {

    public ToastUtil(Context context) {
        super(context);
    }

    public static ToastUtil makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static ToastUtil makeText(Context context, CharSequence text, int duration) {
        // The application context is used when there is one, so the toast does not keep the
        // passed-in context; otherwise the given context is used as it is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ToastUtil toast = new ToastUtil(appContext);
        float density = appContext.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(appContext);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Padding and corner radius are given in dp and multiplied by the screen density. At
        // density 2, 16 dp becomes 32 px and 10 dp becomes 20 px.
        int padH = Math.round(16 * density);
        int padV = Math.round(10 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(20 * density);
        textView.setBackground(background);
        toast.setView(textView);
        // The duration is passed through unchanged, as Toast.LENGTH_SHORT or LENGTH_LONG.
        toast.setDuration(duration);
        return toast;
    }
}
