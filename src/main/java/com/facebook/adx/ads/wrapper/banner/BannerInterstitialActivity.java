/*
 * Shows a Banner view centred in a full-screen activity, with a round close button in the top end
 * corner. The inner layout builds the banner and calls its loadAd in its own constructor, so
 * loading starts in onCreate before the close listener is attached. launch can start the activity
 * from any Context. The close button goes through onBackPressed, so it closes the activity the
 * same way the back key does.
 */
package com.facebook.adx.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.adx.ads.Banner;
import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;

public class BannerInterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the layout is what creates the banner and starts its ad request.
        BannerLayout layout = new BannerLayout(this);
        setContentView(layout);
        // The listener can only be set once the layout exists, because the close view is created
        // in the layout's constructor.
        layout.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, BannerInterstitialActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the caller passes an application or
        // service Context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An inner, non-static class, so it can reach the enclosing activity. FrameLayout draws its
     * children in the order they are added, so the close button, added after the banner, sits
     * above it.
     */
    private class BannerLayout extends FrameLayout {

        private Banner baseAdView;
        private ImageView close;

        public BannerLayout(Context context) {
            super(context);
            baseAdView = new Banner(context);
            // A transparent banner background lets the window show through around the ad.
            baseAdView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT with CENTER gravity keeps the banner at its own size in the middle of
            // the screen.
            params.gravity = Gravity.CENTER;
            baseAdView.setLayoutParams(params);
            addView(baseAdView);
            baseAdView.loadAd();

            close = new ImageView(getContext());
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Convert.dpToPx(getContext(), 24), Convert.dpToPx(getContext(), 24));
            // END gravity with no vertical gravity places the button at the top, inset by the two
            // margins.
            closeParams.gravity = Gravity.END;
            closeParams.topMargin = Convert.dpToPx(getContext(), 16);
            closeParams.rightMargin = Convert.dpToPx(getContext(), 16);
            close.setLayoutParams(closeParams);
            close.setBackground(createBg());
            String closeIcon = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII=";
            close.setImageBitmap(BitmapUtils.bitmapFromBase64(closeIcon));
            addView(close);
        }

        /**
         * Oval fill in #90FFFFFF: an alpha of 0x90 (144 of 255) gives white at about 56% opacity
         * behind the icon.
         */
        private Drawable createBg() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor((Color.parseColor("#90FFFFFF")));
            return gradientDrawable;
        }

        /**
         * close is assigned in the constructor, so it is already set whenever this runs.
         */
        public void setCloseClickListener(OnClickListener listener) {
            close.setOnClickListener(listener);
        }
    }
}
