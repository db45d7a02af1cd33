/*
 * A card-style panel that shows suggested apps: a grey header with an icon and a randomly chosen
 * hashtag label, above a five-column grid. showSuggestAppList installs a SuggestAdapter over the
 * given list, and the panel handles item clicks itself. A click opens either a game screen or an
 * app-detail screen depending on the package name, logs an event, and then finishes the hosting
 * Activity.
 */
package com.appsflyer.adx.ads.suggest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.game.GameActivity;
import com.appsflyer.adx.commons.BitmapUtils;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.firebase.MonsterLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SuggestView extends LinearLayout implements AdapterView.OnItemClickListener {
    private GridView gridView;


    public SuggestView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackground(createBgSuggestView());
        // The header is a fixed 48dp tall with 8dp padding on every side, leaving a 32dp content
        // height for the 24dp icon and the label.
        int actionBarHeight = ResourceUtils.dpToPx(getContext(), 48);
        LinearLayout viewTop = new LinearLayout(getContext());
        int padding = ResourceUtils.dpToPx(getContext(), 8);
        viewTop.setPadding(padding, padding, padding, padding);
        viewTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight));
        viewTop.setOrientation(HORIZONTAL);
        viewTop.setBackground(createBgTopSuggestView());
        addView(viewTop);

        ImageView icon = new ImageView(getContext());
        LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(ResourceUtils.dpToPx(getContext(), 24), ResourceUtils.dpToPx(getContext(), 24));
        iconLayoutParam.leftMargin = ResourceUtils.dpToPx(getContext(), 8);
        iconLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconLayoutParam);
        // The header icon is decoded at construction from the embedded base64 constant below.
        icon.setImageBitmap(BitmapUtils.bitmapFromBase64(BASE64_ICON));
        viewTop.addView(icon);

        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textViewLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParam.leftMargin = ResourceUtils.dpToPx(getContext(), 16);
        textViewLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewLayoutParam);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#929292"));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        String[] labels = new String[] { "#trending", "#top", "#suggestions", "#recommend", "#hot"};
        Random random = new Random();
        // nextInt(5) picks an index from 0 to 4, so each new panel shows one of the five labels at
        // random.
        textView.setText(labels[random.nextInt(labels.length)]);
        viewTop.addView(textView);

        //GridView
        gridView = new GridView(getContext());
        gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView.setNumColumns(5);
        int gridViewPadding = ResourceUtils.dpToPx(getContext(), 8);
        gridView.setPadding(gridViewPadding, gridViewPadding, gridViewPadding, gridViewPadding);
        // Turning off padding clipping lets grid items scroll through the 8dp padding instead of
        // being cut off at its inner edge.
        gridView.setClipToPadding(false);
        // The panel registers itself as the grid's click handler, so onItemClick below receives
        // every cell tap.
        gridView.setOnItemClickListener(this);
        addView(gridView);
    }

    private static final String BASE64_ICON = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAv0lEQVR42u3aoQ0AMAhFQfaXf2E6BKKBnHi2glOkVJLSvwwBAAABACAAAAQAgAAAEAAAAgBASwB62PX3AQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAsAAgBAAAAIAAABcBdkEQMAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADcBQkAAAEAIAAAABiCuyCLGAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAOAuyIeMAAAQAAACAEAAAAgAAAEAIAAANOsBPiGTG7HVM+YAAAAASUVORK5CYII=";

    private Drawable createBgSuggestView() {
        return getContext().getResources().getDrawable(android.R.drawable.dialog_holo_light_frame);
    }

    private Drawable createBgTopSuggestView() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#eeeeee"));
        float corner = ResourceUtils.dpToPx(getContext(), 7);
        // Corner radii come as four x/y pairs: top-left, top-right, bottom-right, bottom-left.
        // Setting the first four values to 7dp rounds only the two top corners, and the bottom
        // stays square where the header meets the grid.
        float[] corners = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
        gradientDrawable.setCornerRadii(corners);
        return gradientDrawable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever adapter showSuggestAppList installed last, so a click
        // requires that method to have run, and each item's package name must be non-null.
        AppSuggest appSuggest = (AppSuggest) gridView.getAdapter().getItem(position);
        // The package name "com.webview" marks an entry whose link opens in GameActivity. Every
        // other entry is treated as an installable app and goes to the detail screen.
        if (appSuggest.getPackageName().equals("com.webview")) {
            GameActivity.launch(getContext(), appSuggest.getLink());
            Map<String, String> params = new HashMap<>();
            params.put("link", appSuggest.getLink());
            MonsterLog.getInstance(getContext()).logEvent("INSTANT_GAME", params);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("package", appSuggest.getPackageName());
            MonsterLog.getInstance(getContext()).logEvent("SUGGEST_INSTALL", params);
            DetailSuggestAppActivity.launch(getContext(), appSuggest);
        }
        ((Activity)getContext()).finish();
    }

    /**
     * Each call builds a new adapter over the given list, replacing the previous one rather than
     * appending to it.
     */
    public void showSuggestAppList(List<AppSuggest> appSuggestList) {
        SuggestAdapter suggestAdapter = new SuggestAdapter(appSuggestList);
        gridView.setAdapter(suggestAdapter);
    }
}
