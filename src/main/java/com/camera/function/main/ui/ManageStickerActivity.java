/*
 * Lists the file names found in the online effect directory in a four-column grid, or shows an
 * empty view when there are none. Loading runs in LoadStickersTask off the main thread, with a
 * progress dialog shown from start to result. A load starts when the views are set up and starts
 * again whenever a local broadcast with the action update_download_stickers arrives. The loadTask
 * field holds the current task: each restart cancels the previous one first, and onDestroy cancels
 * it and unregisters the receiver.
 */
package com.camera.function.main.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.camera.function.main.effect.resource.EffectPaths;
import com.galaxys.camera4k.R;

import java.io.File;
import java.util.ArrayList;

public class ManageStickerActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView backButton;

	private RecyclerView stickerList;

	private LinearLayout emptyView;

	private StickerAdapter adapter;

	/**
	 * One list is reused by every load: it is cleared and refilled in the background and then
	 * handed to the adapter as is.
	 */
	private ArrayList<String> stickerFiles = new ArrayList<String>();

	private StaggeredGridLayoutManager layoutManager;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_sticker);

		initViews();
		bindListeners();
		
		getWindow().setBackgroundDrawable(null);
	}

	private void initViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_download_stickers");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		backButton = (ImageView) findViewById(R.id.back);
		stickerList = (RecyclerView) findViewById(com.galaxys.camera4k.R.id.sticker_list);
		stickerList.setHasFixedSize(true);
		// Orientation 1 is StaggeredGridLayoutManager.VERTICAL, so items fill rows of four and
		// scroll up and down.
		layoutManager = new StaggeredGridLayoutManager(4, 1);
		stickerList.setLayoutManager(layoutManager);
		emptyView = (LinearLayout) findViewById(com.galaxys.camera4k.R.id.empty_view);
		// The receiver field is set by its initializer before onCreate runs, so it is already
		// non-null when registered just above.
		if (loadTask == null) {
			loadTask = new LoadStickersTask();
			loadTask.execute();
		} else {
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest
			// task puts its result on screen.
			loadTask.cancel(true);
			loadTask = new LoadStickersTask();
			loadTask.execute();
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
			// Plays activity_out on the closing screen with no enter animation for the one below.
			this.overridePendingTransition(0, R.anim.activity_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	/**
	 * Reloads the list with the same cancel-and-restart steps as initViews whenever the broadcast
	 * reports changed stickers.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action != null) {
				if (action
						.equals("update_download_stickers")) {
					if (loadTask == null) {
						loadTask = new LoadStickersTask();
						loadTask.execute();
					} else {
						loadTask.cancel(true);
						loadTask = new LoadStickersTask();
						loadTask.execute();
					}
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen the same way as the back button, with the same
		// exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(0, R.anim.activity_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private LoadStickersTask loadTask;

	public class LoadStickersTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Each run makes a new dialog; a failure to show it is ignored so the load still
				// goes on.
				progressDialog = new ProgressDialog(ManageStickerActivity.this);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			return loadStickerNames(params);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			showStickers(result);
		}

		protected ArrayList<String> loadStickerNames(Void... params) {
			// Runs on the background thread; a missing directory, a plain file in its place, a
			// null listing or an empty listing all leave the list empty.
			stickerFiles.clear();
			File sticker = new File(EffectPaths.getOnlineEffectDir());
			if (sticker.exists() && sticker.isDirectory()) {
				File[] stickers = sticker.listFiles();
				if (stickers != null && stickers.length > 0) {
					for (int i = 0; i < stickers.length; i++) {
						stickerFiles.add(stickers[i].getName());
					}
				}
			}
			return stickerFiles;
		}

		protected void showStickers(ArrayList<String> result) {
			super.onPostExecute(result);		
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			// An empty result shows the empty view and leaves any earlier adapter in place behind
			// the hidden list.
			if (result.size() > 0) {
				stickerList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter = new StickerAdapter(ManageStickerActivity.this, result);
				stickerList.setAdapter(adapter);
			} else {
				stickerList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

	}

}
