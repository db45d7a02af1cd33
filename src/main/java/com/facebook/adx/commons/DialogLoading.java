/*
 * Builds a full-screen, non-cancelable dialog that shows a spinner above a centered "Loading
 * ads..." label. Before each show, the caller's DialogListener receives the label and the dialog
 * so it can adjust them, so setListener must be called before show. Closing the dialog is left to
 * the caller.
 */
package com.facebook.adx.commons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogLoading {
    private Dialog dialog;
    /**
     * Opaque black in ARGB.
     */
    private int background = 0xff000000;
    private TextView textView;
    private DialogListener listener;

    public DialogLoading(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The background is applied here from the field's initial value; setBackground, called
        // later, only changes the field.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(Convert.createIdView());
        RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParam.addRule(RelativeLayout.END_OF);
        progressParam.bottomMargin = Convert.dpToPx(context, 2);
        progressBar.setLayoutParams(progressParam);

        textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.END_OF);
        // Places the label under the spinner, which is why the spinner is given an id first.
        textParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        textView.setLayoutParams(textParams);

        textView.setText("Loading ads...");
        textView.setTextColor(0xffffffff);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        layout.addView(progressBar);
        layout.addView(textView);

        dialog.setContentView(layout);

        // Back presses and outside touches cannot close the dialog; only dissmiss does.
        dialog.setCancelable(false);
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void show() {
        // Runs on every call, even when the dialog is already visible. A listener must have been
        // set first, or this line throws a NullPointerException.
        listener.process(textView, dialog);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dissmiss() {
        // Guarded so calling it while the dialog is hidden does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

}
