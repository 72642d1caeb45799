/*
 * Wraps native textures and keeps one Java object per native handle in sTextures, so loading the
 * same image again returns the existing wrapper. A second static map holds each wrapper's Java
 * reference count, which starts at 0 on registration. retain and release move that count, and a
 * release that reaches 0 unloads the native texture and drops the handle, so a later load builds a
 * fresh wrapper. Size and native reference count are queried through holder integers kept per
 * thread.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import java.util.HashMap;

public class BGLTexture extends BGLHandle {

	private static final String TAG = "BGLTexture";

	public static class BGLTextureLoadError extends BGLError {
		private static final long serialVersionUID = 3952348029703756291L;

		public BGLTextureLoadError(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLTextureAlreadyUnloadError extends BGLError {
		private static final long serialVersionUID = -8045988365834134964L;

		public BGLTextureAlreadyUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLTextureUnloadError extends BGLError {
		private static final long serialVersionUID = 4318599938594417608L;

		public BGLTextureUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}

	private static HashMap<Integer, BGLTexture> sTextures = new HashMap<Integer, BGLTexture>();
	/**
	 * Has no entry for textures never registered or already unloaded, which makes getRefCount
	 * return -1 and makes retain and release do nothing.
	 */
	private static HashMap<BGLTexture, Integer> sTextureManager = new HashMap<BGLTexture, Integer>();

	private static TLBglInt sXStore = new TLBglInt();
	private static TLBglInt sYStore = new TLBglInt();
	private static TLBglInt sRefStore = new TLBglInt();

	/**
	 * Scratch wrapper that native lookups fill with a handle. It is replaced whenever it becomes a
	 * registered texture, so later lookups never overwrite a wrapper a caller holds.
	 */
	private static BGLTexture sTempTexture = new BGLTexture();
	protected String mImageName = null;
	private boolean isUnload = false;
	private Point mSize = null;

	BGLTexture() {
	}

	/**
	 * Finds only textures already registered by the other loaders. A material whose texture is
	 * unknown here yields null, not a new wrapper.
	 */
	static BGLTexture loadTexture(BGLMaterial material) {
		BGLTexture t = sTempTexture;
		int ret = MiniBgl.bglGetMaterialTexture(material, t);
		int handle = t.getHandle();
		if (ret == 0 && handle != 0 && sTextures.containsKey(handle)) {
			return sTextures.get(handle);
		} else {
			return null;
		}
	}

	/**
	 * Looks the name up natively first and reuses the registered wrapper if one exists. Otherwise
	 * it loads the image, registers the scratch object itself with its name and a count of 0, and
	 * throws if the native load fails.
	 */
	public static BGLTexture loadTexture(String imageName) {
		BGLTexture t = sTempTexture;
		int ret = MiniBgl.bglGetTextureByName(imageName, t);
		int handle = t.getHandle();
		if (ret == 0 && handle != 0 && sTextures.containsKey(handle)) {
			return sTextures.get(handle);
		} else {
			ret = MiniBgl.bglLoadTexture(imageName, t);
			if (ret == 0) {
				sTextures.put(t.getHandle(), t);
				t.mImageName = imageName;
				t.initCount();
				sTempTexture = new BGLTexture();
				return t;
			} else {
				throw new BGLTextureLoadError(
						"could not load texture from image : " + imageName);
			}
		}
	}

	/**
	 * A null, recycled or zero-sized bitmap gives null. If the loaded handle is already
	 * registered, the new wrapper is dropped and the registered one is returned with its count
	 * unchanged.
	 */
	public static BGLTexture loadTexture(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0
				&& bitmap.getHeight() > 0) {
			BGLTexture texture = new BGLTexture();
			int ret = MiniBgl.bglLoadTextureFromBitmap(bitmap, texture);
			if (ret == 0) {
				int handle = texture.getHandle();
				if (sTextures.containsKey(handle)) {
					texture = sTextures.get(handle);
					return texture;
				} else {
					sTextures.put(handle, texture);
					texture.initCount();
					sTempTexture = new BGLTexture();
					return texture;
				}
			} else {
				throw new BGLTextureLoadError(
						"could not load texture from bitmap!");
			}
		} else {
			return null;
		}
	}

	/**
	 * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and loads that bitmap.
	 * Bitmap.createBitmap throws for sizes of 0 or less, such as the -1 reported by a drawable
	 * without an intrinsic size.
	 */
	public static BGLTexture loadTexture(Drawable d) {
			Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d
					.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(bitmap);
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			d.draw(c);
			
			return BGLTexture.loadTexture(bitmap);

	}

	/**
	 * Follows the same registration path as the bitmap loader. A null buffer is the only input
	 * that yields null.
	 */
	public static BGLTexture loadTexture(BgluImageBuffer buffer) {
		if (buffer != null) {
			BGLTexture texture = new BGLTexture();
			int ret = BgluImage.bgluLoadTextureFromImageBuffer(texture, buffer);
			if (ret == 0) {
				int handle = texture.getHandle();
				if (sTextures.containsKey(handle)) {
					texture = sTextures.get(handle);
					return texture;
				} else {
					sTextures.put(handle, texture);
					texture.initCount();
					sTempTexture = new BGLTexture();
					return texture;
				}
			} else {
				throw new BGLTextureLoadError(
						"could not load texture from bitmap!");
			}
		} else {
			return null;
		}
	}

	public boolean isUnloaded() {
		return isUnload;
	}

	public String getName() {
		return mImageName;
	}

	/**
	 * Removes the count entry first, so a second call finds no entry and returns false. The native
	 * texture is unloaded only while its native reference count is positive.
	 */
	@Deprecated
	public boolean unloadTexture() {
		boolean ret = false;
		Integer count = sTextureManager.remove(this);
		if (count != null && count.intValue() >= 0) {
			int nativeRef = getNativeRefCount();
			if (isUnload) {
				throw new BGLTextureAlreadyUnloadError(
						"texture unload second time, handle : " + this.getHandle() + ", count : " +
								count + ", native count : " + nativeRef + ", was unload : " + isUnload);
			}

			if (nativeRef > 0) {
				int unRet = MiniBgl.bglUnloadTexture(this);
				if (unRet == 0) {// ok
					isUnload = true;
				} else {// not ok
					throw new BGLTextureUnloadError("unable to unload texture of handle : " + this.getHandle());
				}
			} else {
				isUnload = true;
			}
			ret = true;
		}
		return ret;
	}

	public int getWidth() {
		Point size = getNativeSize();
		return size.x;
	}

	public int getHeight() {
		Point size = getNativeSize();
		return size.y;
	}

	/**
	 * Asks the native side for the size once, then returns the same cached Point on every later
	 * call.
	 */
	public Point getNativeSize() {
		if (mSize == null) {
			BglInt x = sXStore.get();
			BglInt y = sYStore.get();
			MiniBgl.bglGetTextureInfo(this, x, y, null);
			mSize = new Point(x.getValue(), y.getValue());
		}
		return mSize;
	}

	/**
	 * Read fresh on each call into this thread's holder, unlike the cached size.
	 */
	public int getNativeRefCount() {
		BglInt ref = sRefStore.get();
		MiniBgl.bglGetTextureInfo(this, null, null, ref);
		return ref.getValue();
	}

	public void retain() {
		incrementCount();
	}

	/**
	 * Example: registered (0), retain (1), release (0) unloads and unregisters the texture.
	 * Releasing a texture that was never retained goes to -1 and keeps it loaded.
	 */
	public void release() {
		int ret = decrementCount();
		if (ret == 0) {
			// should delete
			this.unloadTexture();
			if (sTextures.containsKey(getHandle())) {
				sTextures.remove(getHandle());
			}
		}
	}

	public int getRefCount() {
		Integer count = sTextureManager.get(this);
		return (count != null) ? count : -1;
	}

	private final void initCount() {
		if (!sTextureManager.containsKey(this)) {
			sTextureManager.put(this, 0);
		}
	}

	private final int incrementCount() {
		if (sTextureManager.containsKey(this)) {
			Integer count = sTextureManager.get(this);
			count++;
			sTextureManager.put(this, count);
			return count;
		} else {
			return -1;
		}
	}

	private final int decrementCount() {
		if (sTextureManager.containsKey(this)) {
			Integer count = sTextureManager.get(this);
			count--;
			sTextureManager.put(this, count);
			return count;
		} else {
			return -1;
		}
	}

}
