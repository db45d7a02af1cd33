/*
 * Button whose click opens an activity named in its layout tag and content description; the click
 * is set up only for users who have not removed ads.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.custom.utils.AnimateData;
import com.facebook.adx.custom.utils.DataUtils;

public class ButtonViewPlus extends Button {
    public ButtonViewPlus(Context context) {
        super(context);
    }

    public ButtonViewPlus(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // With ads removed, no config is parsed and no listener is attached here.
        if (!AppConfig.getInstance(context).isRemoveAds()) {
            String json = (String) getTag();
            String content = (String) getContentDescription();
            AnimateData data = DataUtils.parseData(json, content);

            if (data.getTarget() != null) {
                try {
                    Class c = null;
                    // The target must be a fully qualified class name. Unlike the image and text
                    // views there are no shortcut names, and an unknown class leaves the button
                    // with no listener.
                    c = Class.forName(data.getTarget());

                    final Class finalC = c;
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(context, finalC);
                            // NEW_TASK allows the start from a non-Activity context.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(myIntent);
                        }
                    });

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
