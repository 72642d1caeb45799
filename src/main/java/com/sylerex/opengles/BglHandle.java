/*
 * Wraps an int handle fixed at construction, defaulting to zero.
 */
package com.sylerex.opengles;

public class BglHandle {
	private int mHandle;

	public BglHandle() {
		mHandle = 0;
	}

	public BglHandle(int hd) {
		mHandle = hd;
	}

	public int getHandle() {
		return mHandle;
	}
}
