/*
 * Runs a two-tab store screen, with filters on one tab and stickers on the other, each shown in a
 * RecyclerView inside a ViewPager. A filter download passes from the adapter's request through a
 * storage check, a network check, an optional mobile-data confirmation and FileDownloader; the
 * success callback then unlocks the group and stores a preference flag on the UI thread.
 * Rewarded-ad unlocks start from a local broadcast and pass through the static isShowingAd flag
 * and RewardedAdListener, which persists the unlock for currentFilterKey and clicks that filter
 * row. networkReceiver handles connectivity changes, ad requests and close requests; it is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.base.common.helper2.Logger;
import com.base.common.helper2.StorageUtils;
import com.base.common.net.FileDownloader;
import com.base.common.net.NetworkUtils;
import com.base.common.toast.ToastUtil;
import com.camera.function.main.util.FirebaseAnalytic;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.FilterShopAdapter;
import com.brinelin.imageeditlibrary.editimage.filtershop.adapter.StickerStoreAdapter;
import com.facebook.adx.custom.utils.AppUtils;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garnolia.ad.AdBean;
import com.garnolia.ad.AdManager;

import java.io.File;
import java.util.ArrayList;

public class FilterEffectShopActivity extends Activity implements View.OnClickListener {

	/**
	 * onRewarded uses this manager to find a filter row by adapter position, so the rows must keep
	 * the filter order.
	 */
	private LinearLayoutManager filterLayoutManager;
	private LinearLayoutManager stickerLayoutManager;

	/**
	 * A single toast created lazily and then reused, so a repeated message replaces the text on
	 * screen instead of queueing a second toast.
	 */
	private Toast toast;

	private RewardedVideoAd rewardedVideoAd;
	private FilterShopAdapter filterAdapter;
	private StickerStoreAdapter stickerAdapter;
	/**
	 * True only while an ad has been requested but is not yet loaded; the load callback shows the
	 * ad only in that state. Being static, it outlives this activity, which is why close, failure,
	 * back and destroy all reset it.
	 */
	public static boolean isShowingAd = false;
	/**
	 * Read by onRewarded to choose the filter to unlock, matching "filter_1" through "filter_8";
	 * if it is null, the first equals call there throws NullPointerException.
	 */
	public static String currentFilterKey;
	private AdBean rewardedAdHolder;

	// 广播接收器，处理网络变化、激励视频广告及关闭页面
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		// Each action is tested in its own if, so an intent runs only the branch whose action
		// string it carries.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				boolean noNetwork = NetworkUtils.isNoNetworkConnected(
						getApplicationContext());
				// Losing the network clears the adapter's downloads and shows a toast; getting it
				// back re-enables the adapter animation that showNetworkDialog switched off.
				if (noNetwork) {

					if (filterAdapter != null) {
						filterAdapter.clearDownloads();
					}
					// Exceptions from creating or showing the toast are swallowed, so a toast
					// failure cannot crash the receiver.
					try {
						if (toast == null) {
							toast = ToastUtil.makeText(FilterEffectShopActivity.this,
									R.string.network_unavailable,
									Toast.LENGTH_SHORT);

						}
						else {
							toast.setText(R.string.network_unavailable);
						}
						toast.show();
					} catch (Exception e) {
					}

				} else {
					if (filterAdapter != null) {
						filterAdapter.enableAnimation();
					}
				}
			}

			if (intent.getAction().equals("show_filter_rewarded_video_ad")) {
				// While an earlier request is still waiting for its ad to load, further requests
				// are ignored.
				if (!isShowingAd) {
					// Each request registers a fresh RewardedAdListener, and a null holder means
					// no ad is available, so nothing happens.
					rewardedAdHolder = AdManager.getInstance(getApplicationContext()).getRewardAd(FilterEffectShopActivity.this,new RewardedAdListener());
					if (rewardedAdHolder != null) {
						rewardedVideoAd = (RewardedVideoAd)rewardedAdHolder.getAd();
						// A ready ad is shown at once; otherwise the adapter shows a loading view
						// and isShowingAd is set, so onRewardedVideoAdLoaded shows the ad as soon
						// as it arrives.
						if (rewardedVideoAd.isLoaded()) {
							rewardedVideoAd.show();
							isShowingAd = false;
							// 统计：广告开始播放
							FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_unlock_filter_start");
							FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_store_show_para", "filter");
							if (filterAdapter != null) {
								filterAdapter.hideLoadingView();
							}
						} else {
							if (filterAdapter != null) {
								filterAdapter.showLoadingView();
							}
							// This marks the request as pending; the analytics event just below
							// fires on both paths, whether the ad showed now or was deferred.
							isShowingAd = true;
						}
						// 统计：点击显示广告
						FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_unlock_filter");
				}
				}
			}

			// Lets other screens close this store by broadcasting this action.
			if (intent.getAction().equals("finish_filter_effect_shop_activity")) {
				finish();
			}
		}
	};

	/**
	 * Listener for the rewarded video that shows a deferred ad once it loads, clears the pending
	 * flag on close or failure, and performs the unlock when the reward is granted.
	 */
	private class RewardedAdListener implements RewardedVideoAdListener {

		@Override
		public void onRewardedVideoAdLoaded() {
			// A load that arrives when no show is pending is ignored, so a preloaded ad does not
			// pop up by itself.
			if (isShowingAd) {
				if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
					if (filterAdapter != null) {
						filterAdapter.hideLoadingView();
					}
					rewardedVideoAd.show();
					isShowingAd = false;
					// 统计：广告开始播放
					FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_unlock_filter_start");
					FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_store_show_para", "filter");
				}
			}

		}

		@Override
		public void onRewardedVideoAdOpened() {

		}

		@Override
		public void onRewardedVideoStarted() {

		}

		@Override
		public void onRewardedVideoAdClosed() {
			// Clears the pending flag and starts a new preload through AdManager, so a later
			// request may find an ad already loaded.
			isShowingAd = false;
			AdManager.getInstance(getApplicationContext()).preloadAds(FilterEffectShopActivity.this,"jl_video");
		}

		@Override
		public void onRewarded(RewardItem rewardItem) {
			if (filterAdapter != null) {
				filterAdapter.dismissDialog();
			}
			// 统计：广告播放完毕
			FirebaseAnalytic.onEvent(FilterEffectShopActivity.this, "ad_unlock_filter_end");
			// Maps "filter_N" to the preference "unlock_filter_N" and to row position N-1, then
			// clicks that row's free view so the normal flow continues. For example, "filter_3"
			// stores unlock_filter_3 = true and clicks position 2. A key outside filter_1 to
			// filter_8 stores nothing.
			if (currentFilterKey.equals("filter_1")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_1", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(0).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_2")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_2", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(1).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_3")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_3", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(2).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_4")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_4", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(3).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_5")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_5", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(4).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_6")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_6", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(5).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_7")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_7", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(6).findViewById(R.id.free).performClick();
				}
			} else if (currentFilterKey.equals("filter_8")) {
				PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit().putBoolean("unlock_filter_8", true).apply();

				if (filterLayoutManager != null) {
					filterLayoutManager.findViewByPosition(7).findViewById(R.id.free).performClick();
				}
			}
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {

		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int i) {
			// Hides the loading view and clears the pending flag, so the next request can try to
			// fetch an ad again.
			if (filterAdapter != null) {
				filterAdapter.hideLoadingView();
			}
			isShowingAd = false;
		}

		@Override
		public void onRewardedVideoCompleted() {

		}
	}

	/**
	 * Page order must match tabTitles, with the filter list at index 0 and the sticker list at
	 * index 1, because FilterPagerAdapter indexes both with the same position.
	 */
	private ArrayList<RecyclerView> pages = new ArrayList<RecyclerView>();
	private String[] tabTitles ={"Filters", "Stickers"};

	private RecyclerView filterRecycler;

	private RecyclerView stickerRecycler;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	private ImageView backButton;

	private void initViews() {

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		// When the model cannot be built, only a toast appears: the adapters, recyclers and pager
		// are never set up, which is why other code checks filterAdapter for null.
		FilterShopModel model = new JsonFilterShopDataBuilder().createFilterShopModel(getApplicationContext());
		if (model != null) {
			setupViews(model);
		} else {
			try {
				ToastUtil.makeText(FilterEffectShopActivity.this, "parse data error!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {}
		}
		TextView title = (TextView) findViewById(R.id.title);
		// The title uses the same asset font as the tab strip in setupViews.
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ColorTube-2.otf"));
	}

	private FilterShopAdapter.FilterActionListener filterClickListener = new FilterShopAdapter.FilterActionListener() {

		@Override
		public void onDownloadRequested(RecyclingTransitionView crtv, FilterGroupInfo filterGroupInfo) {
			// Checks free space first and the network second, so when both fail only the storage
			// dialog appears.
			String groupSizeStr = filterGroupInfo.size;
			long availableBytes = StorageUtils.getDataDirAvailableBytes();
			String text = Formatter.formatFileSize(getApplicationContext(), availableBytes);
			Logger.logDebug("FilterShopActivity", "内部存储可用空间大小为： " + availableBytes);
			Logger.logDebug("FilterShopActivity", "格式化后的可用空间大小为： " + text);

			// The size text is split at "M" and its leading number is read as megabytes: "12.5M"
			// gives 12.5, which is compared as 12.5 * 1024 * 1024 = 13,107,200 bytes against the
			// free bytes. Text without a leading number makes parseFloat throw
			// NumberFormatException.
			String[] arr = groupSizeStr.split("M");
			float groupSize = Float.parseFloat(arr[0]);
			Logger.logDebug("FilterShopActivity", "待下载的滤镜组大小： " + groupSize + "");
			boolean storageAvailable  = true;
			// 比较内部存储可用空间与扩展包空间
			if (availableBytes < groupSize * 1024 * 1024) {
				Logger.logDebug("FilterShopActivity", "内部可用存储空间不足");
				showNoStorageDialog();
				storageAvailable = false;
			}

			if (!storageAvailable) {
				return;
			}

			// With no network a dialog offers the Wi-Fi settings; otherwise confirmDownload
			// decides whether the user must approve data use.
			boolean noNetwork = NetworkUtils.isNoNetworkConnected(getApplicationContext());
			if (noNetwork) {
				showNetworkDialog();
			} else {
				confirmDownload(crtv, filterGroupInfo);

			}
		}

		// Sends the chosen key back to the caller under "apply_filter" with result code 1 and
		// closes the store.
		@Override
		public void onApplyFilter(String key) {
			Intent intent = new Intent();
			intent.putExtra("apply_filter", key);
			setResult(1, intent);
			FilterEffectShopActivity.this.finish();
		}
	};

	/**
	 * On mobile data only, the download waits for the user to confirm in a dialog; on any other
	 * connection it starts at once. In both paths the group's downloaded field is set before the
	 * download starts, not when it finishes.
	 */
	private void confirmDownload(final RecyclingTransitionView crtv, final FilterGroupInfo filterGroupInfo) {

		boolean isMobileConnected = NetworkUtils.isOnlyMobileConnected(getApplicationContext());

		// 只开启并连接了移动网络，需要用户确认才能下载
		if (isMobileConnected) {

			// Without window focus no dialog is shown, so the request ends without downloading.
			if (hasWindowFocus()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FilterEffectShopActivity.this, R.style.AlertDialogTheme);
				builder.setMessage(R.string.download_by_data).setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

								filterGroupInfo.downloaded = true;
								downloadFilterGroup(filterGroupInfo);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				// Exceptions from showing the dialog are swallowed, so the request then ends
				// without a download.
				try {
					dialog.show();
				} catch (Exception e) {
				}
			}
		}

		// 没有移动网络，直接开启下载
		else {
			// Same marking and download as the dialog's positive button, without asking first.
			filterGroupInfo.downloaded = true;
			downloadFilterGroup(filterGroupInfo);
		}
	}

	/**
	 * Resolves the group's local folder, creates it if needed, and hands the URL, folder,
	 * callback, a "class - subclass" description and the localDirectory key to FileDownloader.
	 */
	private void downloadFilterGroup(FilterGroupInfo filterGroupInfo) {

		// filterClass和filterGroupSubclass用于构建下载任务描述文字
		final String filterClass = filterGroupInfo.filterClass;
		final String filterGroupSubclass = filterGroupInfo.filterGroupSubclass;

		// localDirectory用作记录该滤镜组是否已下载的标记key
		final String localDirectory = filterGroupInfo.localDirectory;

		final String filterGroupUrl = filterGroupInfo.url;

		// 获取待下载滤镜组名称的数组
		final ArrayList<String> filterGroupNames = FilterShop.getFilterGroupFilePaths(filterGroupInfo);
		// A group without file paths throws a RuntimeException before any folder is created or
		// download starts.
		if (filterGroupNames == null || filterGroupNames.size() == 0) {
			throw new RuntimeException("filterGroupUrl = null || filterGroupUrl.size() == 0  !!!");
		}

		// The target folder is derived from the app's private files path and localDirectory, so
		// each group gets its own subfolder.
		String filterDirectory = FilterShop.buildFilterDirectory(getFilesDir().getAbsolutePath(), localDirectory);

		// 创建该滤镜组本地子目录
		File filterDirFile = new File(filterDirectory);
		// mkdirs also creates any missing parent folders.
		if (!filterDirFile.exists()) {
			filterDirFile.mkdirs();
		}

		// 启动下载任务
		FileDownloader.getInstance(getApplicationContext()).download(filterGroupUrl, filterDirectory, new DownloadCallback(), filterClass + " - " + filterGroupSubclass, localDirectory);
	}

	/**
	 * The two lists are built in code and added to pages in tab order before the pager gets its
	 * adapter.
	 */
	private void setupViews(FilterShopModel model) {
		filterAdapter = new FilterShopAdapter(this, model);
		filterAdapter.setActionListener(filterClickListener);
		stickerAdapter = new StickerStoreAdapter(this);

		filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

		filterRecycler = new RecyclerView(this);
		filterRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
		filterRecycler.setVerticalScrollBarEnabled(false);
		filterRecycler.setLayoutManager(filterLayoutManager);
		filterRecycler.setAdapter(filterAdapter);

		stickerRecycler = new RecyclerView(this);
		stickerRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
		stickerRecycler.setVerticalScrollBarEnabled(false);
		stickerRecycler.setLayoutManager(stickerLayoutManager);
		stickerRecycler.setAdapter(stickerAdapter);

		pages.add(filterRecycler);
		pages.add(stickerRecycler);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FilterPagerAdapter());
		// Opens on the filters tab.
		viewPager.setCurrentItem(0);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setTextSize(com.blankj.utilcode.util.SizeUtils.sp2px(11));
		tabStrip.setTextColor(Color.WHITE);
		tabStrip.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ColorTube-2.otf"), 0);
		// The tab strip takes its titles from the pager adapter's getPageTitle, so it is attached
		// only after setAdapter.
		tabStrip.setViewPager(viewPager);
	}

	/**
	 * Controls whether DownloadCallback records its start and end timestamps.
	 */
	boolean timingEnabled = true;
	private class DownloadCallback implements FileDownloader.DownloadCallback {

		long startTime;
		long endTime;

		@Override
		public void onStart() {
			if (timingEnabled) {
				startTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onSuccess(final String info, final String directory) {
			if (timingEnabled) {
				endTime = System.currentTimeMillis();
			}
			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise; onDownloadFinished touches the toast and the adapter, so it must run
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDownloadFinished(info, directory);
				}
			});
		}

		@Override
		public void onError() {

		}
	}

	/**
	 * Shows a toast, unlocks the group in the adapter, and stores int 1 under the directory string
	 * as its downloaded flag.
	 */
	private void onDownloadFinished(final String info, final String directory) {
		try {
			if (toast == null) {
				toast = ToastUtil.makeText(FilterEffectShopActivity.this, info + " finished ！", Toast.LENGTH_SHORT);
			} else {
				toast.setText(info + " finished !");
			}
			toast.show();
		} catch (Exception e) {

		}

		if (filterAdapter != null) {
			filterAdapter.unlockFilter(directory);
		}

		// 记录下载标识已保存完成
		Logger.logDebug("FilterShopActivity", "设置本地标记： flag - " + directory);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(directory, 1).apply();
	}

	/**
	 * The positive button opens the system internal storage settings and then closes the dialog;
	 * the dialog appears only while the window has focus.
	 */
	private void showNoStorageDialog() {
		if (hasWindowFocus()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FilterEffectShopActivity.this, R.style.AlertDialogTheme);
			builder.setMessage(R.string.have_not_enough_storage).setCancelable(false)
					.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
							startActivity(intent);
							dialog.cancel();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			try {
				dialog.show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Turns off the adapter animation before any dialog, even when the window has no focus; the
	 * receiver turns it back on when the network returns.
	 */
	private void showNetworkDialog() {

		if (filterAdapter != null) {
			filterAdapter.disableAnimation();
		}

		if (hasWindowFocus()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FilterEffectShopActivity.this, R.style.AlertDialogTheme);
			builder.setMessage(R.string.network_unavailable).setCancelable(false)
					.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
							dialog.cancel();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			try {
				dialog.show();
			} catch (Exception e) {

			}
		}
	}

	private void showAd() {
		AppUtils.ShowAdByHours(this, "full_filtershop", 180);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示插页式广告
		showAd();

		// 设置页面，全屏显示
		setContentView(R.layout.activity_filter_effect_shop);

		// Hides the status bar so the store fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initViews();

		IntentFilter filter = new IntentFilter();
		filter.addAction("show_filter_rewarded_video_ad");
		filter.addAction("finish_filter_effect_shop_activity");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The local registration receives the app's own ad, close and connectivity broadcasts; the
		// system registration receives connectivity changes from the platform. Each registry needs
		// its own unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, filter);
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	protected void onDestroy() {
		// Resets the static ad flag, releases both ad objects and stores "main_filter_more" as
		// false.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
		unregisterReceiver(networkReceiver);
		isShowingAd = false;

		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy(this);
		}
		if (rewardedAdHolder != null) {
			rewardedAdHolder.destroy();
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("main_filter_more", false).apply();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the rewarded ad along with the activity; onResume resumes it.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(this);
		}

		// Refreshes the adapter's states on each return to the screen, picking up changes made
		// while it was paused.
		if (filterAdapter != null) {
			filterAdapter.refreshStates();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the calls after it reset the ad flag
		// and swap in the activity_out exit animation.
		super.onBackPressed();
		isShowingAd = false;
		this.finish();
		this.overridePendingTransition(0, R.anim.activity_out);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; it takes the same path as the
		// system back key.
		if (v == backButton) {
			onBackPressed();
		}
	}

	/**
	 * Serves the two prebuilt lists from pages without creating any views. Each page view is also
	 * its own key, so isViewFromObject compares identity, and the page count comes from tabTitles,
	 * so pages must hold one view per title.
	 */
	private class FilterPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pages.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = pages.get(position);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

	}
}
