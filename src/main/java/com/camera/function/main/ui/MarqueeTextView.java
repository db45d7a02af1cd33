/*
 * A single-line TextView set to marquee ellipsis that always reports itself focused, so text too
 * long for its width keeps scrolling.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line tab label that scrolls when its text is too long.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView only runs a marquee while the view is focused or selected, so answering true
        // lets it scroll without holding real focus.
        return true;
    }
}
