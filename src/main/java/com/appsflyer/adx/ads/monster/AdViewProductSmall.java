/*
 * Builds a compact product card for an Amazon ad and fills it with the ad's data. initView creates
 * the widgets once: a shimmer wrapper around a RelativeLayout that holds the row built by
 * getTopView. That row's fields (title, icon, rating text, stars, review count, price) are what
 * showAd fills later. initView must run before setTextColor or showAd, since both use those
 * fields. showAd also wires taps to ad.goShop, adds the ad-choice badge and ends with stopLoading;
 * showAd for a MonsterAd does nothing here.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewProductSmall extends BaseAdView {

    /**
     * Root of the ad content inside the shimmer wrapper; showAd puts a click listener on it.
     */
    private RelativeLayout main;

    private TextView mSponsored;
    private TextView mAppTitle;
    private ImageView mAppIcon;
    /**
     * Rating text, review count and price text, created in getTopView and filled in showAd.
     */
    private TextView txtRateValue , txtRateCount ,txtPride;
    private RatingBar ratingBar;
    private AmazonAd amazonAd;


    public AdViewProductSmall(Context context) {
        super(context);

    }



    /**
     * Builds the visible row: a horizontal LinearLayout with the 50dp icon on the left and a
     * colored panel on the right. The panel holds a vertical column with the title and a rating
     * line (value, small stars, review count, a dash, bold red price). It assigns mAppIcon,
     * mAppTitle, txtRateValue, ratingBar, txtRateCount and txtPride as side effects, so it must
     * run before showAd or setTextColor.
     */
    private LinearLayout getTopView() {

        /* TOP */
        LinearLayout top = new LinearLayout(getContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a 5dp top margin separates the row from the top edge of the card.
        param.setMargins(0, dpToPx(5), 0, 0);
        top.setLayoutParams(param);


        LinearLayout info = new LinearLayout(getContext());
        info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info.setOrientation(LinearLayout.VERTICAL);


        // initAppIcon assigns mAppIcon, so it has to be called before the icon is added; initTitle
        // below works the same way for mAppTitle.
        initAppIcon();
        top.addView(mAppIcon);

        initTitle();
        info.addView(mAppTitle);

        LinearLayout linearLayout=new  LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        txtRateValue=new  TextView(getContext());
        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.rightMargin=5;
        txtRateValue.setLayoutParams(layout);
        txtRateValue.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 12);
        linearLayout.addView(txtRateValue);

        // Passing the small rating bar style attribute as the default style gives compact stars
        // sized for the 12sp text beside them; five stars show the ad's rating value.
        ratingBar=new RatingBar(getContext() , null ,  android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        linearLayout.addView(ratingBar);

        txtRateCount=new TextView(getContext());
        txtRateCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtRateCount.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 12);
        linearLayout.addView(txtRateCount);

        TextView txtBetween=new TextView(getContext());
        txtBetween.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtBetween.setText(" - ");
        linearLayout.addView(txtBetween);

        txtPride=new TextView(getContext());
        txtPride.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtPride.setTextSize(TypedValue.COMPLEX_UNIT_SP  , 14);
        txtPride.setTextColor(Color.RED);
        txtPride.setTypeface(null, Typeface.BOLD);
        linearLayout.addView(txtPride);




        info.addView(linearLayout);

        // The panel wraps the whole info column, so its 5dp padding and background cover the title
        // and the rating line together.
        FrameLayout buyLayout=new FrameLayout(getContext());
        buyLayout.setBackgroundColor(Color.parseColor("#FFF500"));
        buyLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buyLayout.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        buyLayout.addView(info);



        top.addView(buyLayout);

        return top;
    }


    @Override
    protected int dpToPx(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 5dp gives
        // 7.5 + 0.5 = 8px; at density 2 it gives 10px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void initView() {

        // placehoder is the inherited shimmer holder; the content goes inside it so the shimmer
        // runs over the views before any data is set.
        placehoder = new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());


        View topView = getTopView();
        topView.setId(createIdView());
        main.addView(topView);
        topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        placehoder.addView(main);
        // The shimmer starts at once; showAd calls stopLoading after the data and listeners are
        // set.
        placehoder.startShimmer();
        addView(placehoder);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The title takes its color from getTitleColor after the base call, so mAppTitle must
        // already exist from initView.
        mAppTitle.setTextColor(getTitleColor());

        // mSponsored is only set by initSponsor and may still be null here, hence the guard.
        if (mSponsored != null) {
            mSponsored.setTextColor(getSponsorColor());
        }
    }

    /**
     * Builds a 10sp label in the sponsor color, which setTextColor refreshes when mSponsored
     * exists.
     */
    private void initSponsor() {
        mSponsored = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSponsored.setLayoutParams(params);
        mSponsored.setText("Ad by Amazon");
        mSponsored.setTextColor(getSponsorColor());
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }


    private void initAppIcon() {
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        // Fixed 50dp square; the 8dp right margin keeps it apart from the panel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        params.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(params);
        mAppIcon.setBackgroundColor(HODER_COLOR);
    }


    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dpToPx(5);
        mAppTitle.setLayoutParams(params);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextColor(getTitleColor());
        // One line with an ending ellipsis keeps a long product title from making the card taller.
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);

    }

    /**
     * Groups the digits of a whole number with the default locale's separator; for example,
     * "12345" becomes "12,345" where the comma is that separator. Any value Long.parseLong
     * rejects, such as "1.2k", an empty string or null, is returned unchanged.
     */
    public String format(String price)
    {
        try
        {
            String formattedString = String.format("%,d",Long.parseLong(price));
            return formattedString;
        }catch(NumberFormatException e)
        {
            return price;
        }
    }


    @Override
    public void showAd(final AmazonAd ad) {
        if (ad.getTitle().isEmpty()) {
            this.removeAllViews();
        }

        mAppTitle.setText(ad.getTitle());
        txtRateValue.setText(ad.getRating());
        float rate=Float.parseFloat(ad.getRating());
        ratingBar.setRating(rate);
        // The review count is shown in parentheses after grouping, e.g. "( 12,345 )".
        txtRateCount.setText("( " + format(ad.getTotalReviews()) +" )");
        // The icon URL goes to the shared ImageLoader with mAppIcon as the target view.
        ImageLoader.getInstance(getContext()).DisplayImage(ad.getImageUrl(), mAppIcon);
        txtPride.setText(ad.getPrice());
        amazonAd=ad;

        // Both main and the outer view open the shop, so a tap on the content or on the area
        // around it leads to goShop.
        main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.goShop(getContext());
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.goShop(getContext());
            }
        });

        // The ad-choice badge is sized 20 by 9 dp, placed at the top right with a 3dp top margin
        // and drawn at 60% opacity.
        ImageView adChooice = adChoise(new ImageView(getContext()));
        RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(dpToPx(20), dpToPx(9));
        adLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adLayout.topMargin = dpToPx(3);
        adChooice.setLayoutParams(adLayout);
        adChooice.setAlpha(0.6f);
        addView(adChooice);

        // The card's background gets the same color as the panel built in getTopView.
        setBackgroundColor(Color.parseColor("#FFF500"));


        stopLoading();
    }

    /**
     * Monster ads are not rendered by this card.
     */
    @Override
    public void showAd(MonsterAd ad) {
    }

    /**
     * Exposes the title so code working through the base type can reach it.
     */
    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }
}
