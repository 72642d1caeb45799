/*
 * Checks the 16.16 fixed-point maths where it meets the float side. One test splits a local
 * coordinate frame into base, scale and rotation, then rebuilds it after a new rotation. Another
 * covers the fixed vector operations, and a third casts a screen point through a camera onto a
 * plane. ONE is the fixed-point unit, so n * ONE is the number n.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 16.16 fixed-point side of the maths, through the renderer's maths calls. */
@RunWith(RobolectricTestRunner.class)
public class BGLFixedMathsTest {
	private static final int ONE = MiniBgl.EGL_ONE;
	private static final float E = 1e-3f;

	private static void assertVector(float x, float y, float z, BGLFloatVector v) {
		assertEquals(x, v.getX(), E);
		assertEquals(y, v.getY(), E);
		assertEquals(z, v.getZ(), E);
	}

	/**
	 * Compares raw fixed values; a tolerance of a few units allows for rounding in the rebuilt
	 * axes.
	 */
	private static void assertFixed(int x, int y, int z, BglVector v, int tolerance) {
		assertEquals(x, v.getX(), tolerance);
		assertEquals(y, v.getY(), tolerance);
		assertEquals(z, v.getZ(), tolerance);
	}

	@Test
	public void localWorldSplitsScaledAxesAndJoinsThemBack() {
		BglLocalWorld fixed = new BglLocalWorld();
		fixed.m_Base.setXYZ(ONE, 2 * ONE, 3 * ONE);
		// The X axis is Y scaled by 2 and the Y axis is -X, a quarter turn about Z with scales 2,
		// 1 and 3.
		fixed.m_X.setXYZ(0, 2 * ONE, 0);
		fixed.m_Y.setXYZ(-ONE, 0, 0);
		fixed.m_Z.setXYZ(0, 0, 3 * ONE);

		BGLFloatLocalWorld ucs = new BGLFloatLocalWorld(fixed);
		assertVector(1, 2, 3, ucs.base);
		// The scales are the axis lengths; the rotation's vector part is sin 45 = sqrt 0.5 about
		// Z.
		assertVector(2, 1, 3, ucs.scale);
		assertVector(0, 1, 0, ucs.matrix.mX);
		assertVector(0, 0, (float) Math.sqrt(0.5), ucs.getRotation().getVector());

		// A half turn about Z flips X and Y, so the rebuilt X is -2 along x, Y is -1 along y, and
		// Z is unchanged.
		ucs.setRotation(new BGLQuaternion(new BGLFloatVector(0, 0, 1), 180));
		BglLocalWorld back = ucs.asBglLocalWorld(null);
		assertFixed(ONE, 2 * ONE, 3 * ONE, back.m_Base, 0);
		assertFixed(-2 * ONE, 0, 0, back.m_X, 2);
		assertFixed(0, -ONE, 0, back.m_Y, 2);
		assertFixed(0, 0, 3 * ONE, back.m_Z, 2);
	}

	@Test
	public void fixedVectorsMeasureSubtractCrossAndScale() {
		BglVector v = new BglVector(3 * ONE, 4 * ONE, 0);
		// A 3-4-5 triangle: length 5, and a dot with itself of 25 in fixed units.
		assertEquals(5, v.length(), E);
		assertEquals(25 * ONE, v.dot(v));
		assertFixed(2 * ONE, 3 * ONE, -ONE, v.getSubstract(new BglVector(ONE, ONE, ONE)), 0);
		// getSubstract returned a new vector and left v unchanged.
		assertFixed(3 * ONE, 4 * ONE, 0, v, 0);
		assertFixed(0, 0, ONE, new BglVector(ONE, 0, 0).cross(new BglVector(0, ONE, 0)), 0);

		// Adding 1.5 times (0, 0, 2) sets z to 3.
		v.addScaleVector(new BglVector(0, 0, 2 * ONE), 1.5f);
		assertFixed(3 * ONE, 4 * ONE, 3 * ONE, v, 0);
		// Subtracting z back out and scaling by ONE / 2, which is 0.5, halves x and y to 1.5 and
		// 2.
		v.subtract(new BglVector(0, 0, 3 * ONE)).scale(ONE / 2);
		assertFixed(3 * ONE / 2, 2 * ONE, 0, v, 0);
		// Normalizing (1.5, 2, 0), of length 2.5, gives 0.6 and 0.8, within 4 raw units.
		assertFixed(ONE * 3 / 5, ONE * 4 / 5, 0, v.normalize(), 4);
	}

	@Test
	public void aScreenPointLandsOnThePlane() {
		// A 480x800 window, with the camera 10 units in front of the z = 0 plane and a 90 degree
		// fov.
		MiniBgl.bglOrientationChange(480, 800);
		BglCamera info = new BglCamera();
		info.m_From.setXYZ(0, 0, -10 * ONE);
		info.m_Fov = 90 * ONE;
		info.m_Near_Clip = ONE;
		info.m_Far_Clip = 100 * ONE;
		BGLCamera camera = new BGLCamera("eye", info, 480, 800);
		BGLPlane ground = new BGLPlane(new BglVector(), new BglVector(0, 0, ONE));

		// The screen centre (240, 400) lands on the plane's origin, straight ahead of the camera.
		assertVector(0, 0, 0, ground.getProjectionFromScreen(camera, 240, 400, null));
		// The right edge lands on the positive x side and stays on the plane at z = 0.
		BGLFloatVector right = ground.getProjectionFromScreen(camera, 480, 400, null);
		assertTrue(right.getX() > 1);
		assertEquals(0, right.getZ(), E);
	}
}
