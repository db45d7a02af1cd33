/*
 * Builds a full-screen interstitial ad entirely in code: a translucent dark backdrop, a rounded
 * pill at the top right showing the host app's icon, a "Continue to app" caption, the app label
 * and a close icon, and below it a white card with cover, icon, title, advertiser, rating row,
 * description and call-to-action button. initView must build the pill before the card, because the
 * card is laid out below the pill's id. The overridden getters hand these views to the base class,
 * and getClose returns the pill. startCountdown runs a three-second timer that swaps the app label
 * for "loading..." and only then makes a tap on the pill finish the hosting Activity.
 */
package com.facebook.adx.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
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
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.ViewUtils;
import com.facebook.adx.store.SquareImageView;

/**
 * Implements Countdown so callers can start the close delay after the layout is shown; the timer
 * and the views it edits are fields shared across methods.
 */
public class InterstitialAdViewLayout extends BaseAdView implements Countdown{
    /**
     * Top-right pill built by initCancel; it is the anchor for adsLayout and becomes clickable
     * only when the countdown finishes.
     */
    private RelativeLayout nextLayout;
    /**
     * White card holding every ad asset; returned as the ad container.
     */
    private RelativeLayout adsLayout;
    private Button action;
    private LinearLayout adChoiseView;
    private ImageView cover;
    private TextView description;
    private ImageView icon;
    private TextView title;
    private TextView advertiser;
    /**
     * Kept as a field because the countdown timer rewrites its text on each tick and on finish.
     */
    private TextView appName;
    public InterstitialAdViewLayout(Context context) {
        super(context);
    }

    /**
     * Resolves the "app_name" string by name in the host package at runtime. If the host defines
     * no such string, getIdentifier returns 0 and getString throws Resources.NotFoundException.
     */
    private String getAppLable(Context context) {
        Resources r = context.getResources();
        return r.getString(r.getIdentifier("app_name", "string", context.getPackageName())).toString();
    }
    /**
     * Requires nextLayout to exist already, since the card's BELOW rule reads its id.
     */
    private void initAdsLayout(){
        adsLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        adsLayoutParams.addRule(RelativeLayout.BELOW,nextLayout.getId());
        // A 16dp margin on all sides keeps the card inset from the screen edges and from the pill
        // above it.
        adsLayoutParams.setMargins(Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16));
        adsLayout.setLayoutParams(adsLayoutParams);
        adsLayout.setBackgroundColor(Color.WHITE);
        addView(adsLayout);
        // The cover gets a generated id so the icon and the title can anchor below it.
        cover = new ImageView9x16(getContext());
        cover.setId(ViewUtils.createIdView());
        RelativeLayout.LayoutParams coverImageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        cover.setLayoutParams(coverImageLayoutParams);
        adsLayout.addView(cover);

        adChoiseView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        adChoiseView.setLayoutParams(lp);
        adChoiseView.setOrientation(LinearLayout.HORIZONTAL);
        ImageView adChoiseImageView = adChoise(new ImageView(getContext()));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(dpToPx(10),dpToPx(10));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.setMargins(dpToPx(5),dpToPx(5),0,0);
        adChoiseImageView.setLayoutParams(lp2);
        adChoiseView.addView(adChoiseImageView);
        adsLayout.addView(adChoiseView);

