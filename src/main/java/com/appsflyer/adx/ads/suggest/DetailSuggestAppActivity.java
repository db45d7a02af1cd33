/*
 * Shows one suggested app on a screen built in code rather than from a layout. launch packs the
 * AppSuggest into the intent, and onCreate reads it back and stacks the icon, title, developer
 * name and an Install button in a centred vertical LinearLayout. Tapping Install views the app's
 * link and closes this screen.
 */
package com.appsflyer.adx.ads.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.ResourceUtils;
import com.facebook.adx.commons.lazylist.ImageLoader;

/**
 * Detail of one suggested app: its icon, name and developer, and a button that opens its link.
 */
public class DetailSuggestAppActivity extends Activity {
    private static final String APP_SUGGEST = "app_suggest";

    public interface OnLoadAppSuggestListener {
        void onLoadAppSuggestSuccess(AppSuggest appSuggest);

        void onLoadAppSuggestFail();
    }

    /**
     * The AppSuggest travels as a Parcelable extra under APP_SUGGEST, and that extra is the only
     * way onCreate gets its data. If the activity is started any other way, getParcelableExtra
     * returns null and the first getter call in onCreate throws.
     */
    public static void launch(Context context, AppSuggest appSuggest) {
        Intent intent = new Intent(context, DetailSuggestAppActivity.class);
        intent.putExtra(APP_SUGGEST, appSuggest);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppSuggest appSuggest = getIntent().getParcelableExtra(APP_SUGGEST);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 32 dp of padding on every side, turned into pixels for the screen density.
        int padding = ResourceUtils.dpToPx(this, 32);
        layout.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        // The icon is a 96 dp square.
        int size = ResourceUtils.dpToPx(this, 96);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        ImageLoader.getInstance(this).DisplayImage(appSuggest.getIcon(), icon);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(appSuggest.getTitle());
        layout.addView(title);

        TextView devName = new TextView(this);
        devName.setText(appSuggest.getDevName());
        layout.addView(devName);

        Button install = new Button(this);
        install.setText("Install");
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the parsed link leaves the choice of handler to the system.
                // finish() then removes this screen, so Back does not return to it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appSuggest.getLink())));
                finish();
            }
        });
        layout.addView(install);
        setContentView(layout);
    }
}
