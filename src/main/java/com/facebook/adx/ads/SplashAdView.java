/*
 * Builds a splash-style native ad layout entirely in code, with no XML. initView nests a vertical
 * column inside the shimmer placeholder: a tall cover image, a centred block with a 64dp icon,
 * title and description, and a full-width action button underneath. The getters hand those views
 * to BaseAdView so ad content can be bound into them. The button's rounded purple background comes
 * from createBgAction, which builds its states with createRectangle.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.commons.ResourceUtils;
import com.facebook.adx.commons.ViewUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

public class SplashAdView extends BaseAdView {
    private ImageView cover;
    private TextView title, description, rateDetail;
    private RatingBar ratingBar;
    private ImageView icon;
    private Button actionButton;


    public SplashAdView(Context context) {
        super(context);
    }

    /**
     * Both the pressed and default states use the same colour, so a press shows no colour change.
     * The pressed state must be added first, because StateListDrawable picks the first matching
     * entry and the empty state set matches every state. The 400 ms exit fade smooths the switch
     * between entries.
     */
    private StateListDrawable createBgAction(){
        StateListDrawable newselector = new StateListDrawable();
        newselector.setExitFadeDuration(400);
        newselector.addState(new int[]{android.R.attr.state_pressed}, createRectangle(Color.parseColor("#3e2c9f")));
        newselector.addState(new int[]{}, createRectangle(Color.parseColor("#3e2c9f")));
        return  newselector;
    }
    /**
     * Each call returns a fresh rectangle with 3dp corners, converted to pixels for the current
     * screen density.
     */
    private Drawable createRectangle(int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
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

        // The shimmer placeholder wraps the whole layout; stopShimmer further down leaves it still
        // instead of animating.
        placehoder = new ShimmerFrameLayout(getContext());
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        // The cover keeps a minimum height of 250dp, so the splash holds its size before an image
        // is bound.
        cover = new ImageView9x16(getContext());
        RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cover.setLayoutParams(coverLayoutParams);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setId(ViewUtils.createIdView());
        // Placeholder views are filled with HOLDER_COLOR so that empty slots show as blocks until
        // content is bound.
        cover.setBackgroundColor(HOLDER_COLOR);
        cover.setMinimumHeight(dpToPx(250));
        main.addView(cover);

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setId(ViewUtils.createIdView());

        // The padding is 32dp on each side and 16dp on top, with none at the bottom, so the
        // description sits directly above the button's 20dp top margin.
        mainLayout.setPadding(ResourceUtils.dpToPx(getContext(), 32),ResourceUtils.dpToPx(getContext(), 16),ResourceUtils.dpToPx(getContext(), 32),0);
        icon = new ImageView(getContext());
        icon.setBackgroundColor(HOLDER_COLOR);
        icon.setLayoutParams(new LinearLayout.LayoutParams(ResourceUtils.dpToPx(getContext(), 64), ResourceUtils.dpToPx(getContext(), 64)));
        mainLayout.addView(icon);

        // The title is bold, white and 15sp, at most two lines, cut with an ellipsis at the end
        // and centred horizontally.
        title = new TextView(getContext());
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = ResourceUtils.dpToPx(getContext(),10);
        title.setLayoutParams(titleLayoutParams);
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 15);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setBackgroundColor(HOLDER_COLOR);
        mainLayout.addView(title);

        description = new TextView(getContext());
        // The description takes full width and adds 32dp of inner side padding on top of the
        // parent's 32dp, which narrows its text column further.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = ResourceUtils.dpToPx(getContext(),10);
        description.setLayoutParams(layoutParams2);

        description.setTextSize(TypedValue.COMPLEX_UNIT_SP , 13);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setMaxLines(2);
        description.setTextColor(Color.WHITE);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setPadding(ResourceUtils.dpToPx(getContext(), 32),0,ResourceUtils.dpToPx(getContext(), 32),0);
        description.setBackgroundColor(HOLDER_COLOR);
        mainLayout.addView(description);
        main.addView(mainLayout);

        // The button has a fixed 35dp height with 20dp of space above and 10dp below, and white
        // 13sp text on the purple background.
        actionButton = new Button(getContext());
        RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(getContext(), 35)
        );
        actionLayoutParams.topMargin = ResourceUtils.dpToPx(getContext(), 20);
        actionLayoutParams.bottomMargin = ResourceUtils.dpToPx(getContext(), 10);
        actionButton.setLayoutParams(actionLayoutParams);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackground(createBgAction());
        actionButton.setId(ViewUtils.createIdView());
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP , 13);
        main.addView(actionButton);
        // The order of the adds fixes the top-to-bottom stack: cover, then the icon, title and
        // description block, then the button. main becomes the placeholder's only child before the
        // placeholder is added to this view.
        placehoder.addView(main);
        placehoder.stopShimmer();
        addView(placehoder);
    }
}
