/*
 * Shows an Amazon product ad: a 9:16 cover image on top, with a yellow block under it holding the
 * title, an "Ad by Amazon" label, and a row with the rating number, small stars, the review count
 * in parentheses, a dash and the price in bold red. initView wraps the whole tree in a shimmering
 * placeholder. showAd(AmazonAd) later fills every view, loads the large image, makes both the
 * inner layout and the whole view open the shop on click, and then calls stopLoading. The fields
 * set up by getTopView and getCoverView are the ones showAd writes to, so initView must run before
 * showAd or setTextColor. MonsterAd ads are ignored.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.ImageView9x16;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewProductLarge extends BaseAdView {
    private TextView mAppTitle;
    private TextView mSponsored;
    private ImageView mCover;

    /**
     * These three texts and the stars are created in getTopView and only receive content in
     * showAd.
     */
    private TextView txtRateValue, txtRateCount, txtPride;
    private RatingBar ratingBar;

    private RelativeLayout main;

    /**
     * Holds the last AmazonAd passed to showAd; its large image URL is read back from here for the
     * cover.
     */
    private AmazonAd amazonAd;

    public AdViewProductLarge(Context context) {
        super(context);
    }

    @Override
    public View getAdCoverView() {
        return mCover;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    protected void initView() {
        placehoder = new ShimmerFrameLayout(getContext());

        main = new RelativeLayout(getContext());
        LinearLayout llTop = getTopView();
        ImageView imgCell = getCoverView();

        // These ids replace the one getCoverView already gave the cover, and the BELOW rule reads
        // the newer id.
        llTop.setId(createIdView());
        imgCell.setId(createIdView());

        main.addView(llTop);

        // top layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        // Laying the label block out BELOW the cover puts the image on top, even though the block
        // was added to the layout first.
        lp.addRule(RelativeLayout.BELOW, imgCell.getId());
        llTop.setLayoutParams(lp);

        main.addView(imgCell);

        placehoder.addView(main);
        placehoder.startShimmer();

        addView(placehoder);
    }

    /**
     * Rounds to the nearest pixel. For example, 250dp at density 1.5 gives 375 + 0.5 = 375.5,
     * which truncates to 375.
     */
    @Override
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.rightMargin = dpToPx(5);
        mAppTitle.setLayoutParams(titleParams);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextColor(getTitleColor());
        mAppTitle.setMaxLines(1);

        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        // The placeholder colour fills the title's area while the shimmer runs, before any text is
        // set.
        mAppTitle.setBackgroundColor(HODER_COLOR);
    }

    private void initSponsor() {
        mSponsored = new TextView(getContext());
        mSponsored.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        mSponsored.setText("Ad by Amazon");
        mSponsored.setTextColor(getSponsorColor());
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * A 250dp minimum height and a white background keep the cover's space reserved while the
     * image is still loading.
     */
    private ImageView getCoverView() {
        mCover = new ImageView9x16(getContext());
        mCover.setId(createIdView());
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(-1, -2);
        coverParams.setMargins(0, 0, 0, dpToPx(5));
        mCover.setLayoutParams(coverParams);
        mCover.setBackgroundColor(Color.WHITE);
        mCover.setMinimumHeight(dpToPx(250));
        return mCover;
    }

    /**
     * Builds a horizontal top group holding a yellow padded frame. Inside it, a vertical label
     * column stacks the title, the sponsor label and the rate row. Apart from the returned group,
     * the title, sponsor, rating and price views are also stored in fields.
     */
    private LinearLayout getTopView() {
        // top group
        LinearLayout topGroup = new LinearLayout(getContext());
        topGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, -2);
        topParams.setMargins(0, dpToPx(5), 0, 0);
        topGroup.setLayoutParams(topParams);


        // label group
        LinearLayout llLabel = new LinearLayout(getContext());
        llLabel.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        llLabel.setOrientation(LinearLayout.VERTICAL);

        // title
        initTitle();
        llLabel.addView(mAppTitle);
        // end title

        // sponsor
        initSponsor();
        llLabel.addView(mSponsored);
        // end sponsor

        // rate group

        LinearLayout llRate = new LinearLayout(getContext());
        llRate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -2));
        llRate.setOrientation(LinearLayout.HORIZONTAL);

        // rate value
        txtRateValue = new TextView(getContext());
        LinearLayout.LayoutParams rateValueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rateValueParams.rightMargin = 5;
        txtRateValue.setLayoutParams(rateValueParams);
        txtRateValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        llRate.addView(txtRateValue);

        ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        llRate.addView(ratingBar);

        txtRateCount = new TextView(getContext());
        txtRateCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtRateCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        llRate.addView(txtRateCount);

        // A plain " - " separator between the review count and the price.
        TextView txtSpace = new TextView(getContext());
        txtSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtSpace.setText(" - ");
        llRate.addView(txtSpace);


        txtPride = new TextView(getContext());
        txtPride.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtPride.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txtPride.setTextColor(Color.RED);
        txtPride.setTypeface(null, Typeface.BOLD);
        llRate.addView(txtPride);

        // end rate group

        llLabel.addView(llRate);

        // end label group

        FrameLayout frClation = new FrameLayout(getContext());
        frClation.setBackgroundColor(Color.parseColor("#FFF500"));
        frClation.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frClation.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

        frClation.addView(llLabel);
        topGroup.addView(frClation);
        // end top group

        return topGroup;
    }

    /**
     * Parses the text as a whole number and adds grouping separators in the default locale, so
     * "1234567" becomes "1,234,567". Text that is not a plain integer, such as "12.5" or "",
     * raises NumberFormatException and is returned unchanged.
     */
    public String format(String number) {
        try {
            Long amout = Long.parseLong(number);
            return String.format("%,d", amout);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Reapplies the colours to the title and sponsor views after the base class updates them. Both
     * fields are only set by initView, so calling this before initView throws a
     * NullPointerException.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mAppTitle.setTextColor(getTitleColor());
        mSponsored.setTextColor(getSponsorColor());
    }

    /**
     * The body is empty, so a MonsterAd changes nothing in this view.
     */
    @Override
    public void showAd(MonsterAd ad) {

    }

    @Override
    public void showAd(final AmazonAd ad) {
        // An empty title removes all children from this view. The steps below still run and write
        // into the detached views.
        if (ad.getTitle().isEmpty()) removeAllViews();
        mAppTitle.setText(ad.getTitle());
        txtRateValue.setText(ad.getRating());
        // A rating such as "4.3" becomes 4.3 stars and an empty rating becomes 5. Any other text
        // that Float.parseFloat cannot read throws NumberFormatException here.
        float rate = !ad.getRating().isEmpty() ? Float.parseFloat(ad.getRating()) : 5;

        ratingBar.setRating(rate);
        // With 1234 reviews the text reads "( 1,234 )".
        txtRateCount.setText("( " + format(ad.getTotalReviews()) + " )");
        txtPride.setText(ad.getPrice());

        amazonAd = ad;
        ImageLoader.getInstance(getContext()).DisplayImage(amazonAd.getLargeImageUrl(), mCover);

        // Both the inner layout and the whole view get a listener that opens the product through
        // goShop, so a tap anywhere on the ad leads to the shop.
        main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.goShop(getContext());
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.goShop(getContext());
            }
        });

        // stopLoading runs only after every field and listener is set.
        stopLoading();


    }
}