        icon = new ImageView(getContext());
        icon.setId(ViewUtils.createIdView());
        // An 80dp square icon with 32dp margins. Its right margin is what separates it from the
        // title and advertiser text laid out RIGHT_OF it.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(Convert.dpToPx(getContext(),80),Convert.dpToPx(getContext(),80));
        iconLayoutParams.addRule(RelativeLayout.BELOW,cover.getId());
        iconLayoutParams.setMargins(Convert.dpToPx(getContext(),32),Convert.dpToPx(getContext(),32),Convert.dpToPx(getContext(),32),Convert.dpToPx(getContext(),32));
        icon.setLayoutParams(iconLayoutParams);
        adsLayout.addView(icon);
        title = new TextView(getContext());
        title.setId(ViewUtils.createIdView());
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Only top and right margins are set, because the icon's own 32dp right margin already
        // supplies the left spacing.
        titleLayoutParams.topMargin = Convert.dpToPx(getContext(),32);
        titleLayoutParams.rightMargin = Convert.dpToPx(getContext(),32);
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF,icon.getId());
        titleLayoutParams.addRule(RelativeLayout.BELOW,cover.getId());
        title.setTextColor(Color.BLACK);
        title.setLayoutParams(titleLayoutParams);
        adsLayout.addView(title);
        action = new Button(getContext());
        action.setId(ViewUtils.createIdView());
        RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        actionLayoutParams.setMargins(Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16),Convert.dpToPx(getContext(),16));
        // The button is pinned to the bottom of the card, independent of how tall the text blocks
        // above it grow.
        actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        action.setLayoutParams(actionLayoutParams);
        action.setTextColor(Color.WHITE);
        action.setTypeface(null,Typeface.BOLD);
        action.setAllCaps(true);
        action.setBackgroundColor(Color.parseColor("#2466b7"));
        adsLayout.addView(action);

        RelativeLayout layout = getRatingLayout();
        // The rating row needs an id because the description is anchored BELOW it.
        layout.setId(createIdView());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW,icon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        adsLayout.addView(layout);


        description = new TextView(getContext());
        description.setId(ViewUtils.createIdView());
        description.setTextColor(Color.BLACK);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.leftMargin = Convert.dpToPx(getContext(),32);
        descriptionLayoutParams.rightMargin = Convert.dpToPx(getContext(),32);
        // Chain of vertical anchors: cover, then icon, then rating row, then description, so the
        // description moves down if any of them grows.
        descriptionLayoutParams.addRule(RelativeLayout.BELOW,layout.getId());
        description.setLayoutParams(descriptionLayoutParams);
        adsLayout.addView(description);

        advertiser = new TextView(getContext());
        advertiser.setId(ViewUtils.createIdView());
        advertiser.setMaxLines(1);
        advertiser.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams advertiserLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // The advertiser line sits under the title in the column to the right of the icon, with an
        // 8dp gap, and is cut to one line with an ellipsis.
        advertiserLayoutParams.addRule(RelativeLayout.BELOW,title.getId());
        advertiserLayoutParams.addRule(RelativeLayout.RIGHT_OF,icon.getId());
        advertiserLayoutParams.topMargin = Convert.dpToPx(getContext(),8);
        advertiser.setLayoutParams(advertiserLayoutParams);
        adsLayout.addView(advertiser);
    }

    /**
     * Builds the pill as a RelativeLayout with three children: the app icon, a vertical text
     * column RIGHT_OF the icon, and the close icon RIGHT_OF the column. Ids are assigned before
     * the rules that reference them.
     */
    private void initCancel(){
        nextLayout = new RelativeLayout(getContext());
        nextLayout.setId(createIdView());
        RelativeLayout.LayoutParams nextLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        nextLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 16dp top margin pushes the pill below the screen edge, and the 5dp bottom margin is
        // the gap above the card.
        nextLayoutLayoutParams.setMargins(0,Convert.dpToPx(getContext(),16),0,dpToPx(5));
        nextLayout.setLayoutParams(nextLayoutLayoutParams);
        nextLayout.setPadding(dpToPx(10),dpToPx(4),dpToPx(10),dpToPx(4));
        nextLayout.setGravity(Gravity.CENTER);
        GradientDrawable nextLayoutGradientDrawable = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so the rounding does not scale with screen
        // density the way the dp-based sizes do.
        nextLayoutGradientDrawable.setCornerRadius(12);
        nextLayoutGradientDrawable.setColor(Color.WHITE);
        nextLayout.setBackground(nextLayoutGradientDrawable);

        ImageView appIcon = new ImageView(getContext());
        appIcon.setId(createIdView());
        RelativeLayout.LayoutParams appIconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(40),dpToPx(40));

        LinearLayout linear = new LinearLayout(getContext());
        linear.setId(createIdView());
        linear.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(dpToPx(10),dpToPx(5),dpToPx(20),0);

        TextView continueApp = new TextView(getContext());
        continueApp.setText("Continue to app");
        continueApp.setTextColor(Color.GRAY);
        continueApp.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        linear.addView(continueApp);

        appName = new TextView(getContext());
        // Starts with the host app's label; the countdown later replaces and restores this text.
        appName.setText(getAppLable(getContext()));
        appName.setTypeface(null,Typeface.BOLD);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        appName.setTextColor(Color.BLACK);
        linear.addView(appName);
        linearLayoutParams.addRule(RelativeLayout.RIGHT_OF,appIcon.getId());

        // Uses the host package's own icon. On NameNotFoundException the trace is printed and the
        // ImageView stays empty.
        try {
           appIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(getContext().getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView closeIcon = new ImageView(getContext());

        RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(16),dpToPx(16));
        closeIconLayoutParams.setMargins(dpToPx(5),dpToPx(10),0,0);
        closeIconLayoutParams.addRule(RelativeLayout.RIGHT_OF,linear.getId());
        // The close icon is decorative here; the click handling belongs to the whole pill.
        setExistImage(closeIcon);

        // Layout params are assigned only after every rule has been added to them, and children
        // are added in anchor order.
        closeIcon.setLayoutParams(closeIconLayoutParams);
        appIcon.setLayoutParams(appIconLayoutParams);
        linear.setLayoutParams(linearLayoutParams);

        nextLayout.addView(appIcon);
        nextLayout.addView(linear);
        nextLayout.addView(closeIcon);
        addView(nextLayout);
    }

    /**
     * Swaps a view for a SquareImageView in the same parent slot, reusing its index, id and layout
     * params so sibling rules that reference the id still resolve. The view must already have a
     * parent.
     */
    private ImageView replaceWithAdIconView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ImageView imageView = new SquareImageView(getContext());
        imageView.setId(view.getId());
        imageView.setLayoutParams(view.getLayoutParams());
        parent.removeView(view);
        parent.addView(imageView, index);
        return imageView;
    }

    /**
     * Same swap for the media area using a 9:16 image view with center-crop scaling. It returns
     * null when the view has no parent, and nothing changes in that case.
     */
    private ImageView replaceWithMediaView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent!=null){
            int index = parent.indexOfChild(view);
            ImageView imageView = new ImageView9x16(getContext());
            imageView.setId(view.getId());
            imageView.setLayoutParams(view.getLayoutParams());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parent.removeView(view);
            parent.addView(imageView, index);
            return imageView;
        }else {
            return null;
        }
    }

    // Close icon shown next to the app name, embedded as a base64 PNG
    private void setExistImage(ImageView existImage) {
        String existImageStr = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAAXNSR0IArs4c6QAAAFBlWElmTU0AKgAAAAgAAgESAAMAAAABAAEAAIdpAAQAAAABAAAAJgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAGKADAAQAAAABAAAAGAAAAADw6FuzAAABWWlUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iWE1QIENvcmUgNi4wLjAiPgogICA8cmRmOlJERiB4bWxuczpyZGY9Imh0dHA6Ly93d3cudzMub3JnLzE5OTkvMDIvMjItcmRmLXN5bnRheC1ucyMiPgogICAgICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIgogICAgICAgICAgICB4bWxuczp0aWZmPSJodHRwOi8vbnMuYWRvYmUuY29tL3RpZmYvMS4wLyI+CiAgICAgICAgIDx0aWZmOk9yaWVudGF0aW9uPjE8L3RpZmY6T3JpZW50YXRpb24+CiAgICAgIDwvcmRmOkRlc2NyaXB0aW9uPgogICA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgoZXuEHAAABpUlEQVRIDd2USy5EQRSGO4QJhiS2gE14xJR4tC14dAi7oO2CsApLYOARBBswbAaY8H/UiXP73qrqdMKg/+TPrarzunXOqVOr9ToGdcG6eCLei61A1qfimohOV1iS1aP4meGT5Mtix+iTZlM0x1da74gT4kgg623xUjS9Q637xSwOpIHRu7glpoz4mXXxTcSGIEksSmrOZ5OaReG0thYkmq4BKT2IBGiIMWxKMFYh3NAZttSksvCrQeFa31hazAl1GRU9SJfVhO4q4Vgn/MFuSfJ7wJ/jHD2ctd+EZkBGW5dwqxOEUyVJ8cAHIZgPMqk9Pu6KJj+7lyAcdkKUc/RBhoL+q/kgb/+GP0mRv8F5uMp84krk+0ykTuSZt/IsGubC4sIO/HdFG/J9I3bSpuPeONhYh9XbZN9b/9CYMzHEHhpjhR9kQFY+NBwuiCh9iHZdLbOYkQazC1umcBL7kloQbhJLF06QMVbMeZPDHCi8BSEQNdkTKayNa9a8eMYKOpAp7JtG2zRIlw0/c1L1RYcp3BUoPN11JNKWrUDWzC4GZLSgkvUAvgAMiIUBCtm70gAAAABJRU5ErkJggg==";
        // The image is decoded on every call; nothing caches the bitmap.
        byte[] imageByte = Base64.decode(existImageStr,Base64.DEFAULT);
        existImage.setImageBitmap(BitmapFactory.decodeByteArray(imageByte,0,imageByte.length));
    }
    @Override
    protected void initView() {
        // Order matters: initAdsLayout reads nextLayout.getId(), so reversing these calls would
        // hit a null nextLayout.
        initCancel();
        initAdsLayout();
        // ARGB colour with a partial alpha, so the content behind the interstitial shows through a
        // dark scrim.
        setBackgroundColor(Color.parseColor("#A6000000"));
    }

    @Override
    public Button getAdActionView() {
        return action;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adChoiseView;
    }

    @Override
    public ViewGroup getAdContainer() {
        return adsLayout;
    }

    @Override
    public View getAdCoverView() {
        return cover;
    }

    @Override
    public TextView getAdDescriptionView() {
        return description;
    }

    @Override
    public View getAdIconView() {
        return icon;
    }

    @Override
    protected FrameLayout getAdText() {
        // Creates a new badge on every call rather than reusing one.
        FrameLayout container = new FrameLayout(getContext());
        // The badge carries LinearLayout.LayoutParams, so its 3dp top margin applies only when its
        // parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dpToPx(3);
        container.setLayoutParams(layoutParams);
        GradientDrawable adBadgeGradientDrawable = new GradientDrawable();
        adBadgeGradientDrawable.setColor(Color.parseColor("#F7DC6F"));
        // The stroke uses the fill colour, so the 1px border is invisible and only the 2px
        // rounding shows.
        adBadgeGradientDrawable.setStroke(1, Color.parseColor("#F7DC6F"));
        adBadgeGradientDrawable.setCornerRadius(2f);
        container.setBackground(adBadgeGradientDrawable);
        TextView adText = new TextView(getContext());
        FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParam.leftMargin = dpToPx(4);
        textParam.rightMargin = dpToPx(4);
        adText.setLayoutParams(textParam);
        adText.setText("Ad");
        adText.setTextSize(TypedValue.COMPLEX_UNIT_SP,7);
        adText.setTextColor(Color.DKGRAY);
        container.addView(adText);
        return container;
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiser;
    }

    @Override
    public ViewGroup getClose() {
        return nextLayout;
    }

    /**
     * A 3000 ms timer ticking every 1000 ms. The first tick arrives with about 3000 ms left, and
     * later ticks follow as the remaining time drops.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2999 ms gives 2 and shows "loading...", while 999 ms
            // gives 0 and restores the label.
            long secondsUntilFinished = millisUntilFinished / 1000;
            if (secondsUntilFinished > 0){
                appName.setText("loading...");
            }else {
                appName.setText(getAppLable(getContext()));
            }
        }

        @Override
        public void onFinish() {
            // Restores the label even if no tick landed below one second.
            appName.setText(getAppLable(getContext()));
            // Attaching the listener only here means taps on the pill do nothing during the first
            // three seconds. The cast requires the view's context to be an Activity, or the tap
            // throws ClassCastException.
            nextLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)getContext()).finish();
                }
            });
        }
    };

    @Override
    public void startCountdown() {
        // Starts the single timer instance stored in the field; the pill stays inert until
        // onFinish runs.
        countDownTimer.start();
    }
}
