/*
 * Builds a full-screen ad page in code. A cover image sits at the top and a wide green action
 * button is pinned to the bottom. A vertical, centred column between them holds the icon, title,
 * advertiser name, small rating bar, a hidden rating detail and the description. A round close
 * button in the top-right corner finishes the hosting Activity. The overridden getters expose
 * these views for binding, while the container getter defers to the base class.
 */
package com.facebook.adx.ads.view;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.ImageView9x16;
import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.ResourceUtils;
import com.facebook.adx.commons.ViewUtils;

public class FullScreenAdView extends BaseAdView {

    private ImageView cover;
    private ImageView icon;
    private ImageView close;
    private ImageView store;
    private TextView title;
    private TextView description;
    private RatingBar ratingBar;
    private TextView rateDetail;
    private Button actionButton;
    private TextView advertiserName;

    public FullScreenAdView(Context context) {
        super(context);
    }

    /**
     * This builds the round backdrop behind the close icon: a white oval whose alpha byte 0x90
     * (144 of 255) makes it about 56% opaque.
     */
    private Drawable createBg() {
        GradientDrawable defaultColor = new GradientDrawable();
        defaultColor.setShape(GradientDrawable.OVAL);
        defaultColor.setColor(Color.parseColor("#90FFFFFF"));
        return defaultColor;
    }

    /**
     * This builds a flat rectangle with 3dp rounded corners in the given color, used for both
     * states of the action button's background.
     */
    private Drawable createRectangle(int color) {
        GradientDrawable defaultColor = new GradientDrawable();
        defaultColor.setShape(GradientDrawable.RECTANGLE);
        defaultColor.setCornerRadius(ResourceUtils.dpToPx(getContext(), 3));
        defaultColor.setColor(color);
        return defaultColor;
    }

    /**
     * The pressed state is added before the empty state set because a StateListDrawable uses the
     * first entry that matches. The empty set matches every state, so listing it first would hide
     * the darker pressed color. The 400ms exit fade eases the change back from pressed.
     */
    private StateListDrawable createBgAction() {
        StateListDrawable selection = new StateListDrawable();
        selection.setExitFadeDuration(400);
        selection.addState(new int[]{android.R.attr.state_pressed}, createRectangle(Color.parseColor("#298c13")));
        selection.addState(new int[]{}, createRectangle(Color.parseColor("#37af1c")));
        return selection;
    }

    @Override
    protected void initView() {
        // The cover is added first and given an id so that the body column can be placed BELOW it.
        cover = new ImageView9x16(getContext());
        cover.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setId(ViewUtils.createIdView());
        addView(cover);
        // The action button spans the width minus 32dp on each side and sits 16dp above the bottom
        // edge. Its id is the body's lower bound.
        actionButton = new Button(getContext());
        RelativeLayout.LayoutParams paramsAction = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsAction.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsAction.leftMargin = ResourceUtils.dpToPx(getContext(), 32);
        paramsAction.rightMargin = ResourceUtils.dpToPx(getContext(), 32);
        paramsAction.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        paramsAction.bottomMargin = ResourceUtils.dpToPx(getContext(), 16);
        actionButton.setLayoutParams(paramsAction);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackground(createBgAction());
        actionButton.setId(ViewUtils.createIdView());
        addView(actionButton);
        // Using ABOVE the button and BELOW the cover, with MATCH_PARENT height, makes the body
        // fill exactly the space between them, whatever the cover's measured height.
        LinearLayout body = new LinearLayout(getContext());
        RelativeLayout.LayoutParams paramsBody = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsBody.addRule(RelativeLayout.ABOVE, actionButton.getId());
        paramsBody.addRule(RelativeLayout.BELOW, cover.getId());
        body.setLayoutParams(paramsBody);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(ResourceUtils.dpToPx(getContext(), 32), ResourceUtils.dpToPx(getContext(), 16),
                ResourceUtils.dpToPx(getContext(), 32), 0);
        addView(body);
        icon = new ImageView(getContext());
        LinearLayout.LayoutParams params_ic = new LinearLayout.LayoutParams(ResourceUtils.dpToPx(getContext(), 64),
                ResourceUtils.dpToPx(getContext(), 64));
        icon.setLayoutParams(params_ic);
        body.addView(icon);
        title = new TextView(getContext());
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title_params.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        title.setLayoutParams(title_params);
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        body.addView(title);
        advertiserName = new TextView(getContext());
        LinearLayout.LayoutParams params_advertiser = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        advertiserName.setLayoutParams(params_advertiser);
        advertiserName.setTextColor(Color.BLACK);
        advertiserName.setAlpha(0.5f);
        advertiserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        body.addView(advertiserName);
        // The small rating bar style keeps the stars compact, and they sit 16dp below the
        // advertiser name.
        ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        LinearLayout.LayoutParams paramsRating = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsRating.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        ratingBar.setLayoutParams(paramsRating);
        body.addView(ratingBar);
        rateDetail = new TextView(getContext());
        LinearLayout.LayoutParams params_rating = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rateDetail.setLayoutParams(params_rating);
        // Set to GONE, the rating detail takes no space in the column, and nothing in initView
        // makes it visible.
        rateDetail.setVisibility(GONE);
        rateDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        body.addView(rateDetail);
        // The description's own 32dp side padding adds to the body's 32dp padding. Its text is
        // therefore inset 64dp from each screen edge and limited to two lines with an ellipsis.
        description = new TextView(getContext());
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionParams.topMargin = ResourceUtils.dpToPx(getContext(), 32);
        description.setLayoutParams(descriptionParams);
        description.setLayoutParams(descriptionParams);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setMaxLines(2);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setPadding(ResourceUtils.dpToPx(getContext(), 32), 0, ResourceUtils.dpToPx(getContext(), 32), 0);
        body.addView(description);
        // The close button is a 24dp square with an 8dp inset that defaults to the parent's top
        // and is aligned right. It is added last, so it draws over the cover.
        close = new ImageView(getContext());
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(Convert.dpToPx(getContext(), 24),
                Convert.dpToPx(getContext(), 24));
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.rightMargin = Convert.dpToPx(getContext(), 8);
        closeLayout.topMargin = Convert.dpToPx(getContext(), 8);
        close.setLayoutParams(closeLayout);
        close.setBackground(createBg());
        close.setImageBitmap(BitmapUtils.bitmapFromBase64("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII="));
        // Clicking the close button casts the context to Activity and finishes it, so this view
        // must be created with an Activity context or the click throws ClassCastException.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
        addView(close);
    }

    /**
     * No container of its own is built here, so the base class's container is returned unchanged.
     */
    @Override
    public ViewGroup getAdContainer() {
        return super.getAdContainer();
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public ImageView getAdIconView() {
        return icon;
    }

    @Override
    public TextView getAdDescriptionView() {
        return description;
    }

    @Override
    public ImageView getAdCoverView() {
        return cover;
    }

    @Override
    public RatingBar getAdRating() {
        return ratingBar;
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiserName;
    }

    @Override
    public Button getAdActionView() {
        return actionButton;
    }

    @Override
    public ImageView getStoreView() {
        return store;
    }
}
