package com.sylerex.application3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLPlane;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Photo object that can be grouped, popped up and bound to a thumbnail or an original image.
 */
public class BGLPhotoObject extends BGLObject {
	
	/**
	 * Z depth 
	 */
	private int mZDepth;
	private BGLPlane mPlane = null;
	private BGLFloatVector mTrackStartPos = new BGLFloatVector();
	private BGLFloatVector mTempPos = new BGLFloatVector();
	private BGLFloatVector mStartPos;
	/**
	 * Keep the original z when poping up.
	 */
	private int mOriginalZ;
	/**
	 * Group Id if this object can be grouped.
	 */
	private int mGroup = 0;
	/**
	 * Position if pop up
	 */
	private BglVector mPopPos = null;
	/**
	 * If object is popping up
	 */
	private boolean isPopped = false;
	/**
	 * OnTouchListener
	 */
	private BGLObjectOnTouchListener mListener = null;
	/**
	 * Material of the "96x96" sub object
	 */
	private BGLMaterial mSingleAMaterial = null;
	/**
	 * Thumb nail
	 */
	private BGLTexture mThumbTexture = null;
	/**
	 * Original texture
	 */
	private BGLTexture mOriginTexture = null;
	/**
	 * If original image is bind
	 */
	private boolean isOriginBind = false;
	
	/**
	 * Constructor
	 * @param world
	 * @param name
	 * @param toInit
	 */
	public BGLPhotoObject(BGLWorld world, String name,
			Boolean toInit) {
		super(world, name, toInit);
	}
	
	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent e) {
		// The listener is asked only when the base object handled the event, and its result then
		// replaces that result.
		boolean handled = super.onTouchEvent(camera, e);
		if (handled && mListener != null)
			handled = mListener.onTouchEvent(e, camera, this);
		return handled;
	}
	
	/**
	 * Pop up
	 */
	public void popUpGroup() {
		// The default pop-up distance, in float scene units.
		popUpGroup(3.618f);
	}
	
	/**
	 * Pop up
	 * 
	 * @param dist : The amount subtracted from the z position
	 */
	public void popUpGroup(float dist) {
		// Calling this again while popped does nothing, so the recorded original z is never
		// overwritten.
		if (!isPopped) {
			isPopped = true;
			//Record the original z position
			BglVector pos = getFixedPosition(1);
			mOriginalZ = pos.getZ();
			if (mPopPos == null)
				mPopPos = new BglVector();
			mPopPos.setAs(pos);
			//Shift z by dist for popping up
			float z = MiniBgl.EGL_FloatFromFixed(mPopPos.getZ());
			// Lowering z moves the object toward a camera that sits on the negative side.
			mPopPos.setZ(MiniBgl.EGL_FixedFromFloat(z - dist));
			setPositionFixed(mPopPos, 1);
		}
	}
	
	/**
	 * Restore position.
	 */
	public void restorePos() {
		if (isPopped) {
			isPopped = false;
			BglVector pos = getFixedPosition(1);
			pos.setZ(mOriginalZ);
			setPositionFixed(pos, 1);
			mPopPos = null;
		}
	}
	
	/**
	 * Scale object to fit into size (width, height).
	 * 
	 * @param width
	 * @param height
	 * @param initW
	 * @param initH
	 * @param hToWidthRatio
	 */
	public void scaleToFit(float width, float height, float initW, float initH, float hToWidthRatio) {
		float sw = width / initW;
		float sh = height / initH;
		// Scales to fill one side fully and sizes the other side from the ratio; when neither
		// branch holds, the scale stays as it was.
		float wToH = sw * hToWidthRatio;
		float hToW = sh / hToWidthRatio;
		if (wToH <= sh) {
			// Photo height is shorter
			scaleTo(sw, wToH, 1f);
		} else if (hToW <= sw) {
			// Photo width is shorter;
			scaleTo(hToW, sh, 1f);
		}
	}
	
	/**
	 * Set group id
	 * @param group
	 */
	public void setGroup(int group) {
		mGroup = group;
	}
	
 	/**
	 * Return if is the group for the object
	 * 
	 * @param group
	 * @return
	 */
	public boolean isGroup(int group) {
		// Group 0 means no group, so isGroup(0) is always false.
		if (mGroup == 0) return false;
		if (mGroup == group) return true;
		return false;
	}
	
	/**
	 * Return group id
	 */
	public int getGroupId() {
		return mGroup;
	}
	
	/**
	 * Set Touch Listener
	 * 
	 * @param listener
	 */
	public void setOnTouchListener(BGLObjectOnTouchListener listener) {
		mListener = listener;
	}
	
	/**
	 * Set Z Depth
	 * 
	 * @param zDepth
	 */
	public void setZDepth(int zDepth) {
		this.mZDepth = zDepth;
	}
	
	/**
	 * Return Z Depth
	 */
	public int getZDepth() {
		return mZDepth;
	}
	
	/**
	 * Return the material of the "96x96" sub object
	 * 
	 * @return
	 */
	private BGLMaterial getSingleAMaterial() {
		if (mSingleAMaterial == null)
			mSingleAMaterial = getObjectByName("96x96", BGLObject.class).getMaterialByName("ndf");
		return mSingleAMaterial;
	}
	
	/**
	 * Bind thumb nail
	 * @param texture
	 */
	public void bindThumbnail(BGLTexture texture) {
		BGLMaterial mat = getSingleAMaterial();
		// The default texture is never saved as the thumbnail, so the no-argument rebind falls
		// back to the default anyway.
		if (texture != null && !texture.equals(mat.getDefaultTexture())) {
			mThumbTexture = texture;
			// Kept for later rebinding, so it is held here as well as by the material.
			mThumbTexture.retain();
			mat.bindTexture(texture);
		}
	}
	
	/**
	 * Rebind the thumb nail, or the default texture if there is none
	 */
	public void bindThumbnail() {
		BGLMaterial mat = getSingleAMaterial();
		if (mThumbTexture != null)
			mat.bindTexture(mThumbTexture);
		else
			mat.bindTexture(mat.getDefaultTexture());
	}
	
	/**
	 * Bind original image in place of the thumb nail and unload the previous original image
	 * 
	 * @param texture
	 */
	public void bindOriginImage(BGLTexture texture) {
		BGLMaterial mat = getSingleAMaterial();
		if (texture != null && !texture.equals(mat.getDefaultTexture())) {
			BGLTexture old = mOriginTexture;
			mOriginTexture = texture;
			// The new texture is bound before the old one is unloaded, so the material never
			// points at an unloaded texture.
			mat.bindTexture(texture);
			isOriginBind = true;
			if (old != null && old != texture)
				old.unloadTexture();
		}
	}
	
	/**
	 * Release original image, and rebind thumb nail.
	 */
	public void releaseOriginImage() {
		if (mOriginTexture != null) {
			// The thumbnail is rebound first, so the material stops using the original texture
			// before that texture is unloaded.
			bindThumbnail();
			mOriginTexture.unloadTexture();
			mOriginTexture = null;
			isOriginBind = false;
		}
	}
	
	/**
	 * @return If original image is bind
	 */
	public boolean isOriginalImageBind() {
		return isOriginBind;
	}

	@Override
	protected void onRelease() {
		// The original texture is unloaded here before the base class releases the object.
		releaseOriginImage();
		super.onRelease();
	}
}
