/*
 * Builds a compact native-ad row entirely in code, with no XML layout. An icon sits at the left,
 * an ad-choices strip is pinned top-right, and a shimmering action button is centred vertically on
 * the right. The title, rating row and one-line description stack in the space between them. All
 * of it is nested in a RelativeLayout, which is wrapped in the inherited placeholder shimmer and
 * starts animating at once. The overridden getters hand these views to the base class for binding,
 * and they return null until initView has built them.
 */
package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Small one-row ad layout whose child views are created and positioned in initView, with
 * RelativeLayout rules tying the siblings together by generated ids.
 */
public class AdViewSmall extends BaseAdView {
    private TextView mAppTitle;
    private RatingBar mRatingBar;
    private Button mActionButton;
    private TextView mDescription;
    private ImageView mAppIcon;
    private ShimmerFrameLayout mButtonShimmer;
    private RelativeLayout mainAds;
    private LinearLayout adchoiceview;

    public AdViewSmall(Context context) {
        super(context);
    }

    private String buttonGame = "iVBORw0KGgoAAAANSUhEUgAAAHYAAAAiCAYAAACKuC3wAAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAdqADAAQAAAABAAAAIgAAAAA7ZXoSAAAINklEQVRoBe1bB3AVVRQ9+0NCCRACBJyAoYqCFAEHCyKIZlCKM/QioIAwCozAUKUXQUGKIEURVEpAEJQqbZQmDChF0CG0CEFAKRKCNIFkPXdfNvt/2s//7Ieoe2f277339919e8+75b19X4MPpB9AKC6jAZLREBrKsWmkcejI74MYh9WbBjRcJctZ49ARBxe+QSFs0Krhmrem5n3NvMjqrG9FdegYRp6XeM6TFa9zL0Aa0HCTktfRoMZodbHf21OyBFbfgVK4hbEU1o6AZsnr7UHOfZs0oBEJHYsQgiFabcRnJjVTsPQthnUuZsOwzBo79fdVA4k0tbZaPVpxBuTKoA50vX1Zv4aHA2pGCsoZdYLNmhSs0vUoncUajMmYmI7Tqci5GnChH+PuJPcOegBruF+xVJ15mN0UVABIZlKnJ9st2ZGncZ4CNHZ3y6kAGomSjsUBAbVADaDaJiBXYQeEQGhADJHYGRimyE8F1sh+AxFTg4sCFRcCGh9151IgXsuRqTQQloKhUTKANeapMqWxm7RcQIWPgHwVgYurHDdst37TyiOGBpasVxarYzhN2SPepm3jV7kU1zQimitAL3/nlwinkQ8aEAzVQhI0Y5kwARdZYe+KUkRLoBKnwVoQcONXYE9VICnbK2I+vI39rJe5oHcxESjHBVPN/uFuf4fdJcoKVTiK5jLWfu0GNX91uuBZClR5aOL3foOaOxoIol9xSYhOAqqUAbo1Abo2BvYdBVqPAo7FuL+Z/9fHzwCdxwOHTwGFCwLnmBI0rQPM7APkCfFf7j1tKVhyPd9lLOjb+eTgCCZL84DgIpbUhA3WtR9XO2cAV7m+cnMjMOENoPsU4NQ5PwRl0eTG30A0l2UaPUlAvya484G4RcBeDp4BTBP+VcSPNC56ZflKYw9pwcDDHwOhVSx5dxKAS0TEJnqOzqB8CWD7wfQCR3wGPNIReOx1YBwTcaFlW5UVqhLwJ11sLQ6OK2miwpy1QLFwYGA7y/2K1cYMVS7ZbL9uN1CvNxDVCmg/VrlsuTd5KfD+F0CrkeSnjAmMQou/pTo6cKbXhZHoiCkBmL2aUepVdUxbbtXbdkVM6eCMT2/2yCw9Aija1FNW0nWgON+uJLVhHiV6ck5LrflIN28BX26h66XLjH7cs/H+Y/z0QaV/NRpYMpzucyVw4DjwREVgIafQEjeF1u5SbrVgqCqbvwfigGfcxqNZX5muv1cLVdJ1oD+tt19rAsXxKzR1mTr/dl4NpmbPApO6A4NmAzNWAAsGK7nDP1V8KxmV3o0BpvRgP6muWexnDPtnM0XmosBIW4QWa8NhPCi9qNw0r/KTPeslmTpPP5dNqt7VYsyXGxj5mrKu0xes+jACtWiYsuZLV4ASRZUb7dwQqFkBWP8D0KY+sGon0KKu1c68OkNZUcXMEtCWA2T5Nqt8ghYYXoBA9AHqVAVu3VbP2nXI4mlOufIMoeLhwJsv0ztwYCUlAx3GqXoBu0dToEEtVZZBs3QL8Eq0Ktv0awB797IK1GSyNNNKlrKSKK75UEvg9qWsuDzubWZMlaRJMtRC+VUi5cHAQl4CPnoeLXa74hHrNqllPWA1AW1WB9i0h1bW07xjnUtEALtjrfIn/YHpvYDrjL1RtFAaq/EMcaldJzIfpAeI5OCJKGS1KUkZJoUE09WWViVJ/mQgCEmC9uNh5aqlfPsOw0eUXNlLYrFneVTwW6wkSZWW0rVyiHojPQk4Sj/11z5vnB73BcwiYR5V6QoSUxOo7GM8i5tt8rbFIhY6lvUCapWytGY3AEwuGTji5pPYxaAgIH9edcT+bHKouD6elrvjQ8ZROqL5G1QcNTlcHHjeSDzLmM6WhcoAvH7TWyuf75/lWDKA9bllagOdQ+40Teo4fVTqwXh6dX8qS+rFqffogplhBIBkihJNxyGgnvidyv+FViZmRooqDjxUEhg8B2hJkDOiLo24QEarH/E5v1XQdUrbLT8Bb01T0y1pI8+oVk6BKlOvJZuVJWckL7O6+jVUOwFUjk5UySTahc1EYGVPzd3QnUTgzHSC+4HbMZV+M8RT6sUVwMlRnnU2lno2BYbOBZ6iQ5B41rGBslIzaRJAY+OtGJj20WKhy0erLDqMID/YSs2Re7cAnn5UcYtLP/kHY3Y3oHInFWslaZOEKLs0pD0zc+YAZZiSlKKLl+uBbbPbOpt8xFTj2mIzzmWXZ7NJ9tjCanPOsY3guhT/NZrPgecZaM5nr72fXDIXvXBZWaiIOJ+gkiy5XrARWEEABDxvFE/wJOEpG5kxZxzjZKkHGH3osmXaJPHUlwUM8QZxZ5VsmbrZTi40D8ySYpkxfPOhqr+SJB2M9jmu2vmyMkedtASYO4DWV9lOyTlQVsqSoitlS+N627ooa8OF6QeFJFk61uO+girdEPf5vwBVXpbTecHUyOOMTz069jLeGmV138/f0EoMQns5J8kDxL/DTGaYn4KcZj5rQL7taKgp21ONIGjsU5UtjXZQ+AsK1AAnS3Z09T8ngxgaWPLFUrIbXnGfKn+Z4t4FSbIUwTTy+lHgCFNHmQo5dK80kJiCofG8VGCNzcfcp0pTZj7oJwVxFUF2TcQyp799wU8hTjOfNSCYyR5jtw3k6WIq421fsnHRzA8Si3Xl41zhqh+NnSZ+a8Db9lNTsAGujgkMxakWbd5zzjlIA8pSB6TdUyw9TGexZrd15y8epipy6tn3v3jIm2jyn5AQVONlDOHnWolDOUIDCosYwcbAKJNOZWqx7vwp89zhrHuREHOC6tA914Cdf6NM23nnj89pNRKgsg1/fP4HX49Xq32n2xQAAAAASUVORK5CYII=";

