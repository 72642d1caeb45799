/*
 * Creates a native window from a position, a size and a flag, then lets callers select, query or
 * delete it. getWindowInfo refreshes and returns the same stored settings object on every call.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglWindow;
import com.sylerex.opengles.MiniBgl;

public class BGLWindow extends BGLHandle {

	private static final String TAG = "BGLWindow";

	private BglWindow mWindowSetting;

	public BGLWindow(int x, int y, int w, int h, int flag) {
		mWindowSetting = new BglWindow(x, y, w, h, flag);
		MiniBgl.bglNewWindow(mWindowSetting, this);
	}

	public void setActive() {
		MiniBgl.bglSelectWindow(this);
	}

	public BglWindow getWindowInfo() {
		MiniBgl.bglGetWindowInfo(this, mWindowSetting);
		return mWindowSetting;
	}

	public void delete() {
		MiniBgl.bglDeleteWindow(this);
	}
}
