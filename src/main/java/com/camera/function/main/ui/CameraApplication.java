/*
 * Application class that, in the main process, records total device RAM, sets up the shared HTTP
 * client and utility singletons, starts the Base SDK, and installs a crash handler. In any other
 * process it only gives WebView a separate data directory. When required app splits are missing,
 * onCreate does nothing, not even super.onCreate. The public static fields are global state that
 * the camera screen and its helpers read and write. A nested lifecycle callback repoints a vendor
 * emergency-mode singleton at the application, once, when the first activity is destroyed.
 */
package com.camera.function.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;
import com.camera.function.main.util.DisplayUtil;
import com.facebook.adx.Base;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

public class CameraApplication extends Application {

	private ActivityManager activityManager;
	private long memoryMb;
	/**
	 * Total RAM in whole megabytes, copied from memoryMb; it backs getTotalMemory and stays 0
	 * until main-process onCreate has run.
	 */
	public static long totalMemoryMb;
	private ActivityManager.MemoryInfo memoryInfo;
	/**
	 * Holds the handler that was in place before onCreate replaced it; crashes that are not ended
	 * directly are forwarded here.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/**
	 * Set only in the main process, so in other processes all three static getters return null.
	 */
	public static CameraApplication instance;
	public static boolean enabled = true;
	public static boolean debugMode;
	public static boolean releaseMode;
	public static String appProcessName;
	public static List<Camera.Size> supportedPreviewSizes;
	public static boolean flagF;
	public static boolean flagG;
	public static boolean flagH;
	public static boolean flagI;
	public static boolean flagJ;
	public static boolean flagK;
	public static boolean flagL;
	public static boolean flagM;
	public static boolean flagO;
	public static boolean flagP;
	// Capture, video and face state the camera screen shares with its helpers.
	public static boolean shortVideoMode, shortVideoStarting, shortVideoRecording;
	public static boolean smileHintHidden, smileCaptured;
	public static boolean suppressCaptureFeedback, isCaptureInProgress, isTimerRunning, longPressShutter;
	public static boolean checkSlidingBeforeClick;
	public static boolean hasFace, pauseFaceDetection;
	public static boolean videoSizeChanged;
	public static boolean faceDetectionSupported;
	public static boolean rearOrientationFixed, frontOrientationFixed;
	public static List<Camera.Size> supportedVideoSizes;
	// An unlock (prime or rewarded-video) dialog of the effect lists is open.
	public static boolean primeDialogShowing;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed before any class from a secondary dex file loads, which is
		// why this runs here and not in onCreate.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// When required splits are missing, the call disables the app and returns true, so nothing
		// below runs.
		if (!MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
			super.onCreate();
			if (isMainProcess()) {
				instance = this;
				activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				// Integer division truncates: 4,294,967,296 bytes gives 4096, and 3,999,999,999
				// bytes gives 3814.
				memoryMb = memoryInfo.totalMem / 1024 / 1024;// MB byte-->KB-->MB
				totalMemoryMb = memoryMb;
				// Any Exception or Error is dropped here and every later step in the block is
				// skipped, so a failed OkGo init leaves Utils and DisplayUtil uninitialized.
				try {
					// ----------conf okgo----------------------
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.readTimeout(30000L, TimeUnit.MILLISECONDS);    //全局的读取超时时间
					builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);   //全局的写入超时时间
					builder.connectTimeout(30000L, TimeUnit.MILLISECONDS); //全局的连接超时时间
					// NO_PROXY makes requests go direct, ignoring any system proxy.
					builder.proxy(Proxy.NO_PROXY);
					OkGo.getInstance()
							.init(this)
							.setOkHttpClient(builder.build())
							.setRetryCount(3);
					Utils.init(this);
					DisplayUtil.init(this);
					CameraApplication.appProcessName = com.blankj.utilcode.util.AppUtils.getAppPackageName();
					SamsungEmergencyFix.register(this);

				} catch(Exception | Error ignored) {
				}
				// The in-house ad and purchase SDK: remote config, referrer, push, lifecycle ads.
				Base.getInstance(this).init();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						// Calls the static getInstance(Context) of this clipboard class through
						// reflection with the application; where the class is absent, the
						// exception is caught and nothing happens.
						Method getInstance = Class.forName("android.sec.clipboard.ClipboardUIManager").getDeclaredMethod("getInstance", Context.class);
						getInstance.setAccessible(true);
						getInstance.invoke(null, this);
					} catch (Exception ignored) {

					}
				}


				// The handler is read before it is replaced so the new one can delegate to it;
				// swapping these two steps would make the handler delegate to itself.
				defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						try {
							if (ex != null) {
								// A TimeoutException, and from API 24 a DeadSystemException, ends
								// the process directly with exit code 0, and the previous handler
								// never sees it.
								if (ex instanceof TimeoutException) {
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ex instanceof DeadSystemException) {
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								} else {
									defaultExceptionHandler.uncaughtException(thread, ex);
								}

							} else {
								defaultExceptionHandler.uncaughtException(thread, ex);
							}
						} catch (Error ignore) {

						}
					}
				});
			} else {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						// From API 28, each process other than the main one needs its own WebView
						// data directory suffix, set before that process uses any WebView.
						WebView.setDataDirectorySuffix("com.galaxys.camera4k.web");
					}
				} catch (Exception ignore) {

				}
			}
		}

	}

	public static CameraApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static long getTotalMemory() {
		return totalMemoryMb;
	}

	/**
	 * Scans the running processes for this pid and returns that entry's name; it returns null if
	 * no entry matches.
	 */
	private String getCurrentProcessName() {
		int myPid = android.os.Process.myPid();
		String processName = null;
		ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
			if (info.pid == myPid) {
				processName = info.processName;
			}
		}

		return processName;
	}

	/**
	 * The main process is the one named exactly after the package: for package "a.b", "a.b" is
	 * main and "a.b:remote" is not. A null name or a failed lookup counts as main.
	 */
	public boolean isMainProcess() {
		boolean isMain = true;
		try {
			if (getCurrentProcessName() != null) {
				isMain = getApplicationContext().getPackageName().equals(getCurrentProcessName());

			}
		}
		catch (Exception e) {
			isMain = true;
		}

		return isMain;
	}

	/**
	 * Lifecycle callback that, on the first destroyed activity, sets the mContext of
	 * SemEmergencyManager's singleton to the application and then unregisters itself.
	 */
	public static class SamsungEmergencyFix implements ActivityLifecycleCallbacks {
		private Application application;

		private SamsungEmergencyFix(Application application) {
			this.application = application;
		}

		public static void register(Application application) {
			// The manufacturer match is exact and case-sensitive, and registration happens only on
			// API 19 through 24 inclusive.
			if (Build.MANUFACTURER.equals("samsung")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
					application.registerActivityLifecycleCallbacks(new SamsungEmergencyFix(application));
				}
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			try {
				// Exceptions from the reflection are caught here; an Error would escape before the
				// callback unregisters.
				injectContext();
			} catch (Exception e) {

			}
			// Unregistering makes the patch run at most once per registration.
			application.unregisterActivityLifecycleCallbacks(this);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}


		@SuppressLint("PrivateApi")
		private void injectContext() {
			try {
				// Access its internal sInstance
				Class<?> semEmergencyManagerClass = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
				Field fieldSingleton = semEmergencyManagerClass.getDeclaredField("sInstance");
				fieldSingleton.setAccessible(true);
				Object oSingleton = fieldSingleton.get(null);
				// Access its internal mContext
				Field scontext = semEmergencyManagerClass.getDeclaredField("mContext");
				scontext.setAccessible(true);
				scontext.set(oSingleton, application);
			} catch (Throwable t) {
				throw sneakyRethrow(t);
			}
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
			throw (T) t;
		}
	}
}
