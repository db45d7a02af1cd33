/*
 * Mutable pair of float coordinates that the handlers reuse for touch and centre positions instead
 * of allocating new objects.
 */
package com.brinelin.imageeditlibrary.tiltshift;

public class TouchPoint {
	
	public float x;
	public float y;
	
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
