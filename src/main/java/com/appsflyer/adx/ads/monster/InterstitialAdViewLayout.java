/*
 * Builds an interstitial ad screen entirely in code: a round countdown badge in the top-right
 * corner and, below it, a white card holding a cover image, an icon, a title, a rating line, a
 * description and a call-to-action button. initView creates these views once, and the getters
 * expose them to the base class. showAd(MonsterAd) fills them from the ad, swapping the icon and
 * cover placeholders for a square and a 9x16 image view before the images load. It then paints a
 * random dark gradient behind the card and starts a six-second countdown. When the countdown
 * finishes, the badge turns into "X", and a click on it finishes the hosting Activity.
 */
package com.appsflyer.adx.ads.monster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.ImageView9x16;
import com.appsflyer.adx.commons.Convert;
import com.appsflyer.adx.commons.ViewUtils;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.appsflyer.adx.store.SquareImageView;

import java.util.Random;

public class InterstitialAdViewLayout extends BaseAdView implements Countdown, GradientBackground {
    private TextView title;
    private TextView description;
    private Button action;
    private ImageView icon;
    private ImageView cover;
    private TextView advertiser;

    /**
     * Round badge that shows the remaining seconds and becomes the close control once the
     * countdown ends; both initAdsLayout and the timer depend on it.
     */
    private TextView cancel;

    public InterstitialAdViewLayout(Context context) {
        super(context);
    }

    @Override
    public View getAdCoverView() {
        return cover;
    }

