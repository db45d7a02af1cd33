/*
 * Exit-confirmation sheet for an activity: a bottom dialog with a title, a medium banner ad and
 * Stay and Exit buttons. The constructor starts loading the banner, then checks the
 * back_banner_medium placement config and its show_after and time_limit rules. Only if all checks
 * pass does it build the views and enable the dialog. The host forwards back presses to
 * onBackPressed, and calls build() after any setters to apply texts and colors.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;

import org.json.JSONObject;

public class OnBackDialog {

    private Activity activity;
    private Dialog dialog;
    private onBackListener onBackListener;
    private Banner banner;
    private TextView textView;
    private Button button;
    private Button buttonSkip;
    private LinearLayout container;
    private String title = "Do you want to exit?";
    private String skipText = "Stay";
    private String exitText = "Exit";
    /**
     * Time in ms of the last back press that opened the dialog. It is 0 until then, so the first
     * press never counts as a double press.
     */
    private long back_pressed;
    /**
     * Stays false when any config check fails or throws; the dialog then never appears and back
     * presses pass straight through.
     */
    private boolean canShowBack = false;
    private String placement = "back_banner_medium";
    private String background_color = "#FFFFFF";
    private String titleColor = "#000000";
    private int theme = android.R.style.Theme_Translucent_NoTitleBar;
    private AppConfig config;

    public OnBackDialog(Activity activity){
        this(activity, android.R.style.Theme_Translucent_NoTitleBar, null);
    }

    public OnBackDialog(Activity activity, int theme, onBackListener onBackListener) {
        this.activity = activity;

        // A null listener is replaced by a no-op, so the button handlers can call it without null
        // checks.
        if(onBackListener == null) {
            onBackListener = new onBackListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onSkip() {
                }
            };
        }

        this.onBackListener = onBackListener;

        // Banner loading starts before any config check, so it runs even when the dialog will
        // never be shown.
        initAds();

        this.dialog = new Dialog(activity, theme);

        config = AppConfig.getInstance(activity);

        // A missing or empty ad_back_banner_medium entry returns early, leaving the view fields
        // null.
        String config = this.config.getString("ad_"+placement,"");
        if(config.isEmpty()){
            return;
        }

        try
        {
            JSONObject jConfig = new JSONObject(config);

            if(jConfig.has("status") && jConfig.getInt("status") == 0){
                LogUtils.log("MON", "PLACEMENT "+placement+" DISABLE FROM SERVER");
                return;
            }

            if(AdUtils.checkTarget(activity, jConfig, placement) == false){
                return;
            }

            // The nested config arrives as a JSON string and is parsed a second time. show_after
            // and time_limit are checked by AdsUtils, and a false result from either disables the
            // dialog.
            if(jConfig.has("config")){
                JSONObject jconf = new JSONObject(jConfig.getString("config"));

                if(jconf.has("show_after")){
                    if(AdsUtils.checkSkip(activity, placement, jconf.getInt("show_after")) == false){
                        return;
                    }
                }

                if(jconf.has("time_limit")){
                    if(AdsUtils.checkLimitTime(activity, placement, jconf.getInt("time_limit")) == false){
                        return;
                    }
                }

            }

        }catch (Exception e){
            // Malformed JSON or a value of the wrong type disables the dialog without notice.
            return;
        }

        canShowBack = true;

        FrameLayout parent = new FrameLayout(activity);
        parent.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        parent.setBackgroundColor(Color.parseColor("#804E4E4E"));
        parent.setPadding(0, Convert.dpToPx(activity, 1), 0, 0);

        // Stored in the field so build() can color this container.
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        int margin = Convert.dpToPx(activity, 10);
        container.setPadding(margin, margin, margin, margin);

        textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackgroundColor(Color.parseColor("#80454545"));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margin = Convert.dpToPx(activity, 5);
        tvParams.setMargins(0, 0, 0, margin);
        textView.setLayoutParams(tvParams);

        textView.setPadding(margin, margin, margin, margin);

        container.addView(textView);

        container.addView(banner);

        button = new Button(activity);
        // Both buttons share one params object with weight 1, so they split the row's spare width
        // equally.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.weight = 1;
        button.setLayoutParams(btnParams);

        buttonSkip = new Button(activity);
        buttonSkip.setLayoutParams(btnParams);

        // Exit only notifies the listener and leaves the dialog open.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackDialog.this.onBackListener.onConfirm();
            }
        });

        // Stay dismisses the dialog before notifying the listener.
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OnBackDialog.this.onBackListener.onSkip();
            }
        });

        LinearLayout llBtn = new LinearLayout(activity);
        llBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llBtn.setOrientation(LinearLayout.HORIZONTAL);

        llBtn.addView(buttonSkip);

        llBtn.addView(button);



        container.addView(llBtn);

        parent.addView(container);

        Window window = dialog.getWindow();
        // The window sits at the bottom, full width, and as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(parent);
        dialog.setCancelable(true);

    }

    private void initAds(){
        banner = new Banner(activity, placement);
        banner.build();
        banner.loadAd();
    }

    /**
     * Applies the texts and colors stored by the setters; call it after them, because the setters
     * only store values. The null checks cover the early-return case where the views were never
     * built. Color.parseColor throws IllegalArgumentException for a malformed color string.
     */
    public void build(){
        if(textView != null) {
            textView.setText(title);
        }

        if(button != null) {
            button.setText(exitText);
        }

        if(buttonSkip != null) {
            buttonSkip.setText(skipText);
        }

        if(container != null) {
            container.setBackgroundColor(Color.parseColor(background_color));
        }

        if(textView != null) {
            textView.setTextColor(Color.parseColor(titleColor));
        }

    }

    /**
     * Returns true when the caller should let the back press proceed: when the dialog is disabled,
     * or when a second press comes within 1000 ms of the one that opened it. Example: a press at 0
     * ms shows the dialog and returns false, and a press at 600 ms returns true. A press at 1500
     * ms stores the new time, shows the dialog if it is not already showing, and returns false.
     */
    public boolean onBackPressed() {



        if(canShowBack == false){
            return true;
        }

        if(back_pressed + 1000 > System.currentTimeMillis()){
            return true;
        }else{
            back_pressed = System.currentTimeMillis();
            // The dialog is not shown if it is already up or the activity is finishing, but the
            // call still returns false.
            if(!dialog.isShowing() && !activity.isFinishing()) {
                dialog.show();
            }
        }

        return false;
    }

    public interface onBackListener {
        void onConfirm();
        void onSkip();
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setExitText(String exitText) {
        this.exitText = exitText;
    }

    public void setOnBackListener(OnBackDialog.onBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }
}
