/*
 * Shows a full-screen interstitial built around a banner-style ad view. launch starts the activity
 * in a new task. onCreate installs a BannerLayout, which holds a centred MonsterAdView at
 * AdSize.LARGER and a round close button in the top-end corner. The close button calls
 * onBackPressed, so closing the ad works the same as pressing Back. The ad view starts loading
 * inside the layout's constructor, so no separate load call is needed.
 */
package com.appsflyer.adx.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appsflyer.adx.ads.MonsterAdView;
import com.appsflyer.adx.ads.wrapper.AdSize;
import com.appsflyer.adx.commons.BitmapUtils;
import com.appsflyer.adx.commons.Convert;

public class BannerInterstitialActivity extends Activity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller start this activity from any Context, including one
     * that is not an Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BannerInterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerLayout layout = new BannerLayout(this);
        setContentView(layout);
        layout.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the Back path, which finishes this activity by default.
                onBackPressed();
            }
        });
    }

    /**
     * Frame that stacks the ad view and, added after it and so drawn on top, the close button.
     */
    private class BannerLayout extends FrameLayout {

        private MonsterAdView monsterAdView;
        private ImageView close;

        public BannerLayout(Context context) {
            super(context);
            monsterAdView = new MonsterAdView(context);
            // LARGER is the size requested for the full-screen view; the ad view wraps its content
            // and sits centred in the frame.
            monsterAdView.setAdSize(AdSize.LARGER);
            monsterAdView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            monsterAdView.setLayoutParams(params);
            addView(monsterAdView);
            // Loading begins during construction, before onCreate sets this layout as the content
            // view.
            monsterAdView.loadAd();

            close = new ImageView(getContext());
            // The close button is a 24 dp square, placed 16 dp from the top and right edges, with
            // END gravity.
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Convert.dpToPx(getContext(), 24), Convert.dpToPx(getContext(), 24));
            closeParams.gravity = Gravity.END;
            closeParams.topMargin = Convert.dpToPx(getContext(), 16);
            closeParams.rightMargin = Convert.dpToPx(getContext(), 16);
            close.setLayoutParams(closeParams);
            close.setBackground(createBg());
            // The icon comes from an inline base64 image that BitmapUtils decodes.
            close.setImageBitmap(BitmapUtils.bitmapFromBase64("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII="));
            addView(close);

        }

        private Drawable createBg() {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            // The colour is ARGB with alpha 0x90, which is 144/255 or about 56% opaque white, so
            // the icon stays visible over any ad.
            bg.setColor(Color.parseColor("#90FFFFFF"));
            return bg;
        }


        /**
         * The button already exists once the constructor returns, so this can be called straight
         * after creating the layout.
         */
        public void setCloseClickListener(OnClickListener l) {
            close.setOnClickListener(l);
        }
    }
}
