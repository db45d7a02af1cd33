/*
 * Entry screen that loads an intro ad and holds the start button in a "Loading.." state with a
 * progress bar until the ad reports ready or times out. buttonReady then arms the button: a tap
 * shows the ad if it is ready, otherwise it goes straight to the camera preview. The ad's onNext
 * callback also leads there. Before buttonReady runs, the button has no click listener, so taps do
 * nothing.
 */
package com.camera.function.main.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galaxys.camera4k.R;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.facebook.adx.ads.IntroAd;
import com.facebook.adx.ads.IntroAdListener;

public class PrivacyActivity extends Activity {

    private Button start;
    private IntroAd introAd;
    private ProgressBar processBar;
    /**
     * Set only by buttonReady. Once it is true, every onResume, such as returning after the shown
     * ad, opens the camera screen and finishes this one.
     */
    private Boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        introAd = new IntroAd(this);
        setContentView(R.layout.activity_privacy);

        start = (Button) findViewById(com.galaxys.camera4k.R.id.privacy_start);

        processBar = (ProgressBar) findViewById(com.galaxys.camera4k.R.id.prime_text2);
        start.setText("Loading..");
        processBar.setVisibility(View.VISIBLE);

        introAd.setAdListener(new IntroAdListener() {
            @Override
            public void onAdReady() {
                buttonReady();
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onNext() {
                goMain();
            }

            @Override
            public void onTimeout() {
                buttonReady();
            }
        });

        introAd.loadAd();
    }

    /**
     * Finishing here keeps this screen off the back stack, so back from the camera preview does
     * not return to it.
     */
    private void goMain() {
        Intent intent = new Intent(PrivacyActivity.this, CameraPreviewActivity.class);
        startActivity(intent);
        finish();
    }

    private void buttonReady() {
        isClick = true;
        processBar.setVisibility(View.GONE);
        start.setText("START");
        // Both onAdReady and onTimeout call buttonReady, so the listener may be installed twice;
        // the second call only replaces it.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introAd.setSkip();
                if (introAd.isReady()) {
                    introAd.showAd();
                } else {
                    goMain();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isClick) {
            goMain();
        }
    }
}