    @Override
    public Button getAdActionView() {
        return mActionButton;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return mainAds;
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
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }

    @Override
    protected void initView() {
        // The outer shimmer spans the full width but only wraps the row's height, and it becomes
        // the single child added to this view at the end of initView.
        placehoder = new ShimmerFrameLayout(getContext());
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mainAds = new RelativeLayout(getContext());
        // Every sibling that other views reference in a RelativeLayout rule needs an id, so each
        // of those views gets one from createIdView before any rule points at it.
        mainAds.setId(createIdView());
        mainAds.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        // The icon is a 50dp square with no position rules, so it stays at the parent's top-left
        // corner. The title, rating and description anchor themselves RIGHT_OF it, with an 8dp gap
        // on its right.
        LinearLayout.LayoutParams params_icon = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        params_icon.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(params_icon);
        mainAds.addView(mAppIcon);
        // The icon is filled with HOLDER_COLOR so its empty slot stays visible under the
        // placeholder shimmer until an image is bound.
        mAppIcon.setBackgroundColor(HOLDER_COLOR);

        // The inherited ad-choices view is pinned to the top-right corner with a 1dp inset and is
        // drawn over the row.
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.topMargin = dpToPx(1);
        params2.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(params2);
        mainAds.addView(adchoiceview);

        mButtonShimmer = new ShimmerFrameLayout(getContext());
        RelativeLayout.LayoutParams params_btn_group = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_btn_group.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_btn_group.addRule(RelativeLayout.CENTER_VERTICAL);
        mButtonShimmer.setId(createIdView());
        // The button shimmer sweeps for 700ms and then pauses 300ms, about one second per cycle,
        // and stops after its repeat count of 10 is used up. Base alpha 0.7 dims the button only
        // slightly between sweeps.
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        builder.setDuration(700);
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);
        mButtonShimmer.setShimmer(builder.build());
        params_btn_group.rightMargin = dpToPx(5);
        mButtonShimmer.setLayoutParams(params_btn_group);

