/*
 * Plain holder for one share target's icon, label and package name. ShareActivity matches
 * installed apps by substring against getPackageName.
 */
package com.base.common;

import android.graphics.drawable.Drawable;

public class ShareAppInfo {

	public Drawable icon;

	public String label;

	public String packageName;

	public String getPackageName() {
		return packageName;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
