/*
 * Builds a frame animation from numbered asset images and wires a click action, all configured
 * from the view's tag and content description strings set in the layout XML. The two-argument
 * constructor parses both into an AnimateData and then runs a chain of early exits: VIP hiding, a
 * missing name, a disabled flag and a denied country. It then expands short url codes into full
 * endpoint URLs, loads the frames, starts the animation and picks a click handler from the target
 * string. getBitmapFromAsset is the frame loader and returns null instead of throwing when an
 * asset cannot be opened.
 */
package com.facebook.adx.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.ads.webview.GameActivity;
import com.facebook.adx.ads.webview.Playgame;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.custom.utils.AnimateData;
import com.facebook.adx.custom.utils.DataUtils;
import com.appsflyer.adx.ads.suggest.AppDetailRandomActivity;
import com.camera.function.main.feedback.FeedBackMoreActivity;
import com.facebook.adx.ui.ImageViewAnimation;

import java.io.IOException;
import java.io.InputStream;

public class AnimationView extends ImageViewAnimation {
    /**
     * Host used to build the game URLs below; the field initializer runs after the super
     * constructor and before the rest of the constructor body.
     */
    private String domain = ToolUtils.decode("4da7c03d60ed87c498aae921b4844772a38a34365805189dc27d09df8fbfe46d");

    /**
     * Views created in code get no configuration, because only the XML constructor reads the tag
     * and content description.
     */
    public AnimationView(Context context) {
        super(context);
    }

    public AnimationView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both strings come from the android:tag and android:contentDescription attributes, which
        // the super constructor has already applied, so they can be read here.
        String json = (String) getTag();
        String content = (String) getContentDescription();
        AnimateData data = DataUtils.parseData(json, content);

        // Checked before the name test, so a VIP user has the view hidden even when the rest of
        // the config is empty.
        if (data.getHideVip() && AppConfig.getInstance(context).isRemoveAds()){
            LogUtils.log("Disable AnimationView by VIP");
            setVisibility(View.GONE);
            return;
        }

        // Without a frame name there is nothing to load, so the view stays visible but gets no
        // frames, timing or click handler.
        if (data.getName() == null) {
            LogUtils.log("NO DATA: " + content);
            return;
        }

        if (!data.getShow()) {
            LogUtils.log("Disable AnimationView by Config");
            setVisibility(View.GONE);
            return;
        }

        if (ToolUtils.checkDeny(context, data.getCountries())){
            setVisibility(View.GONE);
            LogUtils.log("Deny AnimationView in Country");
            return;
        }

        if (data.getUrl() != null){
            if (data.getUrl().equals("menu")){
                data.setUrl("https://"+domain+"/api/app2/game/items/menu");
            } else if (data.getUrl().startsWith("game-")){
                data.setUrl("https://"+domain+"/api/app2/game/items/"+data.getUrl().replace("game-","")+"/link");
            }
        }

        // Frames are numbered from 1 to getImage() inclusive. With the name "anim_{num}.png" and
        // an image count of 3, this loads anim_1.png, anim_2.png and anim_3.png. A count of zero
        // or less loads nothing, and a frame that fails to load is skipped.
        for (int i = 1; i <= data.getImage(); i++) {
            Bitmap bitmap = getBitmapFromAsset(context, data.getName().replace("{num}", String.valueOf(i)));
            if (bitmap != null) addImage(bitmap);
        }

        setInterval(data.getInterval());

        // Repeat and delay are set only when they are positive, so the base view's defaults stay
        // in place otherwise.
        if (data.getRepeat() > 0) {
            setRepeat(data.getRepeat());
        }
        if (data.getDelay() > 0) {
            setDelay(data.getDelay());
        }

        // Started only after the frames and timing are set, so the animation runs with the full
        // configuration.
        launchAnimation();

        if (data.getTarget() != null) {

            // Opens the app's own store listing, by package name, in whatever handles ACTION_VIEW.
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
                    // Four shortcut names map to known activities, and any other target is taken
                    // as a fully qualified class name.
                    if (data.getTarget().equals("feedback")){
                        c = FeedBackMoreActivity.class;
                    } else if (data.getTarget().equals("webview")) {
                        c = GameActivity.class;
                    } else if (data.getTarget().equals("play")) {
                        c = Playgame.class;
                    } else if (data.getTarget().equals("app_keyword")) {
                        c = AppDetailRandomActivity.class;
                    } else {
                        // If no class by that name exists, the catch below leaves the view without
                        // a click handler.
                        c = Class.forName(data.getTarget());
                    }

                    // Copied into finals so the anonymous listener can capture them.
                    final String target = data.getTarget();
                    final String keyword = data.getKeyword();
                    final String url = data.getUrl();
                    final Class finalC = c;
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(context, finalC);
                            // Only the keyword screen gets the keyword extra, and only the web and
                            // play screens get the url extra, which holds the URL as expanded
                            // above.
                            if (target.equals("app_keyword")){
                                myIntent.putExtra("keyword",keyword);
                            }
                            if (target.equals("webview") || target.equals("play")){
                                myIntent.putExtra("url",url);
                            }
                            // NEW_TASK lets the launch work when the context is not an Activity.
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

    /**
     * Opens filePath relative to the assets folder and decodes it. Returns null when the file is
     * missing or cannot be decoded, and the frame loop treats that as a skipped frame.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        }
        return bitmap;
    }
}
