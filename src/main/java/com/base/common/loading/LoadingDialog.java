/*
 * A spinner dialog with no way to cancel it, in which show starts the RotateLoading view and
 * dismiss only stops it. The window actually closes from the spinner's onLoadingEnd callback,
 * through the superclass dismiss. alignToView moves the dialog so the spinner sits at the vertical
 * centre of another view on screen.
 */
package com.base.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galaxys.camera4k.R;

public class LoadingDialog extends Dialog {
    private RotateLoading loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.style_transparent_background_dialog);
        initView(context);
    }

    private void initView(Context context) {
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        View containerView = LayoutInflater.from(context).inflate(R.layout.dialog_rotate_loading, null, false);
        loadingView = (RotateLoading) containerView.findViewById(R.id.loading);
        loadingView.setLoadingListener(new RotateLoading.LoadingListener() {
            @Override
            public void onLoadingStart() {

            }

            @Override
            public void onLoadingEnd() {
                try {
                    // Calls Dialog's own dismiss, bypassing the override below. Any exception from
                    // closing is discarded.
                    LoadingDialog.super.dismiss();
                } catch (Exception e) {

                }
            }
        });

        setContentView(containerView);
        // Neither back presses nor touches outside can close the dialog, so it closes only through
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void alignToView(View view) {
        if (view == null) return;
        Window window = getWindow();
        if (window == null) return;
        int height = view.getHeight();
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            attributes.gravity = Gravity.TOP;
            // Requires the spinner to sit in a FrameLayout with a fixed height.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
            // Places the spinner's centre on the view's centre. A view at screen y 500 with height
            // 200, and a spinner 80 high, gives y = 500 + 100 - 40 = 560.
            attributes.y = pos[1] + height / 2 - layoutParams.height / 2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void dismiss() {
        // Only stops the spinner. If it is not running, this call does nothing.
        if (loadingView != null && loadingView.isRunning()) {
            loadingView.stop();
        }
    }

    @Override
    public void show() {
        // The window is shown first. A spinner that is already running is not restarted.
        super.show();
        if (loadingView != null && !loadingView.isRunning()) {
            loadingView.start();
        }
    }
}
