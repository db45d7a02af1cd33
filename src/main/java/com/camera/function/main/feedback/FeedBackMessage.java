/*
 * Mutable record of one chat line, written to and rebuilt from JSON by FeedBackUtils under the
 * keys date, content, type, read and time.
 */
package com.camera.function.main.feedback;

/**
 * One line of the feedback chat: type 0 is a message the user sent, 1 a reply from the server.
 * The time (server time of a reply) is what the next poll asks replies after.
 */
public class FeedBackMessage {
	/**
	 * Display text kept apart from time; for replies it is formatted from time as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private String date;
	private String content;
	private int type;
	/**
	 * Defaults to false here, although parseLocalMessages reads a missing "read" key as true.
	 */
	private boolean read;
	private long time;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
