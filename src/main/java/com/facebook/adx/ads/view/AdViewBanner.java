/*
 * Lays out a banner-style native ad: a full-width cover image with a white panel anchored to its
 * bottom edge, holding a bold one-line title and a two-line description. initView builds the
 * cover, creates the title and description through their init methods, stacks them in the panel,
 * and overlays the panel on the cover in a FrameLayout. The getters expose the cover, title and
 * description for binding, and dpToPx is overridden to convert with the display density.
 */
package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdViewBanner extends BaseAdView {

    private ImageView mCover;
    private TextView mDescription;
    private TextView mAppTitle;

    public AdViewBanner(Context context) {
        super(context);
    }

    /**
     * Creates a new ImageView on every call and stores it in mCover, so getAdCoverView returns the
     * view made by the latest call; initView calls it once.
     */
    private ImageView getCoverView() {
        mCover = new ImageView(getContext());
        mCover.setId(createIdView());
        mCover.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mCover;
    }

    private void initDescription() {
        mDescription = new TextView(getContext());
        mDescription.setId(createIdView());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(layoutParams);
        mDescription.setLines(2);
        // Caps the description at 150 characters. TextView applies its filters in setText, so
        // longer bound text is cut to its first 150 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(150);
        mDescription.setFilters(FilterArray);
    }

    /**
     * The title shows one bold line that ends in an ellipsis when the text is too long.
     */
    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(layoutParams);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives 4.5 +
     * 0.5 = 5.0, so 5px, and 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, so 26px.
     */
    @Override
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    @Override
    public View getAdCoverView() {
        return mCover;
    }

    @Override
    public TextView getAdDescriptionView() {
        return mDescription;
    }


    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    protected void initView() {


        ImageView cover = getCoverView();

        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        frameLayout.setLayoutParams(frameLayoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        linearLayout.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        // Gravity BOTTOM inside the FrameLayout pins the white panel to the cover's lower edge,
        // and because the panel is added after the cover it draws over it.
        layoutParams.gravity = Gravity.BOTTOM;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);

        // Each init method creates its view, so it must run before the matching addView, or a null
        // view would be added.
        initTitle();
        linearLayout.addView(mAppTitle);
        initDescription();
        linearLayout.addView(mDescription);

        frameLayout.addView(cover);
        frameLayout.addView(linearLayout);
        addView(frameLayout);
    }

}
