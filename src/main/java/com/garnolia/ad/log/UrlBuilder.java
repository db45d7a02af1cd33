/*
 * Builds request URLs by appending Bundle entries as a query string. Each value is percent-encoded
 * in a way that differs from form encoding in three characters, and a MalformedURLException is
 * rethrown unchecked.
 */
package com.garnolia.ad.log;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class UrlBuilder {
	
	public static String urlEncode(String s) {
		String str = null;
		try {
			str = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// URLEncoder produces form encoding; these branches turn "*" into "%2A", "+" (an
			// encoded space) into "%20" and "%7E" back into "~", so "a b*~" becomes "a+b*%7E" and
			// then "a%20b%2A~".
			if (c == '*') {
				sb.append("%2A");
			} else if (c == '+') {
				sb.append("%20");
			} else if (c == '%' && i + 1 < str.length() && str.charAt(i + 1) == '7'
					&& str.charAt(i + 2) == 'E') {
				sb.append('~');
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据请求地址+请求参数拼接为一个Url
	 * @param url 请求地址
	 * @param params 请求参数
	 */
	public static URL buildUrl(String url, Bundle params) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		Set<String> keys = params.keySet();
		Iterator<String> it = keys.iterator();
		if (it.hasNext()) {
			buffer.append("?");
		}
		while (it.hasNext()) {
			String key = it.next();
			// Keys are appended unencoded, a null value leaves "key=" with nothing after it, and
			// pairs follow the Bundle's key iteration order.
			buffer.append(key);
			buffer.append("=");
			String v = params.getString(key);
			if (v != null) {
				buffer.append(urlEncode(v));
			}
			if (it.hasNext()) {
				buffer.append("&");
			}
		}
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
