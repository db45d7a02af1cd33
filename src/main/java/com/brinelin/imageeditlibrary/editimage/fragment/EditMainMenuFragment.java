/*
 * Shows the image editor's main tool menu and turns each tool button press into four steps: a
 * switch of the host activity's pager, a call that puts that tool's fragment into its mode, a
 * local broadcast naming the tool, and an analytics event. The host activity is handed in through
 * setActivity, and every tool path reads its pager and fragments from it; when it is missing, the
 * tool methods broadcast a failure action instead. onCreateView inflates and caches the menu view.
 * onActivityCreated binds the buttons and may play a slide-in animation gated by process-wide
 * counters and a stored preference. After a delay, onResume opens the stickers or filter tool when
 * launch flags in default shared preferences ask for it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.common.helper2.InstalledShareApps;
import com.base.common.helper2.PackageChecker;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Listens for clicks on its own buttons; onClick compares the clicked view by identity against the
 * bound fields, so a button must be bound in onActivityCreated before it can be matched.
 */
public class EditMainMenuFragment extends EditBaseFragment implements View.OnClickListener {
	public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.m";

	/**
	 * Inflated once in onCreateView and kept for the fragment's lifetime; onActivityCreated looks
	 * up every button in it, and the fragment lifecycle runs onCreateView before that callback.
	 */
	private View menuView;
	private LinearLayout btnStickers, btnFilter, btnCrop, btnRotate, btnText, btnTag, btnShape,
			btnPaint, btnColorMatrix, btnTiltShift, btnVignette, btnBackground, btnBorder;
	private LinearLayout gotoBeauty;
	
	/**
	 * Container moved by the intro animation: first pushed 1000 px to the left and made
	 * transparent, then slid back to translationX 0 with alpha 1.
	 */
	private LinearLayout itemLayout;;
	
	/**
	 * Plain field that is not saved in the instance state, so after the fragment is recreated it
	 * stays null until setActivity is called again, and every tool method then takes its failure
	 * branch.
	 */
	private EditImageActivity editActivity;
	/**
	 * Recomputed on every onResume and read only as the delay of the task posted there.
	 */
	private long resumeDelay;
	/**
	 * Reassigned inside the intro listener, so each of these fields holds the last animator built
	 * rather than one fixed animation.
	 */
	private ObjectAnimator translationAnimator;
	private ObjectAnimator alphaAnimator;
	/**
	 * Snaps the menu off screen at once; slideAnimatorSet is started from its end listener and
	 * brings the menu back.
	 */
	private AnimatorSet introAnimatorSet;
	private AnimatorSet slideAnimatorSet;
	
	/**
	 * Public no-argument constructor, which the Android framework needs to recreate the fragment;
	 * it sets no state, so setActivity must follow.
	 */
	public EditMainMenuFragment() {

	}
	
	/**
	 * Creates the fragment without an arguments bundle; all wiring happens later through
	 * setActivity and the lifecycle callbacks.
	 */
	public static EditMainMenuFragment newInstance() {
		EditMainMenuFragment fragment = new EditMainMenuFragment();
		return fragment;
	}
	
