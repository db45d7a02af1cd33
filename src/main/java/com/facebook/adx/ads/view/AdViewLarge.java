/*
 * Builds the large native ad card in code. The card has a header row with icon, title, rating and
 * a "Sponsored" label, a cover image below it, a two-line description, and an install button
 * wrapped in its own shimmer. initView creates each section, assigns generated ids and chains the
 * sections in a RelativeLayout with BELOW rules, so the ids must exist before any rule refers to
 * them. The whole card sits inside a shimmering placeholder, and the getters expose its views to
 * BaseAdView for binding. initRemoveAd builds a separate button whose confirmation dialog launches
 * an app-specific billing intent.
 */
package com.facebook.adx.ads.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.ImageView9x16;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewLarge extends BaseAdView {

    private RelativeLayout main;
    private ImageView mAppIcon;
    private TextView mAppTitle, mSponsored, mRateCount, mDescription;
    private RatingBar mRatingBar;
    private ImageView mCover;
    private Button installButton, removeAd;
    private ShimmerFrameLayout mButtonShimmer;
    private LinearLayout adchoiceview;
    private View bottomView;

    public AdViewLarge(Context context) {
        super(context);
    }

    /**
     * Wraps the description in a RelativeLayout with 8dp side padding. initView later replaces the
     * LinearLayout params set here with RelativeLayout params carrying a BELOW rule.
     */
    private RelativeLayout getBottomView() {
        RelativeLayout linearLayout = new RelativeLayout(getContext());
        int margin = dpToPx(8);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(margin, 0, margin, 0);
        initDescription();
        linearLayout.addView(mDescription);

        return linearLayout;
    }

    /**
     * The cover keeps a 250dp minimum height and the HOLDER_COLOR background, so it holds its
     * space before an image is bound; initView replaces its layout params.
     */
    private ImageView getCoverView() {
        mCover = new ImageView9x16(getContext());
        mCover.setId(createIdView());
        mCover.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCover.setBackgroundColor(HOLDER_COLOR);
        mCover.setMinimumHeight(dpToPx(250));
        return mCover;
    }


    /**
     * The header row places the icon on the left, then a vertical group with the title, the rating
     * layout and the Sponsored label, with 8dp of right padding and 5dp of bottom padding.
     */
    private LinearLayout getTopView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        int margin = dpToPx(8);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, 0, margin, dpToPx(5));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initAppIcon();
        linearLayout.addView(mAppIcon);

        LinearLayout titleGroup = new LinearLayout(getContext());
        titleGroup.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleGroup.setOrientation(LinearLayout.VERTICAL);

        initTitle();
        titleGroup.addView(mAppTitle);
        titleGroup.addView(getRatingLayout());
        // mRatingBar is read from the base class right after getRatingLayout is added, and
        // getAdRating returns this stored reference.
        mRatingBar = super.getAdRating();
        initSponsor();
        titleGroup.addView(mSponsored);
        linearLayout.addView(titleGroup);
        return linearLayout;
    }


    private void initAppIcon() {
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        // The icon is a 50dp square with an 8dp gap before the title group.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        layoutParams.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(layoutParams);
        mAppIcon.setBackgroundColor(HOLDER_COLOR);
    }

    private void initDescription() {
        mDescription = new TextView(getContext());
        mDescription.setId(createIdView());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // CENTER_VERTICAL centres the description inside the bottom RelativeLayout. Two fixed
        // lines ending in an ellipsis keep the card height the same for any text length.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(layoutParams);
        mDescription.setLines(2);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescription.setBackgroundColor(HOLDER_COLOR);

    }

    /**
     * Reads bottomView's id, so this can only run after initView has created bottomView and given
     * it an id. The button shimmer is placed below bottomView with 4dp margins.
     */
    private void initInstallButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.BELOW, bottomView.getId());
        layoutParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), 0);
        mButtonShimmer.setLayoutParams(layoutParams);
        mButtonShimmer.addView(installButton);
        // Each shimmer pass takes 700 ms at a base alpha of 0.7 and starts on its own. It repeats
        // 10 times with 300 ms gaps, so it ends instead of looping forever.
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        builder.setDuration(700);
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);

        mButtonShimmer.setShimmer(builder.build());

        // Clearing both minimum heights lets the 15dp vertical padding alone set the button's
        // height.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(10), dpToPx(15), dpToPx(10), dpToPx(15));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // installButton was already added above, and a view that has a parent cannot be added
        // again. Removing all children first keeps it as the only child and avoids an
        // IllegalStateException.
        mButtonShimmer.removeAllViews();
        mButtonShimmer.addView(installButton);
    }

    /**
     * Reads mButtonShimmer's id, which initView assigns, to place this button below the install
     * shimmer.
     */
    private void initRemoveAd() {

        removeAd = new Button(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.BELOW, mButtonShimmer.getId());
        layoutParams.setMargins(dpToPx(4), dpToPx(6), dpToPx(4), 0);
        removeAd.setLayoutParams(layoutParams);

        removeAd.setMinimumHeight(0);
        removeAd.setMinHeight(0);
        removeAd.setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5));
        removeAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        removeAd.setTextColor(Color.WHITE);
        removeAd.setText("Remove this ads");

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#424242"));
        shape.setStroke(1, Color.parseColor("#424242"));
        shape.setCornerRadius(4.0f);
        // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            removeAd.setBackground(shape);
        } else {
            removeAd.setBackgroundDrawable(shape);
        }

        removeAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove Ads")
                        .setMessage("Do you want to remove this ad?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    // The action is the package name plus ".BILLING_ACTION", for
                                    // example com.example.app.BILLING_ACTION. If no activity
                                    // handles it, startActivity throws, and the exception is
                                    // printed rather than rethrown.
                                    String action = getContext().getPackageName() + ".BILLING_ACTION";
                                    Intent intent = new Intent();
                                    intent.setAction(action);
                                    getContext().startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
    }

    private void initSponsor() {
        mSponsored = new TextView(getContext());
        mSponsored.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSponsored.setText("Sponsored");
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }


    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(layoutParams);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HOLDER_COLOR);
    }

    @Override
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }

    @Override
    public Button getAdActionView() {
        return installButton;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return main;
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
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    @Override
    public RatingBar getAdRating() {
        return mRatingBar;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    protected void initView() {

        placehoder = new ShimmerFrameLayout(getContext());
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());
        main.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View topView = getTopView();
        View coverView = getCoverView();
        bottomView = getBottomView();
        installButton = new Button(getContext());
        // Ids are assigned after every section exists but before any BELOW rule or
        // initInstallButton reads them; a view without an id keeps View.NO_ID, which a BELOW rule
        // cannot match.
        topView.setId(createIdView());
        coverView.setId(createIdView());
        bottomView.setId(createIdView());
        installButton.setId(createIdView());
        mButtonShimmer.setId(createIdView());
        main.addView(topView);

        // The ad-choice view is pinned 1dp from the top-right corner of main, where it overlaps
        // the header row.
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams ads_icon_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ads_icon_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ads_icon_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ads_icon_params.topMargin = dpToPx(1);
        ads_icon_params.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(ads_icon_params);
        main.addView(adchoiceview);


        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The BELOW rules chain the sections: the cover under the header, the bottom view under
        // the cover, and the install shimmer under the bottom view.
        imageParams.addRule(RelativeLayout.BELOW, topView.getId());
        imageParams.setMargins(0, 0, 0, dpToPx(5));
        coverView.setLayoutParams(imageParams);

        main.addView(coverView);

        RelativeLayout.LayoutParams bottomViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomViewLayoutParams.addRule(RelativeLayout.BELOW, coverView.getId());
        bottomView.setLayoutParams(bottomViewLayoutParams);

        main.addView(bottomView);
        initInstallButton();
        main.addView(mButtonShimmer);
        placehoder.addView(main);
        // The shimmer over the whole card starts here, while the button shimmer starts on its own
        // through its builder settings.
        placehoder.startShimmer();
        addView(placehoder);
    }

}
