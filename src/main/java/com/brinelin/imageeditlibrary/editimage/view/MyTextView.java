/*
 * Subclasses TextView with only the two usual constructors and adds no behaviour, so it acts
 * exactly as a TextView.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of a tag label. */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
