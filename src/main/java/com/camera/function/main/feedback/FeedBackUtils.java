/*
 * Converts chat messages to and from their JSON text, and gathers device facts for a report.
 * Messages from the chat file go through parseLocalMessages and server replies through
 * parseReplyMessages, and toJsonArray turns the merged list back into the file's array. Bad JSON
 * never throws: the parsers keep the items read before the bad element and return them, so the
 * result can be an empty list.
 */
package com.camera.function.main.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import com.base.common.net.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Helpers of the feedback screen and its reply service. Messages are kept as a JSON array of
 * {"date","content","type","read","time"}; the server answers a poll with a JSON array of replies
 * {"content","time"} (time in ms), on its last line.
 */
public class FeedBackUtils {

	/** The same id on every run of this device, so the server can match its replies. */
	public static String getUid() {
		// Build values stay fixed for one system build, so this name-based (MD5, version 3) UUID
		// is the same on every run; a system update that changes FINGERPRINT gives a new id.
		String device = Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
		return UUID.nameUUIDFromBytes(device.getBytes()).toString();
	}

	public static String getFileName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is returned; a trailing '/' gives
		// "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The picture as JPEG, Base64 text. */
	public static String encodeBitmap(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Quality 80 out of 100; JPEG has no alpha channel, so any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			out.close();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return !NetworkUtils.isNoNetworkConnected(context);
	}

	public static List<FeedBackMessage> parseLocalMessages(String json) {
		List<FeedBackMessage> list = new ArrayList<FeedBackMessage>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				FeedBackMessage message = new FeedBackMessage();
				message.setDate(object.optString("date"));
				message.setContent(object.optString("content"));
				// A missing type becomes 0, which marks a user message.
				message.setType(object.optInt("type"));
				// A missing "read" key counts as read, so such entries never show as unread.
				message.setRead(object.optBoolean("read", true));
				message.setTime(object.optLong("time"));
				list.add(message);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/** Replies from the server, unread, dated by their server time. */
	public static List<FeedBackMessage> parseReplyMessages(String json) {
		List<FeedBackMessage> list = new ArrayList<FeedBackMessage>();
		// A fresh formatter on each call, because SimpleDateFormat is not safe to share between
		// threads; it uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				FeedBackMessage message = new FeedBackMessage();
				message.setContent(object.optString("content"));
				message.setTime(object.optLong("time"));
				// A missing time becomes 0, which dates the reply at the epoch in the device's
				// zone.
				message.setDate(format.format(new Date(message.getTime())));
				// Every parsed reply is a server message and starts unread, whatever the server
				// sent.
				message.setType(1);
				message.setRead(false);
				list.add(message);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	/**
	 * Writes the same keys that parseLocalMessages reads, so a saved list reads back with the same
	 * fields.
	 */
	public static JSONArray toJsonArray(List<FeedBackMessage> messages) {
		JSONArray array = new JSONArray();
		try {
			for (FeedBackMessage message : messages) {
				JSONObject object = new JSONObject();
				object.put("date", message.getDate());
				object.put("content", message.getContent());
				object.put("type", message.getType());
				object.put("read", message.isRead());
				object.put("time", message.getTime());
				array.put(object);
			}
		} catch (JSONException e) {
		}
		return array;
	}
}
