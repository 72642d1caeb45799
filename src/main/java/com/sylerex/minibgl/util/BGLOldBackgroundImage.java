/*
 * Wraps a bitmap as a native image drawn at a fixed position and scale. draw() renders it only
 * while visible, and finish() deletes it. If the conversion fails, no image is kept, so draw()
 * does nothing.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;

import com.sylerex.opengles.MiniBgl;

@Deprecated
public class BGLOldBackgroundImage {
	
	private boolean mIsVisisble = true;
	private BGLImage mImage;
	private int mX;
	private int mY;
	private int mScaleX;
	private int mScaleY;
	
	public BGLOldBackgroundImage(Bitmap bitmap, int x, int y, float scaleX,  float scaleY) {
		Bitmap map = BGLUtility.createTextureBitmap(bitmap);
		if (map != null)
		{
			mImage = new BGLImage( map );
			// Recycles the bitmap returned by the conversion once the image has been built from
			// it.
			map.recycle();
		}
		else
		{
			mImage = null; // means error	
		}
		mX = x;
		mY = y;
		mScaleX = MiniBgl.EGL_FixedFromFloat(scaleX);
		mScaleY = MiniBgl.EGL_FixedFromFloat(scaleY);
		
	}
	
	public void setVisibility(boolean visible) {
		mIsVisisble = visible;
	}
	
	public void draw()
	{
		if (mImage != null && mIsVisisble)
		{
			MiniBgl.bglDrawImage(mImage, mX, mY, mScaleX, mScaleY, MiniBgl.EGL_ONE);
		}
	}
	
	public void finish()
	{
		if (mImage != null)
		{    
			mImage.delete();
			mImage = null;
		}
		
	}


}
