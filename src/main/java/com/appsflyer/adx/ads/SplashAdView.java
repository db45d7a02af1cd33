/*
 * Builds a vertical native-ad card in code and fills it from a MonsterAd. initView stacks a cover
 * image, a centered block with icon, title and description, and a full-width action button, all
 * inside a shimmer layout. The overridden getters hand those views to BaseAdView.
 * showAd(MonsterAd) loads the images through the shared ImageLoader, sets the texts and rating,
 * and makes the button open the store listing. showAd uses the views initView creates, so initView
 * must have run first.
 */
package com.appsflyer.adx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.monster.BaseAdView;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.commons.ViewUtils;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

public class SplashAdView extends BaseAdView {
	/**
	 * These fields are created in initView and are null before it runs; the overridden getters
	 * return them.
	 */
	private ImageView icon, cover;
	private TextView title, description, rateDetail;
	private RatingBar ratingBar;
	private Button actionButton;

	public SplashAdView(Context context) {
		super(context);
	}

	/**
	 * The pressed and default states use the same fill, so pressing the button shows no visible
	 * change.
	 */
	private StateListDrawable createBgAction() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.setExitFadeDuration(400);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				createRectangle(Color.parseColor("#3e2c9f")));
		// An empty state set matches every state. It must come after the pressed entry, or it
		// would match first and hide that entry.
		stateListDrawable.addState(new int[] {}, createRectangle(Color.parseColor("#3e2c9f")));
		return stateListDrawable;
	}

	private Drawable createRectangle(int color) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// A 3 dp corner radius, converted to pixels for the current screen density.
		gradientDrawable.setCornerRadius(ResourceUtils.dpToPx(getContext(), 3));
		gradientDrawable.setColor(color);
		return gradientDrawable;
	}

	@Override
	public Button getAdActionView() {
		return actionButton;
	}

	@Override
	public ImageView getAdCoverView() {
		return cover;
	}

	@Override
	public TextView getAdDescriptionView() {
		return description;
	}

	@Override
	public ImageView getAdIconView() {
		return icon;
	}

	@Override
	public RatingBar getAdRating() {
		return ratingBar;
	}

	@Override
	public TextView getAdTitleView() {
		return title;
	}

	@Override
	protected void initView() {
		// The shimmer layout wraps the whole card; stopShimmer at the end of initView leaves it
		// static.
		placehoder = new ShimmerFrameLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		placehoder.setLayoutParams(layoutParams);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The 250 dp minimum height and HODER_COLOR background give the cover a visible
		// placeholder until a banner image arrives.
		cover = new ImageView9x16(getContext());
		RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cover.setLayoutParams(layoutParamsImage);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cover.setId(ViewUtils.createIdView());
		cover.setBackgroundColor(HODER_COLOR);
		cover.setMinimumHeight(dpToPx(250));
		linearLayout.addView(cover);

		LinearLayout mid_linearLayout = new LinearLayout(getContext());
		mid_linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mid_linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mid_linearLayout.setOrientation(LinearLayout.VERTICAL);
		mid_linearLayout.setId(ViewUtils.createIdView());
		// 32 dp side padding and 16 dp top padding, with none at the bottom because the button
		// below carries its own top margin.
		mid_linearLayout.setPadding(
				ResourceUtils.dpToPx(getContext(), 32),
				ResourceUtils.dpToPx(getContext(), 16),
				ResourceUtils.dpToPx(getContext(), 32), 0);

		
		icon = new ImageView(getContext());
		icon.setBackgroundColor(HODER_COLOR);
		icon.setLayoutParams(new LinearLayout.LayoutParams(ResourceUtils.dpToPx(
				getContext(), 64), ResourceUtils.dpToPx(getContext(), 64)));
		mid_linearLayout.addView(icon);
		
		title = new TextView(getContext());
		LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsTitle.topMargin = ResourceUtils.dpToPx(getContext(), 10);
		title.setLayoutParams(layoutParamsTitle);
		title.setTypeface(null, Typeface.BOLD);
		// The title and the description each stop at two lines, with an ellipsis at the end.
		title.setMaxLines(2);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setBackgroundColor(HODER_COLOR);
		mid_linearLayout.addView(title);

		description = new TextView(getContext());
		LinearLayout.LayoutParams layoutParams2Des = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2Des.topMargin = ResourceUtils.dpToPx(getContext(), 10);
		description.setLayoutParams(layoutParams2Des);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		description.setGravity(Gravity.CENTER_HORIZONTAL);
		description.setMaxLines(2);
		description.setTextColor(Color.WHITE);
		description.setEllipsize(TextUtils.TruncateAt.END);
		// The description adds its own 32 dp side padding inside the block's 32 dp, which narrows
		// its text further.
		description.setPadding(ResourceUtils.dpToPx(getContext(), 32), 0, ResourceUtils.dpToPx(getContext(), 32), 0);
		description.setBackgroundColor(HODER_COLOR);
		mid_linearLayout.addView(description);

		ratingBar = new RatingBar(getContext());
		rateDetail = new TextView(getContext());


		linearLayout.addView(mid_linearLayout);

		actionButton = new Button(getContext());
		// Full width and 35 dp high, with margins of 20 dp above and 10 dp below.
		RelativeLayout.LayoutParams layoutParamsAciton = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(getContext(), 35));
		layoutParamsAciton.topMargin = ResourceUtils.dpToPx(getContext(), 20);
		layoutParamsAciton.bottomMargin = ResourceUtils.dpToPx(getContext(), 10);
		actionButton.setLayoutParams(layoutParamsAciton);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setBackground(createBgAction());
		actionButton.setId(ViewUtils.createIdView());
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		linearLayout.addView(actionButton);

		placehoder.addView(linearLayout);
		placehoder.stopShimmer();

		// Only the shimmer layout is added to this view; every other view hangs beneath it.
		addView(placehoder);
	}

	@Override
	public void showAd(AmazonAd amazonAd) {

	}


	@Override
	public void showAd(final MonsterAd monsterAd) {
		// A null banner leaves the cover showing its placeholder color. The icon is loaded without
		// a null check.
		if (monsterAd.getBanner() != null) {
        	ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getBanner(), getAdCoverView());
		}
		getAdTitleView().setText(monsterAd.getTitle());
		ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getIcon(),getAdIconView());
		getAdDescriptionView().setText(monsterAd.getDescription());
		getAdActionView().setText(monsterAd.getCallAction());
		// A null or non-numeric rate shows as no stars.
		try {
			getAdRating().setRating(Float.parseFloat(monsterAd.getRate()));
		} catch (NumberFormatException | NullPointerException e) {
			getAdRating().setRating(0f);
		}
		// Skips both a null name and the literal text "null"; in either case the advertiser view
		// is left untouched.
		if (monsterAd.getDevName() != null && !monsterAd.getDevName().equals("null")) {
			getAdvertiserView().setText(monsterAd.getDevName());
		} 
			
		// rateDetail is created in initView but is not added to the layout.
		if (monsterAd.getRateCount() != null) {
			rateDetail.setVisibility(View.VISIBLE);
			// For example, rate "4.5" and count "120" produce "(4.5 - 120 reviews)".
			rateDetail.setText(String.format("(%s - %s reviews)",monsterAd.getRate(), monsterAd.getRateCount()));
		}
		// The listener captures monsterAd, so each showAd call retargets the button to the latest
		// ad.
		getAdActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
              			monsterAd.goPlayStore(getContext());
					}
				});
		}
	}
