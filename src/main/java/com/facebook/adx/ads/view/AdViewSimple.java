/*
 * Builds a compact native-ad layout in code: a 64 dp icon at the left of a row, beside a column
 * with a bold one-line title, a fixed italic "Sponsored" label and an install button wrapped in a
 * shimmer, plus the ad-choice view pinned to the top-right of the container. initView creates
 * every view through private init helpers that store their views in fields, and nests them as
 * placehoder, then container, then the horizontal row, then the text column. The overridden
 * getters return those fields to the base class, so each is null before initView runs.
 */
package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewSimple extends BaseAdView {

    private RelativeLayout container;
    private ImageView mAppIcon;
    private TextView mAppTitle;
    private Button installButton;

    private ShimmerFrameLayout mButtonShimmer;
    private TextView mSponsored;
    private LinearLayout adchoiceview;

    public AdViewSimple(Context context) {
        super(context);
    }

    private void initAppIcon() {
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        // The icon takes 64 dp plus an 8 dp right margin, so the text column starts 72 dp from the
        // row's left edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64));
        layoutParams.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(layoutParams);
        // Gives the icon a visible HOLDER_COLOR block while it has no image.
        mAppIcon.setBackgroundColor(HOLDER_COLOR);
    }

    private void initInstallButton() {
        installButton = new Button(getContext());
        installButton.setId(createIdView());
        // WRAP_CONTENT width sizes the button to its text plus 25 dp of padding on each side,
        // rather than to the column width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, dpToPx(4), 0, 0);
        installButton.setLayoutParams(layoutParams);
        // Both minimum heights are cleared so the button's height comes only from its 11 sp text
        // and 6 dp of padding above and below.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(25), dpToPx(6), dpToPx(25), dpToPx(6));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    private void initSponsor() {
        // Has no id and no getter, so this label keeps its fixed text and is never handed to the
        // base class.
        mSponsored = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSponsored.setLayoutParams(layoutParams);
        mSponsored.setText("Sponsored");
        mSponsored.setTypeface(null, Typeface.ITALIC);
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(layoutParams);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Keeps an empty title visible as a full-width HOLDER_COLOR bar one line tall.
        mAppTitle.setBackgroundColor(HOLDER_COLOR);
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
        return container;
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
        int backgroundColor = Color.parseColor("#F6F6F6");

        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) backgroundDrawable).getColor();
        }
        placehoder = new ShimmerFrameLayout(getContext());
        // RelativeLayout params with WRAP_CONTENT height let the placeholder grow only as tall as
        // its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        placehoder.setLayoutParams(layoutParams);

        container = new RelativeLayout(getContext());
        // FrameLayout params are used because the container's parent is the ShimmerFrameLayout;
        // the 4 dp margins inset the whole ad on every side.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        container.setLayoutParams(containerLayoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        adchoiceview = adChoiceView(GONE);
        RelativeLayout.LayoutParams adRl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the ad-choice view 1 dp in from the container's top-right corner; the row has no
        // rule and also starts at the top-left.
        adRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adRl.topMargin = dpToPx(1);
        adRl.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adRl);
        container.addView(adchoiceview);

        initAppIcon();
        linearLayout.addView(mAppIcon);

        LinearLayout txtLayout = new LinearLayout(getContext());
        txtLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT here fills the row width left after the icon's 72 dp.
        txtLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        initTitle();
        initSponsor();
        txtLayout.addView(mAppTitle);
        txtLayout.addView(mSponsored);

        initInstallButton();
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        // Same timing as the larger layout: 700 ms of sweep plus 300 ms of delay per cycle, and 11
        // cycles in total, roughly 11 s.
        builder.setDuration(700);
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);
        mButtonShimmer.setShimmer(builder.build());
        // The shimmer wrapper, not the bare button, goes into the column, so the button sits below
        // the title and label inside its shimmer.
        txtLayout.addView(mButtonShimmer);
        linearLayout.addView(txtLayout);

        container.addView(linearLayout);

        placehoder.addView(container);
        // Starts the placeholder's shimmer over the whole ad; the button's shimmer auto-starts on
        // its own.
        placehoder.startShimmer();

        addView(placehoder);
    }
}
