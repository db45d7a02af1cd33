/*
 * Binds each FeedBackMessage to a row of the platform's two-line list layout, text above date. The
 * adapter keeps the caller's list itself rather than a copy, so changes show after
 * notifyDataSetChanged. Rows are recycled, so getView sets every property on each call.
 */
package com.camera.function.main.feedback;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the feedback chat: the text, then its date. The user's own messages are aligned to the
 * right, replies to the left, and unread replies are bold.
 */
public class FeedBackAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<FeedBackMessage> messages;

	public FeedBackAdapter(Context context, List<FeedBackMessage> messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no row to reuse.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FeedBackMessage message = messages.get(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		TextView date = (TextView) convertView.findViewById(android.R.id.text2);
		// Type 0 goes to the end side, and every other type to the start.
		int gravity = message.getType() == 0 ? Gravity.END : Gravity.START;
		text.setGravity(gravity);
		date.setGravity(gravity);
		text.setText(message.getContent());
		// Set on every bind, because a recycled row still carries the last message's style.
		text.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		date.setText(message.getDate());
		return convertView;
	}
}
