/*
 * Intro screen container: on first launch it shows a progress bar while remote config and an intro
 * interstitial load, then reveals a Button that opens the activity named in the view's content
 * description. A tap stores a flag, so later launches go straight to that activity and finish the
 * host. The interstitial lives in the shared static BaseAppLifecycle.fullscreen, and its close
 * callback is what moves the user on. Two chained main-thread timers make sure the button appears
 * even if config or ad loading stalls.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.OnConfigListener;
import com.facebook.adx.firebase.RemoteConfig;

public class IntroFrameLayout extends FrameLayout {

    private boolean isAdShow = false;
    /**
     * Set by every call to ready(), including after an ad error, an offline start and the timeout.
     * It marks that the button was revealed, not that an ad loaded.
     */
    private boolean isAdLoaded = false;
    private String mainClass = null;
    private String SKIP_KEY = "first_time";
    private boolean skipLoad = false;
    Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private Button button;
    /**
     * Milliseconds for the second timer; replaced by intro_timeout when that config value is
     * positive.
     */
    private int timeout = 10000;
    private AppConfig config;
    private AttributeSet attrs;
    private Context context;
    private long startLoad = 0;
    /**
     * Makes load() run once, whichever of the remote-config callback and the 5000 ms timer comes
     * first.
     */
    private boolean loadStarted = false;

    public IntroFrameLayout(Context context) {
        super(context);
    }

    public IntroFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;

        startLoad = System.currentTimeMillis();

        // Fully qualified class name of the target activity; goMain() does nothing while it is
        // null.
        mainClass = (String) getContentDescription();

        config = AppConfig.getInstance(getContext());

        if(config.getInteger("intro_timeout")>0) {
            timeout = config.getInteger("intro_timeout");
        }


        // Skip path: navigation happens during inflation, and skipLoad stops onFinishInflate from
        // starting loading or timers.
        if(config.getBoolean(SKIP_KEY)){
            goMain();
            skipLoad = true;
        }else{
            LogUtils.logEvent(context, "tutorial_begin", new Bundle());
        }
    }

    /**
     * Starts the target activity by reflection and finishes the host, which is cast to Activity.
     * Clearing mainClass makes repeat calls no-ops. An exception such as an unknown class name is
     * printed and swallowed, leaving the user on the intro.
     */
    private void goMain(){
        if(mainClass == null)return;
        try {
            Class targetClass = Class.forName(mainClass);
            getContext().startActivity(new Intent(getContext(), targetClass));
            mainClass = null;
            ((Activity) getContext()).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load(){
        if(BaseAppLifecycle.fullscreen != null){
            if(BaseAppLifecycle.fullscreen.isAdLoaded()){
                ready();
                return;
            }
        }
        BaseAppLifecycle.fullscreen = new Interstitial(getContext() , "intro");
        BaseAppLifecycle.fullscreen.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdOpened() { }

            @Override
            public void onAdError(String message) {
                ready();
                BaseAppLifecycle.fullscreen = null;
            }

            @Override
            public void onAdClosed() {
                BaseAppLifecycle.fullscreen = null;
                goMain();
            }

            @Override
            public void onAdLoaded() {
                ready();
            }
        });

        BaseAppLifecycle.fullscreen.loadAd();

    }

    /**
     * Reveals the button and attaches its click handler. It may run more than once (after the load
     * result, then the timeout), each time applying the same state. A tap stores SKIP_KEY for the
     * next launch. It then shows the loaded interstitial, whose close leads to goMain(), or
     * navigates directly.
     */
    private void ready(){
        isAdLoaded = true;

        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

        if (button != null) {
            button.setVisibility(VISIBLE);

            if(mainClass != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConfig config = AppConfig.getInstance(getContext());
                        config.putBoolean(SKIP_KEY, true);

                        if (BaseAppLifecycle.fullscreen != null) {
                            if (BaseAppLifecycle.fullscreen.isAdLoaded()) {
                                showAd();
                            } else {
                                goMain();
                            }
                        } else {
                            goMain();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if(skipLoad)return;

        // Only direct children are scanned; if there are several ProgressBars or Buttons, the last
        // of each wins.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ProgressBar) {
                progressBar = (ProgressBar) child;
            }
            if (child instanceof Button) {
                button = (Button) child;
            }
        }

        if(button != null){
            button.setVisibility(GONE);
        }

        if(progressBar != null){
            progressBar.setVisibility(VISIBLE);
        }

        // When offline, nothing is fetched: the button is revealed at once and no timers are
        // posted.
        if(!NetworkUtils.isOnline(getContext())){
            ready();
            return;
        }



        new RemoteConfig((Activity) getContext(), new OnConfigListener() {
            @Override
            public void onCompleted() {
                if(loadStarted)return;
                loadStarted = true;
                load();
            }
        });

        // Default timeline: at 5000 ms, if ready() has not run, the stall is logged and loading is
        // forced. The nested timer then calls ready() unconditionally 10000 ms later, 15000 ms
        // after inflation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdLoaded == false){
                    LogUtils.log("###MON: REMOTE TIMEOUT, LOAD AD");

                    Bundle bundle = new Bundle();
                    long loadTime = System.currentTimeMillis() - startLoad;
                    bundle.putLong("time_load", loadTime);
                    LogUtils.logEvent(getContext(), "intro_remote_timeout", bundle);

                    if(!loadStarted) {
                        loadStarted = true;
                        load();
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.log("###MON: AD TIMEOUT, READY!");

                        Bundle bundle = new Bundle();
                        long loadTime = System.currentTimeMillis() - startLoad;
                        bundle.putLong("time_load", loadTime);
                        LogUtils.logEvent(getContext(), "intro_ad_timeout", bundle);

                        ready();
                    }
                }, timeout);

            }
        }, 5000);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public void showAd(){
        isAdShow = true;

        if(BaseAppLifecycle.fullscreen == null)return;
        BaseAppLifecycle.fullscreen.showAd();

        Bundle bundle = new Bundle();
        long loadTime = System.currentTimeMillis() - startLoad;
        bundle.putLong("time_load", loadTime);
        LogUtils.logEvent(context, "tutorial_complete", bundle);
    }
}
