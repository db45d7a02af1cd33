/*
 * Text view that hides itself or wires a click action from the tag and content description set in
 * its XML. The constructor parses both into an AnimateData and hides the view when the config sets
 * hideVip or the country is denied. It then expands short url codes into endpoint URLs and
 * attaches a listener that opens the store page or starts a mapped or named activity. Its flow
 * matches the image view except for the VIP rule.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.adx.ads.webview.GameActivity;
import com.facebook.adx.ads.webview.Playgame;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.custom.utils.AnimateData;
import com.facebook.adx.custom.utils.DataUtils;
import com.appsflyer.adx.ads.suggest.AppDetailRandomActivity;
import com.camera.function.main.feedback.FeedBackMoreActivity;

public class TextViewPlus extends TextView {
    /**
     * Host for the expanded game URLs.
     */
    private String domain = ToolUtils.decode("4da7c03d60ed87c498aae921b4844772a38a34365805189dc27d09df8fbfe46d");
    
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(final Context context, AttributeSet attrs) {
        super(context, attrs);

        String json = (String) getTag();
        String content = (String) getContentDescription();

        // No content description means no config, so the text view stays as declared.
        if (content == null) return;

        AnimateData data = DataUtils.parseData(json, content);

        // Unlike the image and animated views, hideVip hides this view whether or not ads are
        // removed.
        if (data.getHideVip()){
            setVisibility(View.GONE);
            return;
        }

        // Skipped when no country list is given.
        if (data.getCountries() != null && ToolUtils.checkDeny(context, data.getCountries())){
            setVisibility(View.GONE);
            LogUtils.log("Deny AnimationView in Country");
            return;
        }
        // The "menu" and "game-<id>" codes become endpoint URLs; for example, "game-5" gives
        // .../items/5/link. replace removes every "game-" in the string, not just the prefix.
        if (data.getUrl() != null){
            if (data.getUrl().equals("menu")){
                data.setUrl("https://"+domain+"/api/app2/game/items/menu");
            } else if (data.getUrl().startsWith("game-")){
                data.setUrl("https://"+domain+"/api/app2/game/items/"+data.getUrl().replace("game-","")+"/link");
            }
        }
        if (data.getTarget() != null) {
            // Store page for this app's package.
            if (data.getTarget().equals("rate")) {
                setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
                        context.startActivity(browser);
                    }
                });
            } else {
                try {
                    Class c = null;
                    // Four shortcut names map to fixed activities. Other targets are class names,
                    // and an unknown one leaves the view without a listener through the catch.
                    if (data.getTarget().equals("feedback")) {
                        c = FeedBackMoreActivity.class;
                    } else if (data.getTarget().equals("webview")) {
                        c = GameActivity.class;
                    } else if (data.getTarget().equals("play")) {
                        c = Playgame.class;
                    } else if (data.getTarget().equals("app_keyword")) {
                        c = AppDetailRandomActivity.class;
                    } else {
                        c = Class.forName(data.getTarget());
                    }

                    final String target = data.getTarget();
                    final String keyword = data.getKeyword();
                    final String url = data.getUrl();
                    final Class finalC = c;
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(context, finalC);
                            // Only the keyword target and the web and play targets receive extras;
                            // other activities start with none.
                            if (target.equals("app_keyword")){
                                myIntent.putExtra("keyword",keyword);
                            }
                            if (target.equals("webview") || target.equals("play")) {
                                myIntent.putExtra("url", url);
                            }
                            // NEW_TASK lets a non-Activity context start the activity.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(myIntent);
                        }
                    });
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.log("#Target IS NULL");
            LogUtils.log(content);
        }
    }
}
