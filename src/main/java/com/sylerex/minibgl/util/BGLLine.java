/*
 * Holds a segment as an origin, a unit direction, a length and the far end point mAt, and keeps
 * mAt equal to origin plus direction times length whenever the length or direction changes.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglColorRGBAx;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class BGLLine
{
	private static final String TAG = "BGLFloatLine";

	private BglVector mOriginal;
	private BglVector mAt;
	private BglVector mDirection;

	private float mLength;

	public BGLLine(BglVector o, BglVector dir, float length)
	{
		mOriginal = o;
		mDirection = dir.normalize();
		mLength = length;
		mAt = getPoint(mLength);
	}

	public BGLLine(BglVector o, BglVector a)
	{
		mOriginal = o;
		mAt = a;
		// The length is taken before normalizing, since normalize() rescales mDirection in place.
		mDirection = mAt.getSubstract(mOriginal);
		mLength = mDirection.length();
		mDirection.normalize();
	}

	public BglVector getPoint()
	{
		return mOriginal;
	}

	public BglVector getDirection()
	{
		return mDirection;
	}

	public BglVector getAt()
	{
		return mAt;
	}

	public float getLength()
	{
		return mLength;
	}

	public void setLength(float len)
	{
		mLength = len;
		// Rewrites mAt in place from the origin; the origin never moves.
		mOriginal.addScaleVector(mDirection, mLength, mAt);
	}

	public BglVector getPoint(float len)
	{
		// Allocates a new vector on each call, unlike getPoint() and getAt(), which return the
		// line's own stored vectors.
		BglVector temp = new BglVector();
		mOriginal.addScaleVector(mDirection, len, temp);
		return temp;
	}

	public void draw(BglColorRGBAx color)
	{
		MiniBgl.bglDrawLine(mOriginal, color, mAt, color);
	}

	public void moveAlongX(float dx)
	{
		// The float offset is converted to fixed point and added to both ends, so the direction
		// and length do not change.
		int fdx = MiniBgl.EGL_FixedFromFloat(dx);
		mOriginal.addX(fdx);
		mAt.addX(fdx);
	}

	public void moveAlongY(float dy)
	{
		int fdy = MiniBgl.EGL_FixedFromFloat(dy);
		mOriginal.addY(fdy);
		mAt.addY(fdy);
	}

	public void moveAlongZ(float dz)
	{
		int fdz = MiniBgl.EGL_FixedFromFloat(dz);
		mOriginal.addZ(fdz);
		mAt.addZ(fdz);
	}

	public void setDirection(int dx, int dy, int dz)
	{
		mDirection.setXYZ(dx, dy, dz).normalize();
		mOriginal.addScaleVector(mDirection, mLength, mAt);
	}
}
