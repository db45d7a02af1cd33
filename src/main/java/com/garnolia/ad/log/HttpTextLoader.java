/*
 * Downloads the body of an HTTP GET as one string: the URL is built from a base and query
 * parameters, a connection with 30-second timeouts and no-cache headers is opened, and the reply
 * is read line by line as UTF-8. IOExceptions escape unchecked through sneakyThrow, so callers
 * must catch Exception rather than IOException.
 */
package com.garnolia.ad.log;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTextLoader {
	
	public static String fetch(String url, Bundle params) {
		return readText(url, params);
	}
	
	private static String readText(String url, Bundle params) {
		BufferedReader reader = null;
		InputStream stream = null;
		try {
			stream = openStream(url, params);
			if (stream == null) {
				// An absent stream yields an empty string rather than null.
				return "";
			}
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			// readLine strips line terminators and lines are appended with no separator, so a body
			// of "a\nb" comes back as "ab".
			for (String line = null; (line = reader.readLine()) != null;) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			IoUtils.close(stream);
			IoUtils.close(reader);
		}
	}
	
	private static InputStream openStream(String url, Bundle params) {
		try {
			URL u = UrlBuilder.buildUrl(url, params);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
			httpUrlConnection.setConnectTimeout(30 * 1000);
			httpUrlConnection.setReadTimeout(30 * 1000);
			httpUrlConnection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
			httpUrlConnection.addRequestProperty("Pragma", "no-cache");
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.connect();
			return httpUrlConnection.getInputStream();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
