/*
 * Wraps a natively loaded image as a 2D drawable that can be positioned, scaled, faded, hidden and
 * clicked. Each constructor asks MiniBgl or BgluImage to load pixels into this object, treats a
 * zero result as success, and seeds mRect with the image's own width and height. From then on
 * mRect is both the draw position and the hit box for touches. Scale and alpha are kept as 16.16
 * fixed-point values that go straight to bglDrawImage. Touch handling follows a press from
 * ACTION_DOWN to ACTION_UP and fires the click listener only when both ends land inside mRect.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

public class BGLImage extends BGLAbstractAnimatable implements BGLClickable
{
	private static final String TAG = "BGLImage";
	/**
	 * Checked by draw() and onTouchEvent(), so a hidden image neither draws nor claims touches.
	 */
	private boolean isVisisble = true;
	// alpha and scale are 16.16 fixed point values
	protected int mAlpha = MiniBgl.EGL_ONE;
	protected int mAngle = 0;
	/**
	 * Left and top hold the draw position, while width and height are the image size times the
	 * current scale, so one rectangle drives both drawing and hit testing.
	 */
	protected Rect mRect = new Rect(0, 0, 0, 0);
	/**
	 * Reused by getPosition(), so each call overwrites the point returned by the previous one.
	 */
	private Point mTemp = new Point(0, 0);
	/**
	 * mScaleF keeps the float scale for callers and for size math, and mScale holds the same
	 * values in fixed point for bglDrawImage; setScale() updates both together.
	 */
	protected PointF mScaleF = new PointF(1, 1);
	protected Point mScale = new Point(MiniBgl.EGL_ONE, MiniBgl.EGL_ONE);
	protected BglImageInfo mInfo = null;
	/**
	 * Set on ACTION_DOWN when the press lands inside mRect and cleared on ACTION_UP, so later
	 * events of the same gesture are still claimed after the finger leaves the image.
	 */
	private boolean isTouching = false;
	private BGLClickable.OnClickListener mOnClickListener = null;
	private BGLTouchable.OnTouchListener mOnTouchListener = null;
	protected boolean isClickable = true;
	boolean isTouchable = true;
	/**
	 * Guards every native call: delete() frees the image only once, and draw() and getImageInfo()
	 * do nothing after that.
	 */
	private boolean mImageLoaded = false;

	private BGLImage()
	{

	}

	/**
	 * Creates a BGL Image from a bitmap.
	 */
	public BGLImage(Bitmap normalImage)
	{
		// A nonzero result leaves the object unusable, so construction throws rather than
		// returning a half-built image.
		int result = MiniBgl.bglNewImageFromBitmap(normalImage, 1, this);
		mImageLoaded = result == 0 ? true : false;
		if (!mImageLoaded)
		{
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
		final BglImageInfo info = getImageInfo();
		// getImageInfo() also caches mInfo here, and setScale() later reads the unscaled size from
		// it.
		mRect.set(0, 0, info.m_width, info.m_height);
	}

	/**
	 * Creates a BGL Image using ImageBuffer.
	 */
	public BGLImage(BgluImageBuffer imageBuffer)
	{
		int result = BgluImage.bgluNewImageFromImageBuffer(this, imageBuffer);
		mImageLoaded = result == 0 ? true : false;
		if (!mImageLoaded)
		{
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
		final BglImageInfo info = getImageInfo();
		mRect.set(0, 0, info.m_width, info.m_height);
	}

	/**
	 * Creates a BGL image from the named image.
	 * 
	 * @param filePath
	 *            the image name
	 */
	public BGLImage(String filePath)
	{
		int result = MiniBgl.bglNewImage(filePath, this);
		mImageLoaded = result == 0 ? true : false;
		if (!mImageLoaded)
		{
			throw new RuntimeException("image : " + filePath
					+ " does not exist!");
		}
		final BglImageInfo info = getImageInfo();
		mRect.set(0, 0, info.m_width, info.m_height);
	}

	/**
	 * Can be called more than once; only the first call frees the native image.
	 */
	public void delete()
	{
		if (mImageLoaded)
		{
			MiniBgl.bglDeleteImage(this);
			mImageLoaded = false;
		}
	}

	public void setScale(float scaleX, float scaleY)
	{
		mScaleF.set(scaleX, scaleY);
		mScale.set(MiniBgl.EGL_FixedFromFloat(scaleX), MiniBgl
				.EGL_FixedFromFloat(scaleY));
		int left = mRect.left;
		int top = mRect.top;
		// Keeps the top-left corner and rebuilds the size from the unscaled image size, truncated
		// to int; a 100x40 image at (10, 20) with scale (1.5, 0.5) gives the rectangle (10,
		// 20)-(160, 40).
		mRect.set(left, top, (int) (mInfo.m_width * mScaleF.x) + left,
				(int) (mInfo.m_height * mScaleF.y) + top);
	}

	public PointF getScale()
	{
		// Returns the live PointF, so changing it alters mScaleF without updating mScale or mRect.
		return mScaleF;
	}

	@Override
	public void setAlpha(float alpha)
	{
		mAlpha = MiniBgl.EGL_FixedFromFloat(alpha);
	}

	public void setVisibility(boolean visible)
	{
		isVisisble = visible;
	}

	public boolean isVisible()
	{
		return isVisisble;
	}

	public boolean isLoaded()
	{
		return mImageLoaded;
	}

	/**
	 * Returns null when no image is loaded; otherwise it refreshes the single cached mInfo from
	 * the native side on every call and throws if that query fails.
	 */
	public BglImageInfo getImageInfo()
	{
		BglImageInfo imageInfo = null;
		if (mImageLoaded)
		{
			if (mInfo == null)
			{
				mInfo = new BglImageInfo();
			}
			imageInfo = mInfo;
			int result = MiniBgl.bglGetImageInfo(this, imageInfo);
			if (result != 0)
			{
				throw new RuntimeException("get image info of handle : "
						+ getHandle() + " failed!");
			}
		}
		return imageInfo;
	}

	public Rect getDrawRect()
	{
		// Returns the live rectangle, not a copy, so edits to it move or resize the image
		// directly.
		return mRect;
	}

	public void draw()
	{
		if (mImageLoaded && isVisisble)
		{
			// mRect's width and height are not passed; only its top-left corner and the
			// fixed-point scale and alpha reach the native draw.
			MiniBgl.bglDrawImage(this, mRect.left, mRect.top, mScale.x,
					mScale.y, mAlpha);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof BGLImage)
		{
			BGLImage image = (BGLImage) obj;
			// Two wrappers are equal when they refer to the same native handle.
			return image.getHandle() == this.getHandle();
		}
		else
		{
			return super.equals(obj);
		}
	}

	@Override
	public void setPosition(BGLFloatVector position, int transform_type)
	{
		// The first two components are truncated to whole pixels, transform_type is ignored, and
		// offsetTo keeps the current scaled size.
		int left = (int) position.mV[0];
		int top = (int) position.mV[1];
		mRect.offsetTo(left, top);
	}

	public Point getPosition()
	{
		mTemp.set(mRect.left, mRect.top);
		return mTemp;
	}

	@Override
	public void control()
	{
		onAnimationControl();
	}

	@Override
	public void setClickable(boolean click)
	{
		isClickable = click;
	}

	@Override
	public boolean isClickable()
	{
		return isClickable;
	}

	@Override
	public void setOnClickListener(BGLClickable.OnClickListener listener)
	{
		mOnClickListener = listener;
	}

	@Override
	public void setOnTouchListener(BGLTouchable.OnTouchListener listener)
	{
		mOnTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent e)
	{
		boolean retVal = false;
		if (!isVisisble)
		{
			return false;
		}
		// A touch listener gets first refusal; if it reports the event handled, the image's own
		// press and click tracking is skipped for that event, including ACTION_UP, so isTouching
		// stays as it was.
		if (mOnTouchListener != null && isTouchable
				&& mOnTouchListener.onTouchEvent(this, camera, e))
		{
			return true;
		}
		int x = (int) e.getX();
		int y = (int) e.getY();
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				boolean hit = rayHitImage(x, y);
				isTouching = hit;
				retVal = hit;
				break;

			}
			case MotionEvent.ACTION_UP:
			{
				// A click needs a press that started inside, clicking enabled, a listener, and a
				// release point still inside mRect; sliding off before lifting cancels the click.
				if (isTouching && isClickable)
				{
					if (mOnClickListener != null)
					{
						if (rayHitImage(x, y))
							mOnClickListener.onClick(this);
					}
				}
				// Reports the whole gesture that began inside as handled, even when no click
				// fires, then resets for the next press.
				retVal = isTouching;
				isTouching = false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				retVal = isTouching;
				break;
			default:
				retVal = isTouching;
				break;
		}
		return retVal;
	}

	public boolean rayHitImage(int x, int y)
	{
		// Intersecting with a zero-size rectangle is strict on all sides, so only points strictly
		// inside count: for mRect (0, 0)-(100, 50), (50, 25) hits but (0, 25) and (100, 25) miss.
		return (isTouchable && mRect.intersects(x, y, x, y));
	}

	@Override
	public void setTouchable(boolean isTouchable)
	{
		this.isTouchable = isTouchable;

	}

	@Override
	public boolean isTouchable()
	{
		return this.isTouchable;
	}

	@Override
	public int saveTransform()
	{
		// No transform stack is kept: this and the save, restore and discard calls below do
		// nothing, and the count is always 0.
		return 0;
	}

	@Override
	public int getSavedTransformCount()
	{
		return 0;
	}

	@Override
	public void restoreTransform()
	{

	}

	@Override
	public void restoreTransformToCount(int count)
	{

	}

	@Override
	public void discardTransform()
	{

	}

	@Override
	public void discardTransformToCount(int count)
	{

	}

}
