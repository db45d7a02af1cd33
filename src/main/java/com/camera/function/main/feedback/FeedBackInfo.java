/*
 * Plain holder of one feedback report: each setter stores its value as given and the matching
 * getter returns it, with no checks or defaults.
 */
package com.camera.function.main.feedback;

/**
 * One feedback report as the screen fills it in and posts it to the server.
 */
public class FeedBackInfo {
	/**
	 * All twelve fields are strings, the version code too, and all start as null, so a field that
	 * was never set reads back as null.
	 */
	private String uid, content, email, phoneModel, androidVersion, country, operator, image, screenshot, productName, productVersion, productVersionCode;

	public String getUid() {
		return uid;
	}

	/**
	 * Any string is accepted; FeedBackUtils.getUid gives a per-device id string that can be passed
	 * here.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Stored as given; FeedBackUtils.encodeBitmap yields Base64 JPEG text, which fits in a string
	 * field like this one.
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductVersionCode() {
		return productVersionCode;
	}

	/**
	 * Kept as text, so no number is parsed or range-checked here.
	 */
	public void setProductVersionCode(String productVersionCode) {
		this.productVersionCode = productVersionCode;
	}
}
