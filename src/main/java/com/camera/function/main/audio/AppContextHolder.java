/*
 * Holds one shared Context for the audio code behind a lazily created singleton. getInstance fills
 * it from the application context on first use, init replaces the instance with one holding the
 * given context, and release nulls that context, so getContext returns null until init runs again.
 */
package com.camera.function.main.audio;

import android.content.Context;

import com.camera.function.main.ui.CameraApplication;

/**
 * 应用上下文信息类
 */
public class AppContextHolder {
	
	private static AppContextHolder instance = null;

	/**
	 * 获取AppContextHolder实例
	 * 
	 * @return AppContextHolder实例
	 */
	public static AppContextHolder getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new AppContextHolder();
			// Seeded here so callers that never call init still get a context.
			instance.setContext(CameraApplication.getAppContext());
			return instance;
		}
	}

	/**
	 * 使用context初始化AppContextHolder
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		instance = new AppContextHolder();
		instance.setContext(context);
	}

	/**
	 * 设置上下文信息
	 * 
	 * @param context
	 */
	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 释放AppContextHolder
	 */
	public static void release() {
		instance.clearContext();
	}

	/**
	 * 释放上下文对象
	 */
	private void clearContext() {
		context = null;
	}

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 获取context
	 * 
	 * @return 上下文对象
	 */
	public Context getContext() {
		return context;
	}
}