	/**
	 * Switches the pager to page 1, lets the sticker fragment set up its views, broadcasts
	 * receiver_btn_click with the localized stickers label as btn_name, and logs an analytics
	 * event. Any exception, such as getResources on a detached fragment, is swallowed, so a failed
	 * switch leaves no trace.
	 */
	private void showStickers() {
		try {
			// On the failure branch the broadcast goes through getContext rather than the
			// activity, because editActivity is null there.
			if (editActivity != null) {
				// Each step checks its own target for null, so a missing pager or fragment only
				// skips that step while the broadcast and event still go out.
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(1);
				if(editActivity.stickerFragment != null)
					editActivity.stickerFragment.setupViews();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				// The label is read from string resources, so receivers get the text for the
				// current locale rather than a fixed key.
				intent.putExtra("btn_name", getResources().getString(R.string.stickers));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_stickers");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same sequence as showStickers, on page 2, with the filter fragment reloading its list;
	 * onResume sets FilterListFragment.pendingFilterTab before calling this method.
	 */
	private void showFilter() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(2);
				if(editActivity.filterListFragment != null)
					editActivity.filterListFragment.loadFilterList();
                Intent intent = new Intent("receiver_btn_click");  //action：广播的Action
				intent.putExtra("btn_name", getResources().getString(R.string.fliter));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_fliter");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Moves the pager to page 3 and puts the crop fragment into crop mode, but sends no broadcast
	 * and no analytics event; onClick sends both for crop before calling it.
	 */
	private void showCrop() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(3);
				if(editActivity.cropFragment != null)
					editActivity.cropFragment.enterCropMode();
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	/**
	 * Page 4; the rotate fragment enters rotate mode before the click broadcast is sent.
	 */
	private void showRotate() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(4);
				if(editActivity.rotateFragment != null)
					editActivity.rotateFragment.enterRotateMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.rotate));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_rotate");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	/**
	 * Page 5; the text fragment opens its text input.
	 */
	private void showText() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(5);
				if(editActivity.textFragment != null)
					editActivity.textFragment.showTextInput();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.text));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_text");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 7, not 6: pager order differs from the order of these methods, because page 6 belongs
	 * to the doodle tool.
	 */
	private void showTag() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(7);
				if(editActivity.tagFragment != null)
					editActivity.tagFragment.enterTagMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.tag));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_tag");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 8; the fragment held in shapeFragment is told to enter its frame mode.
	 */
	private void showShape() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(8);
				if(editActivity.shapeFragment != null)
					editActivity.shapeFragment.enterFrameMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.shape));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_shape");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 6, opened by the paint button in onClick.
	 */
	private void showDoodle() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(6);
				if(editActivity.doodleFragment != null)
					editActivity.doodleFragment.enterDoodleMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.doodle));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_doodle");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 9; the color matrix fragment enters color mode, reported under the adjust label and
	 * event.
	 */
	private void showAdjust() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(9);
				if(editActivity.colorMatrixFragment != null)
					editActivity.colorMatrixFragment.enterColorMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.adjust));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_adjust");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 10; the tilt-shift fragment switches its effect on.
	 */
	private void showTiltShift() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(10);
				if(editActivity.tiltShiftFragment != null)
					editActivity.tiltShiftFragment.enableTiltShift();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.tilt_shift));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_tilt-shift");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 11; the vignette fragment enters vignette mode.
	 */
	private void showVignette() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(11);
				if(editActivity.vignetteFragment != null)
					editActivity.vignetteFragment.enterVignetteMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.vignette));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_vignette");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 12; the broadcast label comes from R.string.edit_background.
	 */
	private void showBackground() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(12);
				if(editActivity.backgroundFragment != null)
					editActivity.backgroundFragment.enterBackgroundMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.edit_background));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_background");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Page 13, the highest index any tool here uses; the border fragment enters border mode.
	 */
	private void showBorder() {
		try {
			if (editActivity != null) {
				if(editActivity.viewPager != null)
					editActivity.viewPager.setCurrentItem(13);
				if(editActivity.borderFragment != null)
					editActivity.borderFragment.enterBorderMode();
				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.border));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_border");
			}else
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Must be given the hosting activity before buttons are used; onClick and the delayed onResume
	 * task read its members on each use instead of caching them.
	 */
	public void setActivity(EditImageActivity act) {
		this.editActivity = act;
	}
	
	/**
	 * Runs on every button press and before any auto-open in onResume. It hides the menu tip and,
	 * depending on stored flags and the app package, the coin layout. It reads default shared
	 * preferences through getContext, so it must run while the fragment is attached.
	 */
	public void hideAdViews(){
		if(editActivity != null) {
			if(editActivity.menuTipView != null)
				editActivity.menuTipView.setVisibility(View.GONE);
			// The prime layout is only considered when the stored is_remove_ad flag is false.
			if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_remove_ad", false)) {
				PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_prime_month", false);
				// treated as subscribed regardless of the stored value, so the ad view is never hidden here
				boolean is_sub = true;
				if(!is_sub && editActivity.primeLayout != null)
					editActivity.primeLayout.setVisibility(View.GONE);
			}
			// The coin layout is hidden only when PackageChecker.matchPackage accepts this app's
			// package name, regardless of the ad flags above.
			if(PackageChecker.matchPackage(getContext().getPackageName()) && editActivity.coinLayout != null)
				editActivity.coinLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds all fourteen buttons, the thirteen tools plus the beauty shortcut, to this listener
	 * and may start the intro animation. If the inflated layout lacks any of these ids,
	 * findViewById returns null and the matching setOnClickListener call throws.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		itemLayout = (LinearLayout) menuView.findViewById(R.id.item_layout);
		btnStickers = (LinearLayout) menuView.findViewById(R.id.btn_stickers);
		btnFilter = (LinearLayout) menuView.findViewById(R.id.btn_fliter);
		btnCrop = (LinearLayout) menuView.findViewById(R.id.btn_crop);
		btnRotate = (LinearLayout) menuView.findViewById(R.id.btn_rotate);
		btnText = (LinearLayout) menuView.findViewById(R.id.btn_text);
		btnTag = (LinearLayout) menuView.findViewById(R.id.btn_tag);
		btnShape = (LinearLayout) menuView.findViewById(R.id.btn_shape);
		btnPaint = (LinearLayout) menuView.findViewById(R.id.btn_paint);
		btnColorMatrix = (LinearLayout) menuView.findViewById(R.id.btn_colormatrix);
		btnTiltShift = (LinearLayout) menuView.findViewById(R.id.btn_tiltshift);
		btnVignette = (LinearLayout) menuView.findViewById(R.id.btn_vignette);
		btnBackground = (LinearLayout) menuView.findViewById(R.id.btn_background);
		btnBorder = (LinearLayout) menuView.findViewById(R.id.btn_border);
		gotoBeauty = (LinearLayout) menuView.findViewById(R.id.goto_beauty);
		
		btnStickers.setOnClickListener(this);
		btnFilter.setOnClickListener(this);
		btnCrop.setOnClickListener(this);
		btnRotate.setOnClickListener(this);
		btnText.setOnClickListener(this);
		btnTag.setOnClickListener(this);
		btnShape.setOnClickListener(this);
		btnPaint.setOnClickListener(this);
		btnColorMatrix.setOnClickListener(this);
		btnTiltShift.setOnClickListener(this);
		btnVignette.setOnClickListener(this);
		btnBackground.setOnClickListener(this);
		btnBorder.setOnClickListener(this);
		gotoBeauty.setOnClickListener(this);

		// showEditMenuAnim and editMenuAnimCount are static, so they last across fragment
		// instances for the life of the process; the flag is cleared at the end of this block, so
		// only the next onActivityCreated after it is set true runs it.
		if(InstalledShareApps.showEditMenuAnim && getContext() != null) {
			// The intro plays only while fewer than three showings are counted and the stored
			// is_edit_anim_three_times flag is unset; the stored flag keeps the limit across
			// process restarts, when the static count is initialized again.
			if(InstalledShareApps.editMenuAnimCount < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
				introAnimatorSet = new AnimatorSet();
				slideAnimatorSet = new AnimatorSet();
				// With duration 0 this is an instant jump: the menu is placed 1000 px to the left
				// with alpha 0, hidden before the slide begins.
				translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0.0f, -1000.0f);
				alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 0.0f, 0.0f);
				introAnimatorSet.setDuration(0);
				introAnimatorSet.play(translationAnimator).with(alphaAnimator);
				introAnimatorSet.start();
				// The slide is built when the intro ends, then waits 300 ms and runs 1200 ms, so
				// the menu is back at translationX 0 about 1500 ms after creation, the same as the
				// onResume delay used while the three-times flag is unset.
				introAnimatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						translationAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -1000.0f, 0.0f);
						// Animating alpha from 1 to 1 simply restores full opacity for the whole
						// slide, after the intro set it to 0.
						alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 1.0f, 1.0f);
						slideAnimatorSet.setStartDelay(300);
						slideAnimatorSet.setDuration(1200);
						slideAnimatorSet.play(translationAnimator).with(alphaAnimator);
						slideAnimatorSet.start();
					}
				});
				// Counted when the intro is started, not when it finishes.
				InstalledShareApps.editMenuAnimCount++;
			}
			// Checked outside the gate above: on the third showing the count goes from 2 to 3, the
			// flag is written, and both that gate and onResume read it from then on.
			if(InstalledShareApps.editMenuAnimCount == 3)
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
						.putBoolean("is_edit_anim_three_times", true).apply();
			// Cleared whether or not the intro played, so recreating the menu does not replay it
			// until something sets the flag true again.
			InstalledShareApps.showEditMenuAnim = false;
		}
	}

	/**
	 * Every press first runs hideAdViews, even for a view that matches no button, then dispatches
	 * by comparing the clicked view to each bound field.
	 */
	@Override
	public void onClick(View v) {
		hideAdViews();
		if (v == btnStickers) {
			showStickers();
		} else if (v == btnFilter) {
			showFilter();
		} else if(v == btnCrop) {
			// Crop does its own broadcast and analytics here before calling showCrop, and it is
			// the only branch that makes the activity's bottom button layout visible.
			if(editActivity!=null) {
				editActivity.bottomBtnLayout.setVisibility(View.VISIBLE);

				Intent intent = new Intent("receiver_btn_click");  //action：广播的Action  
				intent.putExtra("btn_name", getResources().getString(R.string.crop));
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(intent);
				FirebaseAnalytic.onEvent(getContext(), "edit_click_crop");
				showCrop();
			}
		} else if(v == btnRotate) {
			showRotate();
		} else if(v == btnText) {
			showText();
		} else if(v == btnTag) {
			showTag();
		} else if(v == btnShape) {
			showShape();
		} else if(v == btnPaint){
			showDoodle();
		} else if(v == btnColorMatrix) {
			showAdjust();
		} else if(v == btnTiltShift) {
			showTiltShift();
		} else if(v == btnVignette){
			showVignette();
		} else if(v == btnBackground) {
			showBackground();
		} else if(v == btnBorder) {
			showBorder();
		} else if(v == gotoBeauty) {
			// The edit_to_beauty broadcast is queued before finish is called; nothing here waits
			// for a receiver to handle it.
			if(editActivity != null){
				LocalBroadcastManager.getInstance(editActivity).sendBroadcast(new Intent("edit_to_beauty"));
				editActivity.finish();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates only on the first call and returns the same view afterwards.
	 * PackageChecker.isDefaultLayoutDevice, given the app package name, picks the layout variant.
	 * Inflating with a null parent means the root's layout attributes from XML are not applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(menuView == null) {
			if(PackageChecker.isDefaultLayoutDevice(com.blankj.utilcode.util.AppUtils.getAppPackageName()))
				menuView = inflater.inflate(R.layout.fragment_edit_image_main_menu,
						null);
			else
				menuView = inflater.inflate(R.layout.fragment_edit_image_main_menu_s9,
						null);
		}
		return menuView;
	}

	/**
	 * Schedules a one-time check of launch flags in default shared preferences and opens the
	 * matching tool; the first true flag in the order below wins and the rest are not looked at.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 1500 ms covers the intro's 300 ms delay plus its 1200 ms slide; once the intro has been
		// counted three times, 200 ms is used.
		if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false))
			resumeDelay = 1500L;
		else
			resumeDelay = 200L;
		// The Handler is created on the thread calling onResume, the main thread, so the task runs
		// there and may touch views; getContext is checked first because the fragment can be
		// detached during the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getContext() != null) {
					// The sticker flags, edit_emoji through edit_star, all open the sticker tool
					// and are not reset here, so while one stays true every resume reopens
					// stickers.
					if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)) {
						// hideAdViews can throw outside showStickers' own catch; swallowing here
						// leaves the menu on its current page.
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)) {
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)) {
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)) {
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)) {
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)) {
						try {
							hideAdViews();
							showStickers();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_retro", false)) {
						// Filter flags are reset before acting, so each opens the filter tool only
						// once; apply writes to disk asynchronously but changes the in-memory
						// value at once, so the next resume already reads false.
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_retro", false).apply();
						try {
							// The static pendingFilterTab is set before showFilter, which then
							// calls loadFilterList on the filter fragment; each filter flag maps
							// to its own tab key.
							FilterListFragment.pendingFilterTab = "outside_r";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_classic", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_classic", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "blackwhite";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_festive", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_festive", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "life";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_mellow", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_mellow", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "portrait_m";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_blonde", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_blonde", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "portrait_b";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_vibrant", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_vibrant", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "outside_v";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_seaside", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_seaside", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "seaside_a";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_foodie", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_foodie", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "foodie_a";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_chromatic", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_chromatic", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "stilllife_c";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_minimumism", false)) {
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_minimumism", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "architecture_m";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					} else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_season", false)) {
						// Last flag checked; when none of the flags is true, the task does
						// nothing.
						PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_season", false).apply();
						try {
							FilterListFragment.pendingFilterTab = "season";
							hideAdViews();
							showFilter();
						} catch (Exception e) {
						}
					}
				}
			}
		}, resumeDelay);
	}
}
