/*
 * Splash screen offering a prime upgrade before the camera. It picks a tall or regular layout from
 * the screen's aspect ratio and sizes the logo image to the screen width. Tapping the prime
 * container goes to CameraPreviewActivity and closes this screen, while the try button opens
 * PrimeActivity on top of it. Each time it resumes, a true is_remove_ad or is_prime_month
 * preference skips straight to the camera.
 */
package com.camera.function.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galaxys.camera4k.R;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.util.DisplayUtil;

public class SplashPirmeActivity extends AppCompatActivity {

	private FrameLayout primeContainer;
	private TextView tryPrimeButton;
	private float aspectRatio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float currentDisplayWidth = getResources().getDisplayMetrics().widthPixels * 1.0f;
		float currentDisplayHeight = getResources().getDisplayMetrics().heightPixels * 1.0f;
		float currentDisplayRatio = currentDisplayHeight / currentDisplayWidth;
		aspectRatio = currentDisplayRatio;
		// Tall screens get their own layout
		if (currentDisplayRatio > 1.9) {
			setContentView(R.layout.activity_splash_prime_tall);
		} else {
			setContentView(R.layout.activity_splash_prime);
		}
		
		initLayout();
		bindListeners();
		getWindow().setBackgroundDrawable(null);
	}
	
	private void initLayout() {
		ImageView logoBg = (ImageView) findViewById(com.galaxys.camera4k.R.id.logo_bg);
		// The cast requires logo_bg to sit in a LinearLayout in both layouts.
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) logoBg.getLayoutParams();
		imageParams.width = DisplayUtil.getScreenWidth();
		// Keeps the logo nearly square and slightly taller than wide: a width of 1080 gives a
		// height of 1092.
		imageParams.height = Math.round(DisplayUtil.getScreenWidth() * 1.0111111f);
		
		
		primeContainer = (FrameLayout) findViewById(R.id.prime_container);
		tryPrimeButton = (TextView) findViewById(com.galaxys.camera4k.R.id.try_prime);
	}

	private void bindListeners() {
		primeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(SplashPirmeActivity.this, CameraPreviewActivity.class);
					startActivity(intent);
					finish();
					SplashPirmeActivity.this.overridePendingTransition(com.galaxys.camera4k.R.anim.fast_faded_in, 0);
				} catch (Exception e) {
					
				}
			}
		});
		tryPrimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(SplashPirmeActivity.this, PrimeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// startActivity runs only when some activity resolves the intent; otherwise
					// the tap does nothing and the splash stays.
					if (getPackageManager().resolveActivity(intent,0) != null) {
						startActivity(intent);
						SplashPirmeActivity.this.overridePendingTransition(R.anim.activity_in, 0);
					}
				} catch (Exception e) {
					
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the return from PrimeActivity, so either flag
		// becoming true while away sends the user on to the camera.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
				|| PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
			try {
				Intent intent = new Intent(SplashPirmeActivity.this, CameraPreviewActivity.class);
				startActivity(intent);
				finish();
				SplashPirmeActivity.this.overridePendingTransition(com.galaxys.camera4k.R.anim.fast_faded_in, 0);
			} catch (Exception e) {
				
			}
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so this screen cannot be closed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
