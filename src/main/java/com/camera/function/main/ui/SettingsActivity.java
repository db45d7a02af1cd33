/*
 * Hosts the settings fragment under a title bar with a back button. The camera-facing and collage
 * flags from the starting intent are passed to the fragment as arguments, and the fragment is
 * added 200 ms after creation. Back handling pops fragment screens until only that first one is
 * left and then closes the activity. savePreference stores a chosen save location.
 */
package com.camera.function.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galaxys.camera4k.R;
import com.camera.function.main.util.SettingsHelper;

public class SettingsActivity extends AppCompatActivity {

	private TextView titleView;
	private ImageButton backButton;
	private SettingsHelper settingsHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_settings);

		settingsHelper = new SettingsHelper(this);
		
		Intent intent = getIntent();
		final Boolean isCameraFacingFront = intent.getBooleanExtra("isCameraFacingFront", false);
		final Boolean isCollageMode = intent.getBooleanExtra("isCollageMode", false);
		
		final Bundle args = new Bundle();
		args.putBoolean("isCameraFacingFront", isCameraFacingFront);
		args.putBoolean("isCollageMode", isCollageMode);
		// The add runs after onCreate returns; the tag check skips adding a second copy when one
		// is already present, for example after the fragment manager restores it.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT") != null) {
						return;
					}
					SettingsFragment fragment = new SettingsFragment(); 
					fragment.setArguments(args);
					// Adding to the back stack makes the settings fragment the single entry that
					// the back handlers treat as the last screen.
					getFragmentManager().beginTransaction().add(com.galaxys.camera4k.R.id.prefs_container, fragment, "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();
				} catch (IllegalStateException e) {

				}
			}
		}, 200);

		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(com.galaxys.camera4k.R.id.title);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count of 1 means only the main settings fragment is showing; a deeper entry is
				// popped instead and the title is reset to the camera settings text.
				if (getFragmentManager().getBackStackEntryCount() == 1) {
					finish();
					SettingsActivity.this.overridePendingTransition(0, R.anim.activity_out);
				} else {
					getFragmentManager().popBackStack();
					titleView.setText(getResources().getString(com.galaxys.camera4k.R.string.camera_settings));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() == 1) {
			finish();
			SettingsActivity.this.overridePendingTransition(0, R.anim.activity_out);
		} else {
			getFragmentManager().popBackStack();
			titleView.setText(getResources().getString(com.galaxys.camera4k.R.string.camera_settings));
		}
	}
	
	/**
	 * A null key is ignored, and nothing is written when the key equals the value settingsHelper
	 * reports as saved, so the preference only changes on a real change.
	 */
	public void savePreference(String key) {
		if (key != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (!settingsHelper.getSavedValue().equals(key)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PrefKeys.getSaveLocationKey(), key);
				editor.apply();
			}	
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){	
			// Clears the window background 800 ms after each gain of focus; later calls just set
			// it to null again.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					getWindow().setBackgroundDrawable(null);
				}
			}, 800);
			}
		}
	
}
