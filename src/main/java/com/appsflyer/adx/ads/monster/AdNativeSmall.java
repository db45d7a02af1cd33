/*
 * Builds a compact native ad row entirely in code: a 50dp icon, a green action button pinned to
 * the right, a single-line bold title between them, a row with a small rating bar under the title,
 * and a 10sp text line under that. The getters hand these created views to BaseAdView code. The
 * cover and advertiser getters return null because this layout makes neither. initView is the hook
 * that runs initLayout, so every getter returns null until it has run. Showing a MonsterAd only
 * calls stopLoading, and showing an AmazonAd does nothing.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.wrapper.AdSize;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;

public class AdNativeSmall extends BaseAdView {

    private ImageView mAppIcon;
    private TextView mAppTitle;
    private TextView mSponsored;
    private RatingBar mRatingBar;
    private Button mActionButton;

    /**
     * The ad size and white text colour are fixed at construction, while the child views only come
     * into being when initView calls initLayout.
     */
    public AdNativeSmall(Context context) {
        super(context);
        setAdSize(AdSize.SMALL);
        setTextColor(Color.WHITE);
    }

    @Override
    public View getAdIconView() {
        return mAppIcon;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    public TextView getAdDescriptionView() {
        return mSponsored;
    }

    /**
     * No cover image exists in this compact layout, so anything reading the cover view gets null.
     */
    @Override
    public View getAdCoverView() {
        return null;
    }

    @Override
    public Button getAdActionView() {
        return mActionButton;
    }

    /**
     * No advertiser view is created either, so this also returns null.
     */
    @Override
    public TextView getAdvertiserView() {
        return null;
    }

    @Override
    public RatingBar getAdRating() {
        return mRatingBar;
    }

    /**
     * Order matters here: the icon and button get ids before the title, rating and text rules name
     * them in RIGHT_OF and LEFT_OF. Creating those later would leave the rules pointing at views
     * with no id yet.
     */
    @SuppressWarnings("deprecation")
    private void initLayout() {
        RelativeLayout main = new RelativeLayout(getContext());
        main.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(main);

        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        iconParams.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(iconParams);
        addView(mAppIcon);

        mActionButton = new Button(getContext());
        mActionButton.setId(createIdView());
        // The button is a fixed 36dp tall and as wide as its text plus 7dp padding on each side,
        // held at the right edge and centred vertically.
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(36));
        actionParams.leftMargin = dpToPx(8);
        actionParams.rightMargin = dpToPx(5);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mActionButton.setLayoutParams(actionParams);
        mActionButton.setPadding(dpToPx(7), 0, dpToPx(7), 0);
        mActionButton.setTypeface(null, Typeface.BOLD);
        mActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mActionButton.setTextColor(Color.WHITE);

        // setBackground only exists from API 16, so older devices take the deprecated
        // setBackgroundDrawable; both get the same green drawable from createBgActionButton.
        if (Build.VERSION.SDK_INT >= 16)
            mActionButton.setBackground(createBgActionButton(Color.parseColor("#659c38")));
        else
            mActionButton.setBackgroundDrawable(createBgActionButton(Color.parseColor("#659c38")));


        addView(mActionButton);

        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        // The title fills the gap between icon and button, keeps to one line and is cut at the end
        // with an ellipsis when too long.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dpToPx(1);
        titleParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, mActionButton.getId());
        mAppTitle.setLayoutParams(titleParams);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextColor(getTitleColor());
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mAppTitle);

        LinearLayout ratingLayout = getRatingLayout();

        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingParams.addRule(RelativeLayout.BELOW, mAppTitle.getId());
        ratingParams.addRule(RelativeLayout.LEFT_OF, mActionButton.getId());
        ratingParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        ratingLayout.setId(createIdView());
        ratingLayout.setLayoutParams(ratingParams);
        // The margin is set on the same params object the view already holds, so it still takes
        // effect after setLayoutParams.
        ratingParams.rightMargin = dpToPx(8);
        addView(ratingLayout);

        // This text view gets no id because no other rule refers to it. It sits below the rating
        // row, between icon and button.
        mSponsored = new TextView(getContext());
        mSponsored.setTextColor(getDescriptionColor());
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.BELOW, ratingLayout.getId());
        descParams.addRule(RelativeLayout.LEFT_OF, mActionButton.getId());
        descParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        descParams.rightMargin = dpToPx(8);
        mSponsored.setLayoutParams(descParams);
        addView(mSponsored);
    }

    /**
     * Besides returning the horizontal row, this assigns mRatingBar as a side effect; getAdRating
     * returns null until it has run.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout getRatingLayout() {
        LinearLayout group = new LinearLayout(getContext());
        group.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        group.setOrientation(LinearLayout.HORIZONTAL);
        mRatingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dpToPx(5);
        mRatingBar.setLayoutParams(params);
        mRatingBar.setNumStars(5);
        // A fixed preset of 4.8 out of 5 stars, which nothing in this class changes afterwards.
        mRatingBar.setRating((float) 4.8);
        group.addView(mRatingBar);

        return group;
    }

    @Override
    protected void initView() {
        initLayout();
    }

    /**
     * No views are filled from the MonsterAd here; the call only ends the loading state.
     */
    @Override
    public void showAd(MonsterAd ad) {
        stopLoading();
    }

    @Override
    public void showAd(AmazonAd ad) {

    }
}
