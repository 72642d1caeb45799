/*
 * Makes an object act as a button by swapping the texture on its material, or dimming its alpha,
 * as touches press and release it. Touch handling runs only when the parent handler reports a
 * touch. On a move, the ray under the finger is tested again, so sliding off the button shows it
 * released.
 */
package com.sylerex.minibgl.util;

import android.view.MotionEvent;

import com.sylerex.opengles.BglVector;

public class BGLTextureButton extends BGLObject {
	@SuppressWarnings("unused")
	private static final String TAG = "BGLButton";

	private BGLTexture mNormalTexture = null;
	private BGLTexture mPressedTexture = null;
	private BGLMaterial mMaterial = null;

	private String mMaterialName = null;

	private boolean mPressed = false;
	private BglVector mHitV = new BglVector();

	public BGLTextureButton(BGLWorld world, String name, Boolean toInit) {
		super(world, name, toInit);
		mMaterialName = getName();
	}

	public BGLTexture getNormalTexture() {
		return mNormalTexture;
	}

	public BGLTexture getPressedTexture() {
		return mPressedTexture;
	}

	public void setMaterialName(String name) {
		mMaterialName = name;
	}

	/**
	 * The material is looked up by name once and then cached, so setMaterialName takes effect only
	 * before the first call. Textures change only when both are non-null, and each one is
	 * retained.
	 */
	public void setTextures(BGLTexture normal,
			BGLTexture pressed) {
		if (mMaterial == null) {
			mMaterial = getMaterialByName(mMaterialName);
		}

		if (normal != null && pressed != null) {
			mNormalTexture = normal;
			mNormalTexture.retain();
			mMaterial.bindTexture(mNormalTexture);
			mPressedTexture = pressed;
			mPressedTexture.retain();
		}
	}

	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		boolean touching = super.onTouchEvent(camera, event);
		if (touching) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				changeState(mPressed);
				break;
			case MotionEvent.ACTION_UP:
				if (mPressed) {
					changeState(false);
					mPressed = false;
				}
				break;
			// Casts a ray from the camera position through the touch point and changes state only
			// when the hit result differs from the current one.
			case MotionEvent.ACTION_MOVE:

				BglVector cameraSV = camera.getShootingVector(
						(int) event.getX(), (int) event.getY());
				boolean pressed = this.rayHitObject(camera.getFixedPosition(),
						cameraSV, mHitV, 1);

				if (mPressed != pressed) {
					changeState(pressed);
					mPressed = pressed;
				}
				break;
			default:
				break;
			}
		}

		return touching;
	}

	/**
	 * Does nothing while isClickable is false, though the callers still update mPressed.
	 */
	private void changeState(boolean pressed) {
		if (isClickable) {
			if (pressed) {
				setPressed();
			} else {
				setUnPressed();
			}
		}
	}

	private void setUnPressed() {
		if (mPressedTexture == null) {
			setAlpha(1.0f);
		} else {
			mMaterial.bindTexture(mNormalTexture);
		}
	}

	private void setPressed() {
		if (mPressedTexture != null) {
			mMaterial.bindTexture(mPressedTexture);
		} else {
			setAlpha(0.3f);
		}
	}

}
