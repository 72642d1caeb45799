/*
 * Wraps a named material of a loaded object and manages the texture bound to it with reference
 * counts. loadMaterial() is the way in, filling a new instance through a native lookup.
 * bindTexture() and release() then keep one retain on whichever texture the material currently
 * holds.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglColorRGBA;
import com.sylerex.opengles.MiniBgl;

public class BGLMaterial extends BGLHandle
{
	private static final String TAG = "BGLMaterial";
	protected BGLTexture mTexture = null;
	private BGLTexture mDefaultTexture = null;
	private int mId = 0;

	public static class BGLMaterialNotFoundError extends BGLError
	{
		public BGLMaterialNotFoundError(String s)
		{
			super(s);
		}

		private static final long serialVersionUID = -3043641074590254969L;
	}

	public static class BGLTextureGetError extends BGLError
	{
		public BGLTextureGetError(String s)
		{
			super(s);
		}

		private static final long serialVersionUID = 7650572637668623679L;
	}

	public static class BGLTextureSetError extends BGLError
	{
		public BGLTextureSetError(String s)
		{
			super(s);
		}

		private static final long serialVersionUID = 4274434819528838577L;
	}

	BGLMaterial()
	{
	}

	static BGLMaterial loadMaterial(BGLObject obj, String name)
	{
		BGLMaterial mat = new BGLMaterial();
		int result = MiniBgl.bglGetObjectMaterialByName(obj, name, mat);
		if (result != 0)
		{
			throw new BGLMaterialNotFoundError("material with name : " + name
					+ " does not exist!");
		}
		mat.mDefaultTexture = BGLTexture.loadTexture(mat);
		return mat;
	}

	public void bindTexture(BGLTexture texture)
	{
		BGLTexture oldOne = this.mTexture;
		// Rebinding the texture already held is skipped so its count is not raised twice; a null
		// argument skips the native bind and only drops the old texture.
		if (texture != null && texture.equals(oldOne) == false)
		{
			// A reference count of -1 marks a texture that is not loaded, and it is rejected
			// before any native call.
			if (texture.getRefCount() == -1)
			{
				throw new BGLTextureSetError(
						"texture is already unload or never loaded");
			}
			int bind_ret = MiniBgl.bglBindMaterialTexture(this, texture);
			if (bind_ret != 0)
			{
				throw new BGLTextureSetError("unable to bind texture of handle : "
						+ texture.getHandle()
						+ " to material of handle : "
						+ this.getHandle() + ", ret : " + bind_ret);
			}
			texture.retain();
		}
		this.mTexture = texture;
		// The old texture is released only after the new bind has succeeded and been retained, so
		// a failed bind leaves the counts untouched.
		if (oldOne != null && oldOne.equals(texture) == false)
		{
			oldOne.release();
		}
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public int getId()
	{
		return this.mId;
	}

	public BGLTexture getTexture()
	{
		return this.mTexture;
	}

	/**
	 * The texture the material had when it was loaded.
	 */
	public BGLTexture getDefaultTexture()
	{
		return this.mDefaultTexture;
	}

	void release()
	{
		if (mTexture != null)
		{
			this.bindTexture(null);
		}
	}

	public void setColor(BglColorRGBA color)
	{
		MiniBgl.bglSetMaterialColor(this, color);
	}

	public static void swapTexture(BGLMaterial m1, BGLMaterial m2)
	{
		BGLTexture tex1 = m1.getTexture();
		BGLTexture tex2 = m2.getTexture();
		// tex1 gets an extra hold because m1.bindTexture(tex2) releases m1's hold on it before m2
		// can retain it; the matching release at the end leaves each texture with only its new
		// material's hold.
		if (tex1 != null)
		{
			tex1.retain();
		}
		m1.bindTexture(tex2);
		m2.bindTexture(tex1);
		if (tex1 != null)
		{
			tex1.release();
		}
	}
}
