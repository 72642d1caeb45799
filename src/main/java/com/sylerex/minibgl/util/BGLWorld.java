/*
 * Creates a native world with an initial visibility and keeps a field in step with the native
 * visibility setting. Rendering, deletion and ambient lighting are all done through native calls.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglAmbientLight;
import com.sylerex.opengles.MiniBgl;

public class BGLWorld extends BGLHandle {

	private static final String TAG = "BGLWorld";

	private String mName = "No Name";
	boolean isCommonWorld = false;
	private boolean isVisible;

	public BGLWorld(String name, boolean visible) {
		isVisible = visible;
		MiniBgl.bglNewWorld(visible ? 1 : 0, this);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setCommonWorld(boolean isCommon) {
		isCommonWorld = isCommon;
	}

	public boolean isCommonWorld() {
		return isCommonWorld;
	}

	public void setVisibe(boolean visible) {
		isVisible = visible;
		MiniBgl.bglSetWorldVisibility(this, isVisible ? 1 : 0);
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void render(BGLCamera camera) {
		MiniBgl.bglRenderWorld(camera, this);
	}

	public void delete() {
		MiniBgl.bglDeleteWorld(this);
	}

	/**
	 * Clamps each channel to 0–255 before the byte cast, so 300 becomes 255, stored as byte -1.
	 * The multiplier is converted to fixed point, and the result is true when the native call
	 * returns 0.
	 */
	public boolean setAmbientLight(int r, int g, int b, float multiplier) {
		BglAmbientLight amb = new BglAmbientLight();
		amb.m_Color.m_R = (byte) Math.max(0, Math.min(r, 255));
		amb.m_Color.m_G = (byte) Math.max(0, Math.min(g, 255));
		amb.m_Color.m_B = (byte) Math.max(0, Math.min(b, 255));
		amb.m_Multiplier = MiniBgl.EGL_FixedFromFloat(multiplier);
		return MiniBgl.bglSetWorldAmbientLight(this, amb) == 0;
	}

}
