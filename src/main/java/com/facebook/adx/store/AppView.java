/*
 * Builds one card for a single app in the store grid: an icon, a two-line title and a button whose
 * label, colour and click action depend on whether the app is installed. Callers fill a card
 * through setApp, setStoreOptions, setTitle, loadIcon and setAppInstalled. setAppInstalled(false)
 * reads the accent colour at call time, so setStoreOptions must come first. The button listeners
 * read the app field only when tapped, so setApp must have been called by then.
 */
package com.facebook.adx.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.lazylist.ImageLoader;

public class AppView extends FrameLayout {

    /**
     * Kept for the button listeners, which use it to reach the package manager and start
     * activities.
     */
    private Context context;
    private TextView titleView;
    private ImageView iconView;
    private Button installButton;
    private AppMonster app;
    private StoreOptions options;

    public AppView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Both constructors end here, so the card's child views exist from construction and the
     * setters below can rely on them.
     */
    private void init() {
        setBackgroundColor(Color.WHITE);

        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // A white fill, rounded corners and a thin grey stroke draw the card outline behind the
        // padded content.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6);
        bg.setStroke(1, Color.parseColor("#c4c4c4"));
        container.setBackgroundDrawable(bg);
        int padding10 = Convert.dpToPx(getContext(), 10);
        container.setPadding(padding10, padding10, padding10, padding10);

        iconView = new SquareImageView(getContext());
        iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(iconView);

        titleView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Convert.dpToPx(getContext(), 16);
        titleView.setLayoutParams(params);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Exactly two lines with an end ellipsis give every title the same height, so a long name
        // is cut off instead of pushing the button down.
        titleView.setLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(titleView);

        installButton = new Button(getContext());
        // The button stretches to the card's width but has a fixed height of 36dp.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert.dpToPx(getContext(), 36));
        params.topMargin = Convert.dpToPx(getContext(), 8);
        installButton.setLayoutParams(params);
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        container.addView(installButton);

        addView(container);
    }

    public AppMonster getApp() {
        return app;
    }

    /**
     * The URL is handed to the shared ImageLoader instance, which displays the image in the icon
     * view.
     */
    public void loadIcon(String url) {
        ImageLoader.getInstance(getContext()).DisplayImage(url, iconView);
    }

    public void setApp(AppMonster app) {
        this.app = app;
    }

    /**
     * Both branches give the button a solid 300x300 bitmap fill, then set its label and click
     * listener. The fill is a fixed colour when installed and the accent colour otherwise. Calling
     * this again on the same card replaces all three.
     */
    public void setAppInstalled(boolean installed) {

        if (installed) {
            Bitmap bm = BitmapUtils.createBitmapFromColor(Color.parseColor("#55cbd4"), 300, 300);
            RoundCornerDrawable rcb = new RoundCornerDrawable(bm, Convert.dpToPx(getContext(), 5), 0,
                    RoundCornerDrawable.Type.centerCrop);
            installButton.setBackgroundDrawable(rcb);
            installButton.setText("Open");
            installButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity or was removed since the list was built; then nothing is started.
                    Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    if (LaunchIntent != null) {
                        context.startActivity(LaunchIntent);
                    }
                }
            });
        } else {
            // Reads options here, so a card that was never given StoreOptions cannot take this
            // branch.
            Bitmap bm = BitmapUtils.createBitmapFromColor(options.getColorAccent(), 300, 300);
            RoundCornerDrawable rcb = new RoundCornerDrawable(bm, Convert.dpToPx(getContext(), 5), 0,
                    RoundCornerDrawable.Type.centerCrop);
            installButton.setBackgroundDrawable(rcb);
            installButton.setText("Install");
            installButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens through a view intent. If no installed activity handles that
                    // URI, startActivity throws ActivityNotFoundException, which is only logged,
                    // so the tap has no visible effect.
                    try {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                        marketLaunch.setData(Uri.parse(app.getLink()));
                        context.startActivity(marketLaunch);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void setStoreOptions(StoreOptions options) {
        this.options = options;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
