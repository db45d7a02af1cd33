package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.AdConfig;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * A native-ad template built in code. A subclass builds its views in initView() (called here, so the getters
 * work right after construction) and hands out the ones a network wrapper fills; a getter the template lacks
 * returns null. The views shimmer grey until stopLoading().
 */
public abstract class BaseAdView extends RelativeLayout {

    protected static final int HOLDER_COLOR = Color.parseColor("#E0E0E0");

    protected ShimmerFrameLayout placehoder;

    private RatingBar ratingBar;

    public BaseAdView(Context context) {
        super(context);
        initView();
    }

    protected abstract void initView();

    protected int createIdView() {
        return View.generateViewId();
    }

    protected int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A row with a small rating bar; the bar is what getAdRating() returns. */
    protected RelativeLayout getRatingLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.1f);
        ratingBar.setIsIndicator(true);
        layout.addView(ratingBar, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** The container a network puts its ad-choices control in. */
    protected LinearLayout adChoiceView(int visibility) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setVisibility(visibility);
        return layout;
    }

    /** The ad-choices mark: a small blue square. */
    protected ImageView adChoise(ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#2196F3")));
        return imageView;
    }

    /** The "Ad" badge. */
    protected FrameLayout getAdText() {
        FrameLayout container = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText("Ad");
        text.setTextSize(10);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.parseColor("#F9A825"));
        text.setPadding(dpToPx(3), 0, dpToPx(3), 0);
        container.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return container;
    }

    public ViewGroup getAdContainer() {
        return null;
    }

    public ViewGroup getClose() {
        return null;
    }

    public FrameLayout getActionGroup() {
        return null;
    }

    public View getAdActionView() {
        return null;
    }

    public LinearLayout getAdChoiceView() {
        return null;
    }

    public View getAdCoverView() {
        return null;
    }

    public TextView getAdDescriptionView() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public RatingBar getAdRating() {
        return ratingBar;
    }

    public TextView getAdTitleView() {
        return null;
    }

    public TextView getAdvertiserView() {
        return null;
    }

    public ImageView getStoreView() {
        return null;
    }

    /** The ad is in: the placeholder stops shimmering. */
    public void stopLoading() {
        if (placehoder != null) {
            placehoder.stopShimmer();
        }
    }

    /** Applies the placement's colours to the template. */
    public void setAdConfig(AdConfig config) {
        if (config == null) return;
        if (config.getBackgroundColor() != null && getAdContainer() != null) {
            getAdContainer().setBackgroundColor(config.getBackgroundColor());
        }
        if (config.getTitleColor() != null && getAdTitleView() != null) {
            getAdTitleView().setTextColor(config.getTitleColor());
        }
        if (config.getDescriptionColor() != null && getAdDescriptionView() != null) {
            getAdDescriptionView().setTextColor(config.getDescriptionColor());
        }
        if (getAdActionView() instanceof Button) {
            Button button = (Button) getAdActionView();
            if (config.getButtonColor() != null) button.setBackgroundColor(config.getButtonColor());
            if (config.getButtonTextColor() != null) button.setTextColor(config.getButtonTextColor());
        }
    }
}