    @Override
    public View getAdIconView() {
        return icon;
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public TextView getAdDescriptionView() {
        return description;
    }

    @Override
    public Button getAdActionView() {
        return action;
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiser;
    }

    /**
     * initCancel must run before initAdsLayout because the card is positioned BELOW the badge's
     * generated id. The black background fills the 16dp margins around the card until
     * setBackgroundGradient replaces it.
     */
    @Override
    protected void initView() {
        initCancel();
        initAdsLayout();
        setBackgroundColor(Color.BLACK);
    }

    private void initCancel() {
        cancel = new TextView(getContext());
        cancel.setId(ViewUtils.createIdView());
        cancel.setTypeface(null, Typeface.BOLD);
        cancel.setTextColor(Color.WHITE);
        cancel.setBackground(createBgCancel());
        // Placeholder label that stays until the first timer tick overwrites it.
        cancel.setText("5");
        // A 36x36dp square with the oval background gives a circle, inset 16dp from the top and
        // right edges.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(Convert.dpToPx(getContext(), 36), Convert.dpToPx(getContext(), 36));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setLayoutParams(layoutParams);
        addView(cancel);
    }

    private Drawable createBgCancel() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor("#333333"));
        return gradientDrawable;
    }

    private void initAdsLayout() {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout adsView = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Anchoring the card below the badge keeps the two from overlapping. With MATCH_PARENT
        // height, the card fills the rest of the screen less its 16dp margins on each side.
        layoutParams.addRule(RelativeLayout.BELOW, cancel.getId());
        layoutParams.topMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.leftMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.bottomMargin = Convert.dpToPx(getContext(), 16);
        adsView.setLayoutParams(layoutParams);
        adsView.setBackgroundColor(Color.WHITE);
        addView(adsView);

        cover = new ImageView9x16(getContext());
        cover.setId(ViewUtils.createIdView());
        // Full card width with wrap-content height; the icon and title rules below refer to this
        // view's id, so the id is set first.
        cover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adsView.addView(cover);

        icon = new ImageView(getContext());
        icon.setId(ViewUtils.createIdView());
        // An 80dp icon under the cover with 32dp margins on all sides. The title and advertiser
        // line are laid out to its right, and the description below it.
        layoutParams = new RelativeLayout.LayoutParams(Convert.dpToPx(getContext(), 80), Convert.dpToPx(getContext(), 80));
        layoutParams.addRule(RelativeLayout.BELOW, this.cover.getId());

        layoutParams.leftMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.topMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.bottomMargin = Convert.dpToPx(getContext(), 32);

        icon.setLayoutParams(layoutParams);
        adsView.addView(icon);

        title = new TextView(getContext());
        title.setId(ViewUtils.createIdView());
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        // Titles are capped at two lines and end with an ellipsis, so a long title cannot push the
        // advertiser line down indefinitely.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        layoutParams.addRule(RelativeLayout.BELOW, this.cover.getId());
        title.setLayoutParams(layoutParams);
        adsView.addView(title);

        action = new Button(getContext());
        action.setId(ViewUtils.createIdView());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.leftMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.bottomMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.topMargin = Convert.dpToPx(getContext(), 16);
        // The button is pinned to the card's bottom edge instead of chained below the description,
        // so it stays in place whatever the text lengths.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        action.setLayoutParams(layoutParams);

        action.setTextColor(Color.WHITE);
        action.setTypeface(null, Typeface.BOLD);
        action.setAllCaps(true);
        action.setBackgroundColor(Color.parseColor("#2466b7"));
        adsView.addView(action);

        description = new TextView(getContext());
        description.setId(ViewUtils.createIdView());
        description.setTextColor(Color.BLACK);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Convert.dpToPx(getContext(), 32);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 32);
        // The description hangs below the icon, not below the title. The icon's 80dp height plus
        // its 32dp bottom margin sets where the text starts.
        layoutParams.addRule(RelativeLayout.BELOW, icon.getId());
        description.setLayoutParams(layoutParams);
        adsView.addView(description);

        advertiser = new TextView(getContext());
        advertiser.setId(ViewUtils.createIdView());
        advertiser.setTextColor(Color.BLACK);
        advertiser.setMaxLines(1);
        advertiser.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Below the title and right of the icon, 8dp down; a single line with an ellipsis holds
        // the rating text built in showAd.
        layoutParams.addRule(RelativeLayout.BELOW, this.title.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, this.icon.getId());
        layoutParams.topMargin = Convert.dpToPx(getContext(), 8);

        advertiser.setLayoutParams(layoutParams);
        adsView.addView(advertiser);
    }

    /**
     * Each RGB channel is drawn from 0 to 99 out of 255, so the color is always dark. For example,
     * draws of 42, 7 and 88 give rgb(42, 7, 88). A new Random is created on every call.
     */
    private int randomDarkColor() {
        Random random = new Random();
        return Color.rgb(random.nextInt(100), random.nextInt(100), random.nextInt(100));
    }

    @Override
    public void setBackgroundGradient(int width, int height) {
        GradientDrawable.Orientation mGradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

        int mStartColor = randomDarkColor();
        int mCenterColor = randomDarkColor();

        setBackground(new GradientDrawable(mGradientOrientation,
                new int[] {
                        mStartColor,
                        mCenterColor
                }));
    }

    /**
     * Swaps the view for a SquareImageView at the same child index, keeping its id and layout
     * params. The sibling rules that point at the icon id (title and advertiser RIGHT_OF,
     * description BELOW) keep resolving, and the drawing order is kept. The view must be attached,
     * because its parent is used without a null check.
     */
    private ImageView replaceWithAdIconView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        SquareImageView newView = new SquareImageView(getContext());
        newView.setId(view.getId());
        newView.setLayoutParams(view.getLayoutParams());
        parent.removeView(view);
        parent.addView(newView, index);
        return newView;
    }

    /**
     * Same in-place swap as for the icon, but it creates a 9x16 view that center-crops the banner.
     * When the view has no parent, it returns null instead of swapping.
     */
    private ImageView replaceWithMediaView(View view){
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ImageView newView = new ImageView9x16(getContext());
            newView.setId(view.getId());
            newView.setLayoutParams(view.getLayoutParams());
            newView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parent.removeView(view);
            parent.addView(newView, index);
            return newView;
        } else {
            return null;
        }
    }

    @Override
    public void showAd(MonsterAd monsterAd) {
        getAdTitleView().setText(monsterAd.getTitle());
        ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getIcon(), replaceWithAdIconView(getAdIconView()));
        ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getBanner(), replaceWithMediaView(getAdCoverView()));

        getAdDescriptionView().setText(monsterAd.getDescription());
        getAdActionView().setText(monsterAd.getCallAction());
        // For example, if getRate gives 4.5 and getRateCount gives 1200, the line reads "4.5 ★ (
        // 1200+ )".
        getAdvertiserView().setText(monsterAd.getRate() + " \u2605 " + String.format("( %s+ )", monsterAd.getRateCount()));
        setBackgroundGradient(0, 0);
        startCountdown();
    }

    @Override
    public void showAd(AmazonAd amazonAd) {

    }

    @Override
    public void startCountdown() {
        countDownTimer.start();
    }

    /**
     * A six-second total with one-second ticks. Created as a field initializer, it uses cancel
     * only when callbacks run, so cancel must exist by the time startCountdown is called.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 5999 ms left shows "5". A tick that arrives with less
            // than 1000 ms left gives 0 and shows "X" before onFinish runs, but the badge only
            // becomes clickable in onFinish.
            long seconds = millisUntilFinished / 1000;
            if (seconds > 0) {
                cancel.setText(Long.toString(seconds));
            } else {
                cancel.setText("X");
            }
        }

        @Override
        public void onFinish() {
            // The close listener is attached only here, so clicks on the badge do nothing during
            // the countdown. The click casts the context to Activity, so this view must have been
            // created with an Activity context.
            cancel.setText("X");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.wtf("InterstitialAdViewLayout", "click finish");
                    ((Activity)getContext()).finish();
                }
            });
        }
    };
}
