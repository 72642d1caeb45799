/*
 * Works out the rectangle a camera sees at a given z depth. Half the width is the z distance times
 * tan(fov/2), and the height follows a fixed 1366:768 ratio. The rectangle is centred on x = y = 0
 * unless getViewBoundOnBgZDepth shifts it to where the camera's z-line meets a background plane.
 */
package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLBox;
import com.sylerex.minibgl.util.BGLFloatLine;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLPlane;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.BglWindow;
import com.sylerex.opengles.MiniBgl;

public class BGLCameraUtility {
	
	/**
	 * Static scratch vector shared by every method here, so each call overwrites what the last
	 * call left in it.
	 */
	private static BGLFloatVector mTempVector = new BGLFloatVector();
	
	public static final BGLBox getViewRectOfCameraAtZDepth(final BGLCamera camera, final BGLFloatVector at) {
		mTempVector.setAs(at);
		
		BGLCameraInfo info = camera.getCameraInfo();
		
		// For example, fov 90 gives tan(45 degrees) = 1, so at a z distance of 10 the half width
		// is 10.
		double fovScale = Math.tan(Math.toRadians(info.getFov()/2));
		double cToTar = Math.abs(mTempVector.getZ() - info.getFrom().getZ());
		
		double halfWScreen = cToTar * fovScale;
		// Half height is the half width times 768/1366; for a half width of 10 it is about 5.62.
		double halfHScreen = halfWScreen * 768/1366;
		
		// min is the top-left corner (negative x, positive y) and max the bottom-right, both lying
		// at the target's z.
		BGLFloatVector min = new BGLFloatVector(-(float)halfWScreen, (float)halfHScreen, mTempVector.getZ());
		BGLFloatVector max = new BGLFloatVector((float)halfWScreen, -(float)halfHScreen, mTempVector.getZ());
		
		return new BGLBox(min, max);
	}
	
	public static final BGLBox getViewRectOfCameraAtZDepth(final BGLCamera camera, final BglVector at) {
		// Copies the vector into the shared scratch vector and passes that same object on, which
		// the other overload then copies onto itself.
		return getViewRectOfCameraAtZDepth(camera, mTempVector.setAs(at));
	}
	
	public static final BGLBox getViewRectOfCameraAtZDepth(final BGLFloatVector from, final float fov, final BGLFloatVector at) {
		mTempVector.setAs(at);
		
		double fovScale = Math.tan(Math.toRadians(fov/2));
		double cToTar = Math.abs(mTempVector.getZ() - from.getZ());
		
		double halfWScreen = cToTar * fovScale;
		double halfHScreen = halfWScreen * 768/1366;
		
		BGLFloatVector min = new BGLFloatVector(-(float)halfWScreen, (float)halfHScreen, mTempVector.getZ());
		BGLFloatVector max = new BGLFloatVector((float)halfWScreen, -(float)halfHScreen, mTempVector.getZ());
		
		return new BGLBox(min, max);
	}

	/**
	 * Get camera's significance view bound on background z depth.
	 * 
	 * <p>
	 * The bound is offset by the intersection of the camera line with the background plane.
	 * 
	 * @param camera
	 * @param fov
	 * @param window
	 * @param bgPlane
	 * @return
	 */
	public static final BGLBox getViewBoundOnBgZDepth(final BGLCamera camera, 
			final float fov,
			final BGLWindow window,
			final BGLPlane bgPlane) {
		
		camera.updateCameraInfo();
		
		BglWindow windowInfo = window.getWindowInfo();
		camera.getShootingVector(windowInfo.m_w/2, windowInfo.m_h/2);
		
		// Casts a line from the camera straight along +z (a direction of one fixed unit) to find
		// the point on the background behind the camera.
		BGLFloatLine shootingLine = new BGLFloatLine(camera.getFixedPosition(), 
				new BglVector(0, 0, MiniBgl.EGL_ONE));
		
		BGLFloatVector hitPoint = new BGLFloatVector();
		bgPlane.getIntersectionPointWithLine(shootingLine, hitPoint);
		BGLBox currentRect = getViewRectOfCameraAtZDepth(camera.getPosition(), fov, hitPoint);
		
		// Drops z so that adding the hit point below moves the box only in x and y, leaving it at
		// the background depth.
		hitPoint.setZ(0);

		currentRect.getMax().add(hitPoint);
		currentRect.getMin().add(hitPoint);
		
		return currentRect;
	}
	
}
