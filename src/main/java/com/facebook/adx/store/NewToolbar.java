/*
 * Builds a horizontal row in code, with no layout file: a clickable arrow TextView followed by the
 * title, both white and vertically centred.
 */
package com.facebook.adx.store;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.Convert;

/**
 * The store's title bar: a back arrow and the title from the store options.
 */
class NewToolbar extends LinearLayout {

    NewToolbar(Context context, StoreOptions options, final StoreView.OnBackPress onBackPress) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels pads the arrow on both sides, which also widens its touch
        // area.
        int pad = Convert.dpToPx(context, 12);
        TextView back = new TextView(context);
        back.setText("\u2190");
        back.setTextSize(22);
        back.setTextColor(Color.WHITE);
        back.setPadding(pad, 0, pad, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; with null, a tap on the arrow does nothing.
                if (onBackPress != null) onBackPress.onClick();
            }
        });
        addView(back);
        TextView title = new TextView(context);
        // Read once at construction, so later changes to the options do not reach the title.
        title.setText(options.getTitle());
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        addView(title);
    }
}
