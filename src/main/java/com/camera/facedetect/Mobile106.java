/*
 * Wraps a face-detection result struct. It can copy every field from another instance, and it
 * exposes the flat points_array as 106 PointF objects and the rect as an Android Rect.
 */
package com.camera.facedetect;

import android.graphics.PointF;
import android.graphics.Rect;

public class Mobile106 extends MobileApiBridge.st_mobile_106_t {
	PointF[] ans = new PointF[106];

	public Mobile106() {
		super();
	}

	public Mobile106(MobileApiBridge.st_mobile_106_t face) {
		super();
		this.rect.bottom = face.rect.bottom;
		this.rect.top = face.rect.top;
		this.rect.left = face.rect.left;
		this.rect.right = face.rect.right;
		this.score = face.score;
		this.yaw = face.yaw;
		this.pitch = face.pitch;
		this.roll = face.roll;
		this.eye_dist = face.eye_dist;
		this.ID = face.ID;
		for(int i=0; i<this.points_array.length; i++)
			this.points_array[i] = face.points_array[i];
	}

	public PointF[] getPointsArray() {
		// points_array interleaves coordinates, so point i reads indices 2i and 2i+1; for example,
		// point 3 uses entries 6 and 7.
		for (int i = 0; i < 106; i++) {
			// The ans array is reused across calls, so every call returns the same array refilled
			// with new PointF objects.
			ans[i] = new PointF();
			ans[i].x = points_array[i * 2];
			ans[i].y = points_array[i * 2 + 1];
		}
		return ans;
	}

	public Rect getRect() {
		Rect r = new Rect();
		r.bottom = this.rect.bottom;
		r.top = this.rect.top;
		r.left = this.rect.left;
		r.right = this.rect.right;
		return r;
	}

	@Override
	public String toString() {
		return "STMobile(" + this.getRect() + ", " + this.score + ")";
	}
}
