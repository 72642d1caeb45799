/*
 * Checks the float maths types with plain JUnit: vectors, quaternions, matrices, planes, lines and
 * axis-aligned boxes. Each result is compared component by component within 1e-5, mostly on
 * unit-axis cases whose answers follow by hand. Several checks also assert which argument a method
 * writes into and that its other inputs stay unchanged.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BGLMathsTest {
	private static final float E = 1e-5f;
	private static final BGLFloatVector X = new BGLFloatVector(1, 0, 0);
	private static final BGLFloatVector Y = new BGLFloatVector(0, 1, 0);
	private static final BGLFloatVector Z = new BGLFloatVector(0, 0, 1);

	private static void assertVector(float x, float y, float z, BGLFloatVector v) {
		assertEquals(x, v.getX(), E);
		assertEquals(y, v.getY(), E);
		assertEquals(z, v.getZ(), E);
	}

	@Test
	public void rotatesPointsAboutAnAxis() {
		BGLFloatVector v = new BGLFloatVector(1, 0, 0);
		assertVector(0, 1, 0, v.rotateByVector(Z, 90));
		assertVector(1, 0, 0, v);
		assertVector(0, 1, 0, new BGLMatrix(new BGLQuaternion(Z, 90)).transform(v));

		BGLFloatLocalWorld ucs = new BGLFloatLocalWorld();
		ucs.setRotation(new BGLQuaternion(Z, 90));
		assertVector(0, 1, 0, ucs.matrix.mX);
		assertVector(-1, 0, 0, ucs.matrix.mY);
		// A quaternion holds half the angle, so a 90 degree turn about Z has a vector part of sin
		// 45 = sqrt(0.5) on z.
		assertVector(0, 0, (float) Math.sqrt(0.5), ucs.getRotation().getVector());
	}

	@Test
	public void quaternionsComposeInvertAndComeBackFromMatrices() {
		BGLQuaternion q = new BGLQuaternion(new BGLFloatVector(0, 0, 5), 45);
		// 45 + 45 = 90 degrees even though the first axis has length 5.
		q.multiply(new BGLQuaternion(Z, 45));
		assertEquals(90, q.getRotationDegree(), 1e-3f);
		assertVector(0, 0, (float) Math.sqrt(0.5), q.getVector());

		BGLQuaternion back = new BGLMatrix(q).getRotation();
		assertEquals(q.getScalar(), back.getScalar(), E);
		assertVector(0, 0, q.getVector().getZ(), back.getVector());

		q.multiply(q.getConjugate());
		assertEquals(1, q.getScalar(), E);
		assertVector(0, 0, 0, q.getVector());

		// Half-turns, where the trace is -1, come back as the same turn.
		for (BGLQuaternion half : new BGLQuaternion[] { new BGLQuaternion(0, 1, 0, 0), new BGLQuaternion(0.6f, -0.8f, 0, 0) }) {
			BGLMatrix m = new BGLMatrix(half), again = new BGLMatrix(m.getRotation());
			for (int i = 0; i < 3; i++) {
				assertVector(m.values[i].getX(), m.values[i].getY(), m.values[i].getZ(), again.values[i]);
			}
		}

		// (0, 3, 0, 4) has norm 5; once normalised, the last argument 4 becomes the scalar 4 / 5 =
		// 0.8.
		BGLQuaternion big = new BGLQuaternion(0, 3, 0, 4);
		big.normalize();
		assertEquals(1, big.getNorm(), E);
		assertEquals(0.8f, big.getScalar(), E);
	}

	@Test
	public void matricesNormalizeRowsTransposeAndMultiply() {
		BGLMatrix m = new BGLMatrix(2, 0, 0, 0, 3, 0, 0, 0, 4);
		// The vector comes back unchanged, so rows of length 2, 3 and 4 act as the unit rows of
		// the identity.
		assertVector(1, 2, 3, m.transform(new BGLFloatVector(1, 2, 3)));

		BGLMatrix rz = new BGLMatrix(new BGLQuaternion(Z, 90));
		// The transpose turns -90 degrees about Z, taking Y to X; rz times itself turns 180
		// degrees, taking X to -X.
		assertVector(1, 0, 0, rz.getTranspose(null).transform(Y));
		assertVector(-1, 0, 0, new BGLMatrix(rz).multiply(rz).transform(X));

		BGLFloatVector v = new BGLFloatVector(1, 0, 0);
		// The source and destination are the same vector, and the result is still the turned
		// vector.
		assertVector(0, 1, 0, rz.transform(v, v));
		assertVector(0, 1, 0, v);
	}

	@Test
	public void vectorsCrossInterpolateAndScale() {
		assertVector(0, 0, 1, new BGLFloatVector(X).cross(Y));
		assertVector(0, 0, -1, Y.getCrossProduct(X));
		assertEquals(0, X.dot(Y), 0);
		assertVector(0.6f, 0.8f, 0, new BGLFloatVector(3, 4, 0).normalize());

		BGLFloatVector p = new BGLFloatVector();
		p.interpolateWith(new BGLFloatVector(), new BGLFloatVector(2, 4, 6), 0.5f);
		assertVector(1, 2, 3, p);
		assertVector(3, 2, 3, p.addScaleVector(X, 2, new BGLFloatVector()));
		assertVector(1, 2, 3, p);
	}

	@Test
	public void planesMeasureSidesAndMeetLines() {
		BGLPlane plane = new BGLPlane(new BGLFloatVector(0, 0, 5), new BGLFloatVector(Z));
		assertEquals(3, plane.distanceWithPoint(new BGLFloatVector(1, 1, 8)), E);
		// sideOfPlane returns 0 on the normal's side, 1 on the plane and 2 behind it.
		assertEquals(0, plane.sideOfPlane(new BGLFloatVector(0, 0, 6)));
		assertEquals(1, plane.sideOfPlane(new BGLFloatVector(7, 7, 5)));
		assertEquals(2, plane.sideOfPlane(new BGLFloatVector(0, 0, 4)));

		BGLFloatLine line = new BGLFloatLine(new BGLFloatVector(1, 1, 0), new BGLFloatVector(0, 0, 2));
		BGLFloatVector hit = new BGLFloatVector();
		// The line runs up from (1, 1, 0) along (0, 0, 2). The return value 5 is the distance to
		// the hit, not the 2.5 steps of the length-2 direction.
		assertEquals(5, plane.getIntersectionPointWithLine(line, hit), E);
		assertVector(1, 1, 5, hit);
		assertVector(1, 1, 3, line.getProjection(new BGLFloatVector(4, 5, 3)));

		// 2z - 4 = 0, from its equation both ways
		BGLPlane equation = new BGLPlane(new BGLFloatVector(0, 0, 2), -4);
		assertVector(0, 0, 2, equation.getPoint());
		assertEquals(0, equation.distanceWithPoint(equation.getPoint()), E);
		// The distance is 1, not 2 * 3 - 4 = 2, so it is divided by the normal's length of 2.
		assertEquals(1, equation.distanceWithPoint(new BGLFloatVector(0, 0, 3)), E);
		plane.setPlaneEquation(0, 0, 2, -4);
		assertEquals(1, plane.distanceWithPoint(new BGLFloatVector(0, 0, 3)), E);
		assertVector(1, 1, 0, plane.getVectorProjection(new BGLFloatVector(1, 1, 1), new BGLFloatVector()));
	}

	@Test
	public void boxesOrderTheirCornersContainAndIntersect() {
		BGLBox box = new BGLBox(new BGLFloatVector(2, 2, 2), new BGLFloatVector(0, 0, 0));
		assertVector(0, 0, 0, box.getMin());
		assertVector(2, 2, 2, box.getMax());
		assertVector(1, 1, 1, box.getCenter());
		assertEquals(4, box.getXYSize(), E);
		assertTrue(box.contains(new BGLFloatVector(2, 1, 0)));
		assertFalse(box.contains(new BGLFloatVector(3, 1, 1)));
		assertTrue(box.contains(new BGLBox(new BGLFloatVector(1, 1, 1), new BGLFloatVector(2, 2, 2))));

		BGLBox overlap = box.getIntersection(new BGLBox(new BGLFloatVector(1, -1, 1), new BGLFloatVector(3, 3, 3)));
		// The overlap's min takes each axis's larger min, giving (1, 0, 1), and its max takes each
		// axis's smaller max, giving (2, 2, 2). The last pair of boxes do not meet on z (0 to 2
		// against 3 to 4), so the result is null.
		assertVector(1, 0, 1, overlap.getMin());
		assertVector(2, 2, 2, overlap.getMax());
		assertNull(box.getIntersection(new BGLBox(new BGLFloatVector(0, 0, 3), new BGLFloatVector(1, 1, 4))));
	}
}
