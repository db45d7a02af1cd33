/*
 * Full-screen activity that shows one native ad as a splash page. onCreate reads optional
 * "placement" and "background_color" intent extras. It builds a top bar with this app's icon, its
 * label and a close button, then adds a vertically centered MonsterNativeAdView rendered through
 * SplashAdView and starts its load. Everything sits over a background color and a bottom-aligned
 * image loaded from the app's assets. The activity finishes when the close button is tapped or the
 * ad reports an error.
 */
package com.appsflyer.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.commons.ViewUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;

public class SplashAdsActivity extends Activity {
    private String hoderColor = "#dddddd";
    private ImageView closeImage;
    private View top;
    private ImageView iconApp;
    private TextView title;
    private MonsterNativeAdView nativeAdView;
    /**
     * placement and backgroundColor are the defaults used when the intent carries no matching
     * extra.
     */
    private String placement = "native";
    private RelativeLayout layout;
    private String backgroundColor = "#020111";
    private ShimmerFrameLayout hoderLayout;

    /**
     * Builds an 80 dp bar with 16 dp padding: the icon at the left, a 32 dp close button at the
     * right edge, and the title column stretched between them. It also sets the iconApp and title
     * fields that showAppInfo fills later.
     */
    private View getTopView() {
        RelativeLayout layout = new RelativeLayout(SplashAdsActivity.this);
        int padding = ResourceUtils.dpToPx(SplashAdsActivity.this, 16);
        layout.setPadding(padding, padding, padding, padding);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(SplashAdsActivity.this, 80));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.setLayoutParams(layoutParams);
        layout.setId(ViewUtils.createIdView());
        iconApp = new ImageView(SplashAdsActivity.this);
        iconApp.setId(ViewUtils.createIdView());
        layout.addView(iconApp);

        closeImage = new ImageView(SplashAdsActivity.this);
        LayoutParams layoutParamClose = new LayoutParams(ResourceUtils.dpToPx(
                SplashAdsActivity.this, 32), ResourceUtils.dpToPx(
                SplashAdsActivity.this, 32));
        layoutParamClose.leftMargin = ResourceUtils.dpToPx(
                SplashAdsActivity.this, 16);
        layoutParamClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamClose.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImage.setLayoutParams(layoutParamClose);
        closeImage.setId(ViewUtils.createIdView());
        closeImage.setAlpha(0.6f);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing asset yields null, which leaves the close image blank but still clickable.
        Drawable imageClose = imageAsset(SplashAdsActivity.this, "ic_close.png");
        closeImage.setImageDrawable(imageClose);
        layout.addView(closeImage);
        LinearLayout linearLayout = new LinearLayout(SplashAdsActivity.this);
        LayoutParams linearLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These rules anchor to the ids assigned earlier. Without those ids, the title column
        // would not sit between the icon and the close button.
        linearLayoutParam.addRule(RelativeLayout.LEFT_OF, closeImage.getId());
        linearLayoutParam.addRule(RelativeLayout.RIGHT_OF, iconApp.getId());
        linearLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayoutParam.leftMargin = ResourceUtils.dpToPx(
                SplashAdsActivity.this, 16);
        linearLayoutParam.rightMargin = ResourceUtils.dpToPx(
                SplashAdsActivity.this, 16);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(linearLayout);
        title = new TextView(SplashAdsActivity.this);
        title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.WHITE);
        title.setAlpha(0.6f);
        linearLayout.addView(title);
        return layout;
    }
    /**
     * Decodes an asset file into a Drawable and returns null when the file can't be opened.
     */
    private static Drawable imageAsset(Context context, String path) {
		try {
			return Drawable.createFromStream(context.getAssets().open(path), null);
		} catch (IOException e) {
			return null;
		}

	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra overrides its default only when present. Color.parseColor below throws
        // IllegalArgumentException on a value it can't read, such as "#12".
        String placement = getIntent().getStringExtra("placement");
        String backgroundColor = getIntent().getStringExtra("background_color");
        if (placement != null)
            this.placement = placement;
        if (backgroundColor != null)
            this.backgroundColor = backgroundColor;

        layout = new RelativeLayout(SplashAdsActivity.this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        top = getTopView();
        layout.addView(top);
        // Must run after getTopView, because it writes into the iconApp and title views that
        // getTopView creates.
        showAppInfo();
        // Must run after layout is created, because initNative adds the ad view to it.
        initNative();
        FrameLayout parent = new FrameLayout(SplashAdsActivity.this);
        FrameLayout.LayoutParams holderLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(holderLayoutParams);
        parent.setBackgroundColor(Color.parseColor(this.backgroundColor));
        // Added before layout, so it is drawn behind the top bar and the ad, anchored to the
        // bottom center.
        ImageView backgroundHolder = new ImageView9x16(this);
        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        backgroundParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        backgroundHolder.setLayoutParams(backgroundParam);
        backgroundHolder.setBackground(imageAsset(this, "ad_background.jpg"));
        parent.addView(backgroundHolder);
        parent.addView(layout);
        setContentView(parent);
    }

    private void initNative() {
        nativeAdView = new MonsterNativeAdView(SplashAdsActivity.this, placement);
        nativeAdView.setCustomAdview(new SplashAdView(this));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centers the ad vertically in the page, with 20 dp margins on each side.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = ResourceUtils.dpToPx(this, 20);
        layoutParams.rightMargin = ResourceUtils.dpToPx(this, 20);
        nativeAdView.setLayoutParams(layoutParams);
        nativeAdView.setAdListener(new MonsterAdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError() {
                // A failed ad load closes the splash page instead of leaving an empty card on
                // screen.
                finish();
            }

            @Override
            public void onAdClosed() {

            }
        });
        nativeAdView.loadAd();
        layout.addView(nativeAdView);
    }

    private void showAppInfo() {
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
            iconApp.setImageDrawable(drawable);
            ApplicationInfo applicationInfo = getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is a plain string in nonLocalizedLabel; otherwise
            // the string resource with that id is resolved.
            title.setText(stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
