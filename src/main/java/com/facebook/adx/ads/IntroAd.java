/*
 * Drives an intro screen's button around an interstitial for the "intro" placement. loadAd
 * installs a default listener if none was set and shows the loading text. It jumps straight to the
 * main activity when the stored "first_time" flag is set, or, when online, arranges for load to
 * run. Once load creates the Interstitial, its loaded or error callbacks, or a timeout, turn the
 * button into a start button. Clicking stores the skip flag and then shows the ad or goes to the
 * main class. Closing the ad or resuming after a click also goes to main.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.OnConfigListener;
import com.facebook.adx.firebase.RemoteConfig;

public class IntroAd {

    private IntroAdListener listener;
    private Interstitial interstitialAd;
    private Activity activity;
    /**
     * Milliseconds counted from the 5000 ms fallback run, after which the button becomes ready if
     * no ad has loaded. "intro_timeout" can override it.
     */
    private Integer timeout = 15000;
    private Integer delay = 3000;
    /**
     * Set by a click or showAd, so onResume forwards to the main activity after the ad has taken
     * over the screen.
     */
    private Boolean isClick = false;
    private Boolean isLoaded = false;
    /**
     * Set only when the interstitial reports a load. It suppresses the timeout callback.
     */
    private Boolean isAdLoaded = false;
    /**
     * Preference key that, once true, makes every later loadAd skip the intro ad.
     */
    private String SKIP_KEY = "first_time";
    private Class main;
    private String textLoading = "Loading...";
    private String textStart = "START";
    private Button button;
    private Dialog dialog;
    Handler loadHandler = new Handler(Looper.getMainLooper());
    Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public IntroAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until setButton has found a button. It can run more than once (ad ready, then
     * timeout), which simply re-sets the same text and click handler.
     */
    private void buttonReady(){
        if(button == null) return;
        button.setText(textStart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The skip flag is stored before the ad shows, so later launches skip the intro
                // even if this ad never appears.
                setSkip();
                isClick = true;
                if (isReady()) {
                    showAd();
                } else {
                    goMain();
                }
            }
        });
    }

    /**
     * Needs setMainClass first. Clearing main makes repeated calls (from onAdClose and onResume)
     * open the main activity only once.
     */
    private void goMain(){
        if(main == null) return;
        activity.startActivity(new Intent(activity, main));
        activity.finish();
        main = null;
    }

    /**
     * isLoaded is set before the Interstitial exists, so remote config completion and the fallback
     * can never both create one.
     */
    private void load() {
        isLoaded = true;
        interstitialAd = new Interstitial(activity, "intro");
        interstitialAd.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {
                isAdLoaded = true;
                listener.onAdReady();
            }

            @Override
            public void onAdError(String error) {
                // An error also readies the button. A click then finds isReady false and goes
                // straight to main.
                listener.onAdReady();
            }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdClosed() {
                listener.onAdClose();
            }
        });
        interstitialAd.loadAd();
    }

    public boolean isReady() {
        if (interstitialAd == null) return false;
        return interstitialAd.isAdLoaded();
    }

    /**
     * A listener set through setAdListener is kept; otherwise these defaults tie ready and timeout
     * to the button, and next and close to goMain.
     */
    public void loadAd() {
        if(listener == null) {
            listener = new IntroAdListener() {
                @Override
                public void onAdReady() {
                    buttonReady();
                }

                @Override
                public void onTimeout() {
                    buttonReady();
                }

                @Override
                public void onNext() {
                    goMain();
                }

                @Override
                public void onAdClose() {
                    goMain();
                }
            };
        }

        if(button != null) {
            button.setText(textLoading);
        }

        AppConfig config = AppConfig.getInstance(activity);

        if (config.getBoolean(SKIP_KEY)) {
            listener.onNext();
            return;
        }

        // For example "20000" means the button readies about 25 s after loadAd: 5 s of fallback
        // delay plus 20 s. Non-numeric text keeps the previous value.
        if (!config.getString("intro_timeout", "").isEmpty()) {
            try {
                timeout = Integer.parseInt(config.getString("intro_timeout", "15000"));
            } catch (NumberFormatException e) {
                // keep the 15000 ms default
            }
        }

        if (NetworkUtils.isOnline(activity)) {
            // load() runs when remote config completes. If that has not happened after 5000 ms, it
            // runs anyway. The isLoaded flag stops a second load, whichever of the two comes
            // first.
            new RemoteConfig(activity, new OnConfigListener() {

                @Override
                public void onCompleted() {
                    if (!isLoaded) {
                        load();
                    }
                }
            });

            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoaded) {
                        load();
                    }

                    // The timeout is scheduled from the fallback run, not from load. It starts
                    // 5000 ms after loadAd even if remote config loaded earlier.
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdLoaded) {
                                listener.onTimeout();
                            }
                        }
                    }, timeout);
                }
            }, 5000);
        } else {
            // Offline, the button is made ready at once. No interstitial exists, so a click goes
            // to main.
            listener.onAdReady();
        }
    }

    /**
     * Call from the activity's onResume. After a click, returning to the intro screen opens the
     * main activity.
     */
    public void onResume(){
        if(isClick){
            goMain();
        }
    }

    public void setAdListener(IntroAdListener listener) {
        this.listener = listener;
    }

    public void setButton(int id){
        button = (Button) activity.findViewById(id);
    }

    public void setDeay(Integer delay) {
        this.delay = delay;
    }

    public void setMainClass(Class main) {
        this.main = main;
    }

    public void setSkip(){
        AppConfig.getInstance(activity).putBoolean(SKIP_KEY, true);
    }

    public void setTextLoading(String textLoading) {
        this.textLoading = textLoading;
    }

    public void setTextStart(String textStart) {
        this.textStart = textStart;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * isClick is set before showing, so returning to the activity after the ad goes on to main.
     */
    public void showAd(){
        if(interstitialAd == null) return;
        isClick = true;
        interstitialAd.show();
    }
}
