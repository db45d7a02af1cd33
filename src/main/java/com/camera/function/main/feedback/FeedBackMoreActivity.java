/*
 * Runs a feedback screen where the user types a message, optionally adds an email and a gallery
 * image, and posts it as JSON to a server, while listing earlier sent messages and server replies.
 * onCreate takes product details from a launching intent, then initViews wires the widgets,
 * restores an unsent draft from the "cache" preferences and loads the saved chat file on a worker
 * thread. Worker threads report back to the main thread through one Handler with codes 100 (sent),
 * 200 (failed) and 300 (history loaded). While started, the activity binds GetFeedBackService and
 * listens for its local update broadcast, merging replies into the list, and onStop writes the
 * whole list back to CHATDATA.txt.
 */
package com.camera.function.main.feedback;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.toast.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galaxys.camera4k.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackMoreActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageView backImage, thumbnailImage;
	private EditText messageEdit, addressEdit;
	private TextView imageNameText;
	private Button submitButton;
	private RelativeLayout addImageLayout;
	private ListView messageList;
	private TelephonyManager telephonyManager;
	private List<FeedBackInfo> feedbackInfos;
	private FeedBackInfo feedbackInfo;
	private String content, address, imagePath;
	private Bitmap imageBitmap;
	/**
	 * The endpoint comes from the "feedback.server" system property, falling back to a local
	 * address when it is unset; postFeedback is its only reader.
	 */
	private final String feedbackUrl = System.getProperty("feedback.server", "http://127.0.0.1:8000") + "/web_feedback_wallpaper/feedback/insertdb_back.php"; // 服务器端反馈程序
	private JSONArray messagesJson;
	private ProgressDialog progressDialog;
	private Handler handler;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private FeedBackMessage sentMessage;
	private List<FeedBackMessage> messages;
	private FeedBackAdapter adapter;
	private String chatData;
	/**
	 * Static so GetFeedBackService can read it for its broadcast action and request body; onCreate
	 * overwrites it from the launching intent, and getStringExtra yields null when that extra is
	 * absent.
	 */
	public static String productName = "s9 camera";
	public String productVersion;
	public String productVersionCode;
	public int statusBarColor;
	public static boolean allRead = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_main);
		// 获取调用该Activity的intent，若有即提取值为反馈参数
		Intent i = getIntent();
		// Only this action replaces the static productName and the version fields; any other
		// launch keeps the previous productName and leaves productVersion, productVersionCode and
		// statusBarColor at their defaults.
		if ("feedback.intent.openactivity".equals(i.getAction())) { // intent的action参数需为“feedback.intent.openactivity”
			productName = i.getStringExtra("product_name");
			productVersion = i.getStringExtra("product_version");
			productVersionCode = i.getStringExtra("product_version_code");
			statusBarColor = i.getIntExtra("status_bar_color", getResources().getColor(R.color.feedback_title_color));
		}
		initViews();
		// The window itself then draws no background, so only the layout's own views paint the
		// screen.
		getWindow().setBackgroundDrawable(null);
	}

	public void initViews() {
		// 标题栏控件
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		// backImage resolves the same R.id.back view as backButton, so onClick receives that one
		// id either way.
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		// 常规控件
		messageEdit = (EditText) findViewById(R.id.feedback_et_message);
		addressEdit = (EditText) findViewById(R.id.feedback_et_address);
		imageNameText = (TextView) findViewById(R.id.feedback_tv_image_name);
		submitButton = (Button) findViewById(R.id.feedback_btn_submit);
		addImageLayout = (RelativeLayout) findViewById(R.id.feedback_rl_addimage);
		messageList = (ListView) findViewById(R.id.feedback_lv_message);
		thumbnailImage = (ImageView) findViewById(R.id.image); // 图片缩略图的控件
		// 对话框控件
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.feedback_sending));
		// Not cancelable, so the dialog stays up until the Handler cancels it on code 100 or 200,
		// or the no-network branch in onClick cancels it.
		progressDialog.setCancelable(false);
		// 精简添加监听器
		messageEdit.addTextChangedListener(textWatcher);
		addImageLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		feedbackInfos = new ArrayList<FeedBackInfo>();
		feedbackInfo = new FeedBackInfo();
		messages = new ArrayList<FeedBackMessage>();
		// cache文件管理缓存数据
		preferences = getSharedPreferences("cache", MODE_PRIVATE);
		editor = preferences.edit();
		// Restores a draft saved by a failed or offline send; setting the text also runs
		// textWatcher, so a non-empty draft leaves the submit button enabled.
		messageEdit.setText(preferences.getString("content_cache", ""));
		allRead = true;
		// 消息数组初始化
		if (messagesJson == null) {
			messagesJson = new JSONArray();
		}
		// 获取用户操作系统名称和版本信息
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		feedbackInfo.setUid(FeedBackUtils.getUid());
		feedbackInfo.setPhoneModel(Build.MODEL);
		feedbackInfo.setAndroidVersion(Build.VERSION.RELEASE);
		feedbackInfo.setCountry(telephonyManager.getNetworkCountryIso());
		feedbackInfo.setOperator(telephonyManager.getNetworkOperatorName());
		feedbackInfo.setProductName(productName);
		feedbackInfo.setProductVersion(productVersion);
		feedbackInfo.setProductVersionCode(productVersionCode);
		// Whatever the intent supplied, the version fields sent to the server are replaced here by
		// fixed values.
		try {
			synchronized (FeedBackMoreActivity.class) {
				feedbackInfo.setProductVersion("4.9");
				feedbackInfo.setProductVersionCode(String.valueOf(50));
			}
		} catch (Exception e) {
		}
		// 初始化Handler
		if (handler == null) {
			// Created with no Looper argument on the main thread, so every case runs on the UI
			// thread and may touch views even though the messages come from worker threads.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// The sent text is added at index 0, so the list keeps newest first; content
					// still holds the text captured in onClick. The image, screenshot name and
					// draft are then cleared so the next send starts empty.
					case 100: // 网络发送结果成功
						progressDialog.cancel();
						try {
							ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_succeed), ToastUtil.LENGTH_SHORT).show(); // 提示用户
						} catch (Exception e) {
						}
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sentMessage = new FeedBackMessage();
						sentMessage.setDate(sDateFormat.format(new Date()));
						sentMessage.setContent(content);
						sentMessage.setType(0);
						sentMessage.setRead(true);
						messages.add(0, sentMessage);
						imageBitmap = null;
						feedbackInfo.setImage(null);
						feedbackInfo.setScreenshot(null);
						editor.putString("content_cache", ""); // 清空缓存
						editor.apply();
						messageEdit.setText("");
						imageNameText.setText("");
						adapter.notifyDataSetChanged();
						break;
					// The typed text is saved as a draft for initViews to restore later; the input
					// field keeps its text.
					case 200: // 网络发送结果失败
						progressDialog.cancel();
						try {
							ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail), ToastUtil.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
						editor.putString("content_cache", content);
						editor.apply();
						break;
					case 300:
						// Saved messages are appended after anything already in the list, such as
						// replies the update broadcast may have put at the front before this runs.
						if (chatData != null && !chatData.equals("")) {
							messages.addAll(FeedBackUtils.parseLocalMessages(chatData));
						}
						Log.i("FeedBackMoreActivity", "加载结束");
						adapter.notifyDataSetChanged();
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		// Reads CHATDATA.txt off the main thread into chatData and hands it over with code 300.
		// adapter is assigned below, after this thread starts, yet code 300 is handled on the main
		// thread only after initViews has returned, so adapter is set by then.
		new Thread() {
			public synchronized void run() {
				Log.i("FeedBackMoreActivity", "加载开始");
				FeedBackFileUtils.createFile(FeedBackFileUtils.getDirPath(productName), "CHATDATA.txt"); // 在线程中创建本地存储数据
				chatData = FeedBackFileUtils.readFile(FeedBackFileUtils.getDirPath(productName), "CHATDATA.txt");// 获取存储数据
				Message m = new Message();
				m.what = 300;
				handler.sendMessage(m);
			};
		}.start();
		// 消息区实现
		adapter = new FeedBackAdapter(FeedBackMoreActivity.this, messages);
		messageList.setAdapter(adapter);
		// Touching the list marks every message read and redraws the rows; returning false lets
		// the ListView still scroll and handle the touch normally.
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (int i = 0; i < messages.size(); i++) {
					messages.get(i).setRead(true);
				}
				adapter.notifyDataSetChanged();
				allRead = true;
				return false;
			}
		});
	}

	// ------------------------------------------------------------------------------------系统自带和自定义的监听器逻辑等

	/**
	 * 调用本地打开相册
	 */
	private void pickImage(int requestCode) {
		// If no app handles ACTION_PICK, startActivityForResult throws and the user only sees a
		// toast.
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			FeedBackMoreActivity.this.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			try {
				ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_no_find_image), ToastUtil.LENGTH_SHORT).show();
			} catch (Exception e2) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is Activity.RESULT_OK, and request code 1 is the one onClick passes
		// to pickImage.
		if (requestCode == 1 && resultCode == -1) {
			if (data != null) {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					try {
						// A failed decode leaves imageBitmap as it was, null or the previous
						// image, while the path and thumbnail below are still set.
						imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri); // 获得用户选择的图片
					} catch (Exception e) {
					}
					// The DATA column holds the file path; the value getFileName returns is sent
					// as the screenshot field and shown beside the thumbnail. Any exception in
					// this block, including a null cursor, is swallowed and the form stays as it
					// was at that point.
					String[] proj = { MediaStore.Images.Media.DATA }; // 将图片uri转换为String
					Cursor actualimagecursor = getContentResolver().query(originalUri, proj, null, null, null);
					actualimagecursor.moveToFirst();
					imagePath = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
					imagePath = FeedBackUtils.getFileName(imagePath);
					feedbackInfo.setScreenshot(imagePath);
					if (!imagePath.equals("") && imagePath != null) { // 解析图片uri成功
						imageNameText.setText(imagePath); // 显示图片名称
						// Loads the thumbnail straight from the content URI with a 0.1 size
						// multiplier and with both memory and disk caching turned off.
						Glide.with(FeedBackMoreActivity.this).load(originalUri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(thumbnailImage); // 展示缩略图
						findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
					}
					actualimagecursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 重写onclick
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			FeedBackMoreActivity.this.finish();
			overridePendingTransition(0, R.anim.activity_out);
		} else if (v.getId() == R.id.feedback_rl_addimage) {
			pickImage(1);
		} else if (v.getId() == R.id.feedback_btn_submit) {
			try {
				// The dialog shows only for non-empty text, and textWatcher keeps the button
				// unclickable when the field is empty.
				if (messageEdit.length() > 0) progressDialog.show();
			} catch (Exception e) {
			}
			content = messageEdit.getText().toString();
			address = addressEdit.getText().toString();
			// Every later step, including the network thread, runs only for non-empty content.
			if (!content.equals("") && content != null) {
				feedbackInfo.setContent(content);
				if (address == null || address.equals("")) {
					feedbackInfo.setEmail("");

				} else {
					feedbackInfo.setEmail(address);
				}
				// The encoded image goes into the image field; an encoding failure is only logged
				// and the feedback is sent without it.
				if (imageBitmap != null && !imageBitmap.isRecycled()) { // 转换所选图片，准备发送到服务器
					try {
						feedbackInfo.setImage(FeedBackUtils.encodeBitmap(imageBitmap));
					} catch (IOException e) {
						Log.i("FeedBackMoreActivity", "" + e);
					}
				}
				if (FeedBackUtils.isNetworkAvailable(FeedBackMoreActivity.this)) { // 判断网络是否可用
					// buildRequestBody reads only index 0 of this shared list, and the worker's
					// finally clears it whether the post succeeded or threw. The catch takes any
					// Exception, including the IOException postFeedback rethrows unwrapped through
					// sneakyThrow, and turns it into code 200.
					feedbackInfos.add(feedbackInfo);
					new Thread() {
						public void run() {
							Message m = new Message();
							try {
								if (postFeedback(buildRequestBody(feedbackInfos))) { // 服务器反馈成功
									m.what = 100;
								} else { // 服务器反馈失败
									m.what = 200;
								}
							} catch (Exception e) {
								Log.i("FeedBackMoreActivity", "" + e);
								m.what = 200;
							} finally {
								feedbackInfos.clear();
							}
							handler.sendMessage(m); // 通过Handler将消息从子线程传到主线程
						}
					}.start();

				} else { // 网络不可用
					// No request is made here; the text is cached as a draft and the dialog is
					// closed at once.
					try {
						ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail_by_without_network), ToastUtil.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
					editor.putString("content_cache", content); // 放入缓存
					editor.apply();
					progressDialog.cancel();
				}
			}
		}
	}

	// 网络交互部分等
	public String buildRequestBody(List<FeedBackInfo> infos) {
		// Builds one JSON object from the first entry only; further entries are ignored, and a
		// null or empty list yields an empty string. For example, one info with content "hi" gives
		// an object whose content is "hi" plus the device and product fields. JSONObject.put with
		// a null value removes the key, so unset fields such as image when no picture was chosen
		// are left out.
		JSONObject body = new JSONObject();
		if (infos != null && infos.size() > 0) {
			try {
				body.put("uid", infos.get(0).getUid());// 放入JSONObject中，准备通过post发送到服务器端
				body.put("content", infos.get(0).getContent());
				body.put("email", infos.get(0).getEmail());
				body.put("phone_model", infos.get(0).getPhoneModel());
				body.put("android_version", infos.get(0).getAndroidVersion());
				body.put("country", infos.get(0).getCountry());
				body.put("operator", infos.get(0).getOperator());
				body.put("image", infos.get(0).getImage());
				body.put("screenshot", infos.get(0).getScreenshot());
				body.put("product_name", infos.get(0).getProductName());
				body.put("product_version", infos.get(0).getProductVersion());
				body.put("product_version_code", infos.get(0).getProductVersionCode());
				return body.toString();
			} catch (JSONException e) {
				// JSONException is checked; sneakyThrow rethrows it unchanged without a throws
				// clause here.
				throw sneakyThrow(e);
			}
		}
		return "";
	}

	// 网络传输，post方法
	public boolean postFeedback(String data) {
		// Writes the string as the body using data.getBytes() and treats only HTTP 200 as success,
		// so any other status returns false. No read timeout is set here. IOExceptions leave
		// through sneakyThrow, so callers must catch Exception to see them.
		try {
			URL url = new URL(feedbackUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "utf-8");
			connection.connect();
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(data.getBytes());	//写入
			outputStream.flush();
			outputStream.close();
			int responseCode = connection.getResponseCode();
			Log.i("FeedBackMoreActivity", "" + responseCode);
			connection.disconnect();	//关闭连接
			if (responseCode == HttpURLConnection.HTTP_OK)
				return true;
			else
				return false;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the picked bitmap, clears both lists and the chat text, and removes the text
		// watcher so later edits no longer touch the submit button.
		try {
			if (imageBitmap != null)
				if (!imageBitmap.isRecycled()) { // 清除bitmap
					imageBitmap.recycle();
					imageBitmap = null;
				}
		} catch (Exception e) {
		}
		if (messages != null)
			messages.clear();
		if (feedbackInfos != null)
			feedbackInfos.clear();
		chatData = null;
		if (messageEdit != null && textWatcher != null)
			messageEdit.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same exit animation as the title bar button, and returning
		// true stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FeedBackMoreActivity.this.finish();
			overridePendingTransition(0, R.anim.activity_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ------------------------------------------------------------------------------------对话更新线程和广播相关
	@Override
	protected void onStart() {
		super.onStart();
		// Binding makes the service run onBind, which starts its polling thread; with
		// BIND_AUTO_CREATE the service is created if needed and kept while bound.
		bindService(new Intent(FeedBackMoreActivity.this, GetFeedBackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GetFeedBackService.ACTION_UPDATE);
		// Registered only between onStart and onStop, so replies broadcast while stopped are not
		// merged into this list.
		LocalBroadcastManager.getInstance(FeedBackMoreActivity.this).registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is turned into JSON on the main thread, and only that snapshot is written by
		// the worker; the worker resets messagesJson to null only if no newer snapshot has
		// replaced it meanwhile.
		messagesJson = FeedBackUtils.toJsonArray(messages);
		final JSONArray json = messagesJson;
		new Thread(new Runnable() {
			public synchronized void run() {
				Log.i("FeedBackMoreActivity", productName);
				FeedBackFileUtils.writeFile(json.toString(), FeedBackFileUtils.getDirPath(productName), "CHATDATA.txt");
				if (messagesJson == json)
					messagesJson = null;
			}
		}).start();
		// Unbinding triggers the service's onUnbind, which clears its polling flag.
		unbindService(serviceConnection);
		LocalBroadcastManager.getInstance(FeedBackMoreActivity.this).unregisterReceiver(updateReceiver);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};
	/**
	 * Replies are parsed and put at the front of the list. The loop keeps the largest getTime() of
	 * all messages and stores it as "time", which the service sends on its next poll; for times
	 * 100, 250 and 180 it stores 250.
	 */
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == GetFeedBackService.ACTION_UPDATE) {
				String data = intent.getStringExtra("data");
				if (data != null && !data.equals("")) {
					messages.addAll(0, FeedBackUtils.parseReplyMessages(data));
					if (!messages.isEmpty()) {
						long minTime = 0;
						for (FeedBackMessage m : messages) {
							if (minTime < m.getTime())
								minTime = m.getTime();
						}
						editor.putLong("time", minTime).apply();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	// 精简添加文本编辑框监听器
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text makes the submit button unclickable with the disabled drawable; any text
			// restores the enabled look and clicks.
			if (s.length() > 0) {
				submitButton.setClickable(true);
				submitButton.setBackgroundResource(R.drawable.feedback_submit_enabled);
			} else {
				submitButton.setClickable(false);
				submitButton.setBackgroundResource(R.drawable.feedback_submit_disabled);
			}
		}
	};

	// 原样抛出受检异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged while
		// the compiler, inferring an unchecked T, asks for no throws clause. The RuntimeException
		// return type only lets callers write throw sneakyThrow(e) so the compiler sees that path
		// end.
		throw (T) thrown;
	}
}
