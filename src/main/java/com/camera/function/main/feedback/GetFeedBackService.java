/*
 * Fetches server replies to feedback by posting uid, product name and the last stored time to a
 * reply endpoint. While bound, a worker thread repeats the request every pollInterval as long as
 * polling stays true, and each answer arrives as Handler code 2, which broadcasts the raw reply to
 * the activity. When started, a one-off request answers with code 1, which merges the reply into
 * CHATDATA.txt and stops the service. replyData is shared: sendRequest fills it on a worker thread
 * and the Handler reads it after the message is posted.
 */
package com.camera.function.main.feedback;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedBackService extends Service {
	/**
	 * Built once at class load from FeedBackMoreActivity.productName as it is then; a later change
	 * to productName does not change this action.
	 */
	public static final String ACTION_UPDATE = "feedback.intent.action.UPDATE." + FeedBackMoreActivity.productName; // Activity接收广播的标志
	public static final String SERVICE_CLASS_NAME = "com.camera.function.main.feedback.GetFeedBackService";
	/**
	 * 10 * 60 * 1000 ms is 600000 ms, ten minutes between polls.
	 */
	public int pollInterval = 10 * 60 * 1000; // 线程的休眠时间
	private boolean polling = false; // 轮询标志位
	private Thread pollThread; // 线程
	private SharedPreferences preferences;
	public List<FeedBackMessage> messages;
	public FeedBackMessage currentMessage;
	public JSONArray messagesJson;
	public JSONObject requestJson;
	public Handler handler;
	public String savedChatData, replyData;
	public static boolean syncDone = false;

	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing the flag ends the loop only when it next checks it, after the current request
		// and sleep; dropping pollThread lets the next onBind start a new thread.
		polling = false;
		pollThread = null;
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives the client no binder, so binding serves only to run this loop. Each
		// pass rereads "time" from preferences, so every request carries the value the activity
		// last stored.
		if (pollThread == null) {
			polling = true;
			pollThread = new Thread() {
				@Override
				public void run() {
					while (polling) {
						try {
							preferences = getSharedPreferences("cache", MODE_PRIVATE);
							try {
								requestJson.put("uid", FeedBackUtils.getUid()); // 向服务器发送的参数。
								requestJson.put("product_name", FeedBackMoreActivity.productName );
								requestJson.put("time", preferences.getLong("time", 0));
							} catch (JSONException e1) {
							}
							sendRequest(requestJson.toString(), 2);
							sleep(pollInterval);
						} catch (InterruptedException e) {
							
						}
					}
				}
			};
			pollThread.start();
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				// Each start request sends a single request whose reply is handled as code 1,
				// using whatever requestJson holds from onCreate or the last poll.
				sendRequest(requestJson.toString(), 1);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messagesJson = new JSONArray();
		requestJson = new JSONObject();
		messages = new ArrayList<FeedBackMessage>();
		currentMessage = new FeedBackMessage();
		preferences = getSharedPreferences("cache", MODE_PRIVATE);
		// Filled here so a start request sent before any poll already carries uid, product name
		// and time.
		try {
			requestJson.put("uid", FeedBackUtils.getUid());
			requestJson.put("product_name", FeedBackMoreActivity.productName );
			requestJson.put("time", preferences.getLong("time", 0));
		} catch (JSONException e) {
		}
		if (handler == null) {
			// Bound to the main looper because onCreate runs on the main thread; cases run there
			// after sendRequest posts from a worker.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1: // 服务器接收结果，同步本地消息
						// An empty or missing reply leaves nothing to merge, so the service stops
						// at once.
						if (replyData == null || replyData.equals("")) {
							stopSelf();
						} else {
							// Merges off the main thread: saved messages load first, then the new
							// replies go in at index 0, newest first, and the combined list
							// overwrites CHATDATA.txt. messages is cleared afterwards so a later
							// reply is not merged onto this batch again.
							new Thread(new Runnable() {
								public synchronized void run() {
									FeedBackFileUtils.createFile(FeedBackFileUtils.getDirPath(FeedBackMoreActivity.productName), "CHATDATA.txt"); // 在线程中创建本地存储数据
									savedChatData = FeedBackFileUtils.readFile(FeedBackFileUtils.getDirPath(FeedBackMoreActivity.productName), "CHATDATA.txt"); // 存储的本地消息列表
									if (savedChatData != null && !savedChatData.equals("")) {
										messages.addAll(FeedBackUtils.parseLocalMessages(savedChatData));
									}
									messages.addAll(0, FeedBackUtils.parseReplyMessages(replyData)); // 将接收的最新的消息列表与本地消息列表合并保存
									messagesJson = FeedBackUtils.toJsonArray(messages); // 转换为json
									FeedBackFileUtils.writeFile(messagesJson.toString(), FeedBackFileUtils.getDirPath(FeedBackMoreActivity.productName), "CHATDATA.txt"); // 保存到本地
									messages.clear();
									syncDone = true;
									stopSelf();
								}
							}).start();
						}
						break;
					case 2: // 服务器接收结果，刷新UI
						Intent intent = new Intent(ACTION_UPDATE);
						// Nothing is broadcast for an empty reply; the activity receives the raw
						// text and parses it itself.
						if (replyData != null && !replyData.equals("")) {
							intent.putExtra("data", GetFeedBackService.this.replyData);
							LocalBroadcastManager.getInstance(GetFeedBackService.this).sendBroadcast(intent);
						}
						break;
					}
				}
			};
		}
	}

	/**
	 * Only on HTTP 200 does it read the response, keeping just the last line in replyData, and
	 * post what to the Handler; a two-line answer leaves the second line. Both paths return false,
	 * and an IOException is swallowed, so a failed request posts no message.
	 */
	public boolean sendRequest(String data, int what) {
		try {
			URL url = new URL(System.getProperty("feedback.server", "http://127.0.0.1:8000") + "/web_feedback_wallpaper/feedback/reply.php");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "utf-8");
			connection.connect();
			OutputStream output = connection.getOutputStream();
			output.write(data.getBytes());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String rStr = "";
				replyData = "";
				while ((rStr = reader.readLine()) != null) {
					replyData = rStr;
				}
				input.close();
				output.close();
				connection.disconnect();
				Message m = new Message();
				m.what = what;
				handler.sendMessage(m);
				return false;
			}
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With replyData null, a Handler case that still runs afterwards sees no reply: code 1
		// then stops the service and code 2 broadcasts nothing.
		messagesJson = null;
		currentMessage = null;
		messages = null;
		replyData = null;
	}
}
