/*
 * Pairs two BGLImage objects: the inherited one is the normal state and mPressedImage the pressed
 * state. Every scale, alpha, visibility, position and delete call is forwarded to both, so they
 * stay aligned. Hit testing and click delivery stay in the inherited code, which only uses the
 * normal image's rectangle; the pressed flag just picks which image draw() shows.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * An image that draws a second image while it is pressed.
 */
public class BGLImageButton extends BGLImage
{
	private boolean isPressed = false;
	private BGLImage mPressedImage;

	public BGLImageButton(String normalPathEntry, String pressedPathEntry)
	{
		super(normalPathEntry);
		mPressedImage = new BGLImage(pressedPathEntry);
	}

	public BGLImageButton(Bitmap normalImage, Bitmap pressedImage)
	{
		super(normalImage);
		mPressedImage = new BGLImage(pressedImage);
	}

	public void delete()
	{
		mPressedImage.delete();
		super.delete();
	}

	public void setScale(float scaleX, float scaleY)
	{
		mPressedImage.setScale(scaleX, scaleY);
		super.setScale(scaleX, scaleY);

	}

	public void setAlpha(float alpha)
	{
		mPressedImage.setAlpha(alpha);
		super.setAlpha(alpha);

	}

	public void setVisibility(boolean visible)
	{
		mPressedImage.setVisibility(visible);
		super.setVisibility(visible);
	}

	public boolean isLoaded()
	{
		return super.isLoaded() && mPressedImage.isLoaded();
	}

	public void draw()
	{
		if (isPressed)
		{
			mPressedImage.draw();
		}
		else
		{
			super.draw();
		}
	}

	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof BGLImageButton)
		{
			BGLImageButton imageButton = (BGLImageButton) obj;
			ret = super.equals(obj) && mPressedImage.equals(
					imageButton.mPressedImage);
		}
		return ret;
	}

	public void setPosition(BGLFloatVector position, int transform_type)
	{
		mPressedImage.setPosition(position, transform_type);
		super.setPosition(position, transform_type);
	}

	public boolean onTouchEvent(BGLCamera camera, MotionEvent e)
	{
		// isPressed only changes when the base class claims the event, so a press that starts
		// outside mRect never shows the pressed image, and the ACTION_UP or ACTION_CANCEL of a
		// claimed gesture clears it.
		boolean ret = super.onTouchEvent(camera, e);
		if (ret)
		{
			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					isPressed = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isPressed = false;
					break;
			}
		}
		return ret;
	}
}
