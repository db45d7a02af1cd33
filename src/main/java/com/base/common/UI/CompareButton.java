/*
 * Image button that shows a selected drawable while a finger is down and the normal drawable after
 * it lifts, and reports press and release to one registered listener. Every constructor leads to
 * the three-argument one, so each instance installs the touch listener.
 */
package com.base.common.UI;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galaxys.camera4k.R;

public class CompareButton extends AppCompatImageView {

    private int normalResId = R.drawable.ic_compare_btn;
    private int selectedResId = R.drawable.ic_compare_btn_selected;

    private CompareListener listener;

    public CompareButton(Context context) {
        this(context, null);
    }

    public CompareButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupTouchListener(context);
    }

    private void setupTouchListener(Context context) {
        // Down and up each swap the image before calling the listener, so the picture changes even
        // when no listener is set.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setImageResource(selectedResId);
                        if (listener != null) {
                            listener.onPress();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        setImageResource(normalResId);
                        if (listener != null) {
                            listener.onRelease();
                        }
                        return true;
                }
                // Every action is consumed, so while the view is enabled its own touch and click
                // handling does not run, and only down and up change the image.
                return true;
            }
        });
    }

    /**
     * Holds a single listener. A later call replaces it, and passing null stops the callbacks.
     */
    public void setOnCompareTouchListener(CompareListener listener) {
        this.listener = listener;
    }

    public interface CompareListener {
        void onPress();
        void onRelease();
    }
}
