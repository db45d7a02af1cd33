package com.image.singleselector.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout of the viewer's photo list (orientation set by the caller).
 */
public class PhotoLinearLayoutManager extends LinearLayoutManager {
    public PhotoLinearLayoutManager(Context context) {
        super(context);
    }
}
