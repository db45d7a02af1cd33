/*
 * Image view that hides itself or attaches a click action according to the tag and content
 * description set in XML. The constructor parses both into an AnimateData, hides the view for VIP
 * users or for denied countries, and expands short url codes. It then installs one of three
 * behaviors: opening the store listing, launching a mapped or named activity with extras, or
 * nothing. Unlike the animated view, it loads no frames and has no show or name checks.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.adx.ads.webview.GameActivity;
import com.facebook.adx.ads.webview.Playgame;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.custom.utils.AnimateData;
import com.facebook.adx.custom.utils.DataUtils;
import com.appsflyer.adx.ads.suggest.AppDetailRandomActivity;
import com.camera.function.main.feedback.FeedBackMoreActivity;

public class ImageViewPlus extends ImageView {
    /**
     * Host used when expanding the "menu" and "game-" url codes.
     */
    private String domain = ToolUtils.decode("4da7c03d60ed87c498aae921b4844772a38a34365805189dc27d09df8fbfe46d");

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(final Context context, AttributeSet attrs) {
        super(context, attrs);

        String json = (String) getTag();
        String content = (String) getContentDescription();

        // Without a content description there is no config, so the view is left as declared in XML
        // with no handler.
        if (content == null) return;

        AnimateData data = DataUtils.parseData(json, content);


        // VIP hiding applies only when the config asks for it and ads are removed.
        if (data.getHideVip() && AppConfig.getInstance(context).isRemoveAds()){
            setVisibility(View.GONE);
            LogUtils.log("Disable ImageViewPlus by VIP");
            return;
        }

        // A null country list skips the deny check entirely.
        if (data.getCountries() != null && ToolUtils.checkDeny(context, data.getCountries())){
            setVisibility(View.GONE);
            LogUtils.log("Deny ImageViewPlus in Country");
            return;
        }

        if (data.getUrl() != null){
            if (data.getUrl().equals("menu")){
                data.setUrl("https://"+domain+"/api/app2/game/items/menu");
            } else if (data.getUrl().startsWith("game-")){
                data.setUrl("https://"+domain+"/api/app2/game/items/"+data.getUrl().replace("game-","")+"/link");
            }
        }

        if (data.getTarget() != null) {
            // Rate opens the app's store page, found by its package name.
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
                    // Shortcut names pick known activities and anything else is loaded by class
                    // name; a missing class ends in the catch with no listener.
                    if (data.getTarget().equals("feedback")){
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
                            // Extras depend on the target: the keyword for the keyword screen, and
                            // the expanded url for the web and play screens.
                            if (target.equals("app_keyword")) {
                                myIntent.putExtra("keyword", keyword);
                            }
                            if (target.equals("webview") || target.equals("play")) {
                                myIntent.putExtra("url", url);
                            }
                            // NEW_TASK lets the start succeed from a non-Activity context.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(myIntent);
                        }
                    });
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Logs the raw content so a misconfigured view can be traced.
            LogUtils.log("#Target IS NULL");
            LogUtils.log(content);
        }
    }
}
