/*
 * A plain TextView subclass with only the XML inflation constructor, so layouts can name it.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text slot of the mixed native ad layout.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
