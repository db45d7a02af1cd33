/*
 * Builds a native-ad layout in code: a cover image at the top, a row under it with an icon beside
 * a column of bold one-line title, the base class's rating layout and a 10 sp description, then a
 * full-width install button wrapped in a shimmer, with the ad-choice view pinned to the top-right
 * corner. initView assembles everything in a RelativeLayout held inside the shimmer placeholder,
 * calling private helpers that each create one view and store it in a field. The overridden
 * getters hand those fields to the base class, so each returns null until initView has run.
 */
package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.ImageView9x16;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewLargeNoIcon extends BaseAdView {

    private ImageView mCover;
    private ImageView mAppIcon;
    private TextView mAppTitle;
    private TextView mDescription;
    private RelativeLayout main;
    private Button installButton;
    private LinearLayout adchoiceview;
    /**
     * Holds only the install button; its shimmer is configured in initView and it is returned as
     * the action group.
     */
    private ShimmerFrameLayout mButtonShimmer;

    public AdViewLargeNoIcon(Context context) {
        super(context);
    }

    /**
     * Stores the new cover in mCover as well as returning it, so getAdCoverView sees the same
     * view; initView later gives it a fresh id, and only that later id is used by the layout
     * rules.
     */
    private ImageView getCoverView() {
        mCover = new ImageView9x16(getContext());
        mCover.setId(createIdView());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dpToPx(5));
        mCover.setLayoutParams(params);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCover.setBackgroundColor(HOLDER_COLOR);
        // An ImageView with no drawable and WRAP_CONTENT height would measure 0 tall; this keeps
        // 250 dp so the HOLDER_COLOR background stays visible while empty.
        mCover.setMinimumHeight(dpToPx(250));
        return mCover;
    }

    /**
     * The icon takes 50 dp plus 5 dp on each side, 60 dp in all, and the FrameLayout wrapper, set
     * to MATCH_PARENT, fills whatever width of the row is left.
     */
    private LinearLayout getTopView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, dpToPx(5), 0, 0);
        linearLayout.setLayoutParams(linearLayoutParams);

        // Each init call assigns its field before the matching addView, so this order must stay.
        initAppIcon();
        linearLayout.addView(mAppIcon);

        LinearLayout txtLayout = new LinearLayout(getContext());
        txtLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtLayout.setOrientation(LinearLayout.VERTICAL);

        initTitle();
        txtLayout.addView(mAppTitle);

        txtLayout.addView(getRatingLayout());

        initDescription();
        txtLayout.addView(mDescription);
        FrameLayout fm = new FrameLayout(getContext());
        fm.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        fm.addView(txtLayout);
        linearLayout.addView(fm);

        return linearLayout;
    }

    private void initAppIcon() {
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        layoutParams.rightMargin = dpToPx(5);
        layoutParams.leftMargin = dpToPx(5);
        mAppIcon.setLayoutParams(layoutParams);
    }

    private void initDescription() {
        mDescription = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDescription.setLayoutParams(layoutParams);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Gravity and margins here are FrameLayout rules, which apply because the button's parent is
     * the ShimmerFrameLayout.
     */
    private void initInstallButton() {
        installButton = new Button(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, dpToPx(4), dpToPx(4));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        installButton.setLayoutParams(layoutParams);
        installButton.setText("Install");
        // View and TextView keep separate minimum heights, so both are zeroed; the button then
        // measures as its 12 sp text plus 10 dp padding above and below.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        installButton.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
    }

    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = dpToPx(5);
        mAppTitle.setTextColor(Color.BLACK);
        mAppTitle.setLayoutParams(layoutParams);
        // Passing a null typeface with BOLD derives a bold version of the default font.
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        // With MATCH_PARENT width and one line, an empty title still shows as a full-width
        // HOLDER_COLOR bar.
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
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    protected void initView() {
        placehoder = new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());
        LinearLayout top = getTopView();

        ImageView mCover = getCoverView();
        initInstallButton();
        adchoiceview = adChoiceView(GONE);
        RelativeLayout.LayoutParams adchoiceviewLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the ad-choice view 1 dp in from the container's top-right corner.
        adchoiceviewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adchoiceviewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adchoiceviewLp.topMargin = dpToPx(1);
        adchoiceviewLp.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adchoiceviewLp);
        // Ids must be assigned before the BELOW rules read them through getId; a view without an
        // id reports View.NO_ID, which gives the rule no valid anchor.
        top.setId(createIdView());
        mCover.setId(createIdView());
        installButton.setId(createIdView());
        main.addView(top);
        RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical order comes from the rules, not the addView order: the cover has no rule and
        // sits at the top, the row goes BELOW the cover, and the button goes BELOW the row.
        topLp.addRule(RelativeLayout.BELOW, mCover.getId());
        top.setLayoutParams(topLp);
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        // Each cycle lasts 700 ms of sweep plus 300 ms of delay, about 1 s, and a repeat count of
        // 10 means 11 cycles in total, roughly 11 s of shimmer before it stops.
        builder.setDuration(700);
        // Areas outside the highlight are drawn at 70% opacity during the sweep.
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);
        mButtonShimmer.setShimmer(builder.build());
        main.addView(mButtonShimmer);
        RelativeLayout.LayoutParams installBtnLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        installBtnLp.addRule(RelativeLayout.BELOW, top.getId());
        installBtnLp.topMargin = dpToPx(4);
        installBtnLp.leftMargin = dpToPx(4);
        installBtnLp.rightMargin = dpToPx(4);
        mButtonShimmer.setLayoutParams(installBtnLp);
        // RelativeLayout draws children in add order, so adding the ad-choice view last keeps it
        // drawn over the cover's top-right corner.
        main.addView(mCover);
        main.addView(adchoiceview);
        placehoder.addView(main);
        // Starts the shimmer over the whole ad, separate from the button's own shimmer, which
        // auto-starts.
        placehoder.startShimmer();
        addView(placehoder);
    }
}