        // The button shimmer starts here, independently of the placeholder shimmer started at the
        // end.
        mButtonShimmer.startShimmer();

        // The small button style keeps the button compact. Zeroing both minimum heights lets the
        // 7dp top and bottom padding plus the 11sp text set the height, instead of the theme's
        // minimum.
        mActionButton = new Button(getContext(), null, android.R.attr.buttonStyleSmall);
        FrameLayout.LayoutParams paramsAction = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAction.topMargin = dpToPx(3);
        mActionButton.setId(createIdView());
        mActionButton.setPadding(dpToPx(10), dpToPx(7), dpToPx(10), dpToPx(7));
        mActionButton.setLayoutParams(paramsAction);
        mActionButton.setMinimumHeight(0);
        mActionButton.setMinHeight(0);
        // The button shows this label until the bound ad supplies its own call-to-action text.
        mActionButton.setText("Install App");
        mActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mButtonShimmer.addView(mActionButton);

        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With MATCH_PARENT width, the title fills exactly the gap between the icon and the button
        // group. It keeps a 10dp right margin and is cut to one line with an ellipsis.
        params_title.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        params_title.addRule(RelativeLayout.LEFT_OF, mButtonShimmer.getId());
        params_title.rightMargin = dpToPx(10);
        mAppTitle.setLayoutParams(params_title);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HOLDER_COLOR);
        mainAds.addView(mAppTitle);

        // The rating view comes from the base class and only gets an id here, because the
        // description below refers to it through BELOW.
        View rating = getRatingLayout();
        rating.setId(createIdView());

        mDescription = new TextView(getContext());
        mDescription.setMaxLines(1);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        RelativeLayout.LayoutParams paramsAdv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description is laid out BELOW the rating view even though the rating is added to
        // mainAds later. RelativeLayout resolves rules by sibling id at measure time, so the order
        // of addView calls does not matter for positioning.
        paramsAdv.addRule(RelativeLayout.BELOW, rating.getId());
        // the button sits inside the shimmer group, so align against the group which is the sibling here
        paramsAdv.addRule(RelativeLayout.LEFT_OF, mButtonShimmer.getId());
        paramsAdv.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        paramsAdv.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(paramsAdv);
        mainAds.addView(mDescription);

        // The button group is added after the title and description, so it is drawn above them
        // wherever they overlap.
        mainAds.addView(mButtonShimmer);

        // The rating row sits under the title in the same horizontal band between the icon and the
        // button group, which chains the stack as title, then rating, then description.
        RelativeLayout.LayoutParams params_rating = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_rating.addRule(RelativeLayout.BELOW, mAppTitle.getId());
        params_rating.addRule(RelativeLayout.LEFT_OF, mButtonShimmer.getId());
        params_rating.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        rating.setLayoutParams(params_rating);
        mainAds.addView(rating);

        // mainAds goes inside the placeholder shimmer, so the whole row shimmers. Only the
        // placeholder is attached to this view.
        placehoder.addView(mainAds);
        placehoder.startShimmer();
        addView(placehoder);
    }

}
