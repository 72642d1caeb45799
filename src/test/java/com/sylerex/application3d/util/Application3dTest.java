/*
 * Exercises the application-level 3D helpers against a TestScene built fresh before each test. It
 * covers photo objects that pop forward, scale to fit and swap textures, and two position
 * randomizers that hand out cells and depths. It also checks camera view measurements, sorting by
 * depth, an animation listener that hides an object, and a camera move whose field of view changes
 * along the way. Animations are driven by calling getTransformation with explicit times, and
 * posted work runs only when the main looper is idled.
 */
package com.sylerex.application3d.util;

import static com.sylerex.minibgl.util.TestScene.assertVec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;

import com.sylerex.minibgl.util.BGLBox;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLPlane;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.TestScene;
import com.sylerex.minibgl.util.animation.BGLTranslateAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Application3dTest {
	/**
	 * Tolerance for float comparisons, so positions, scales and angles are checked to a
	 * thousandth.
	 */
	private static final float E = 1e-3f;
	private TestScene s;

	@Before
	public void setUp() {
		s = new TestScene();
	}

	/**
	 * Builds a photo in the scene's world from the test model and places it at (x, y, z), using
	 * the same trailing 1 that getPosition(1) reads back in the assertions.
	 */
	private BGLPhotoObject photo(float x, float y, float z) {
		BGLPhotoObject p = new BGLPhotoObject(s.world, TestScene.MODEL, true);
		p.setPosition(new BGLFloatVector(x, y, z), 1);
		return p;
	}

	@Test
	public void popsScalesAndRebindsAPhoto() {
		BGLPhotoObject p = photo(0, 0, 5);
		p.popUpGroup();
		p.popUpGroup();
		// Two pops together lower z by 3.618, from 5 to 1.382; restorePos then puts it back at 5.
		assertEquals(5 - 3.618f, p.getPosition(1).getZ(), E);
		p.restorePos();
		assertEquals(5f, p.getPosition(1).getZ(), E);
		// 4x2 from a 1x1 photo three times as high as wide: the height fills, the width follows.
		p.scaleToFit(4, 2, 1, 1, 3);
		// Worked: the y scale takes the box height 2, and x is 2 divided by the aspect 3, so 2/3,
		// well inside the box width 4.
		assertVec(2f / 3, 2, 1, p.getScale());

		BGLTexture thumb = BGLTexture.loadTexture("T1.TGA"), origin = BGLTexture.loadTexture("T2.TGA");
		// The material on the sub-object named 96x96 is the one whose texture the bind and release
		// calls swap.
		BGLMaterial m = p.getObjectByName("96x96").getMaterialByName("ndf");
		p.bindThumbnail(thumb);
		p.bindOriginImage(origin);
		// Binding the same image again keeps it loaded.
		p.bindOriginImage(origin);
		assertSame(origin, m.getTexture());
		assertFalse(origin.isUnloaded());
		// Releasing the original falls back to the thumbnail and unloads the original's texture.
		p.releaseOriginImage();
		assertSame(thumb, m.getTexture());
		assertTrue(origin.isUnloaded());
		assertFalse(p.isOriginalImageBind());
	}

	@Test
	public void placesPhotosInFreeCellsAndDepths() {
		BGLBox box = new BGLBox(new BGLFloatVector(0, 0, 0), new BGLFloatVector(4, 2, 0));
		// Eight requests on a box spanning 4 by 2 each land with x in 0..3 and y in 0..1, and each
		// gets a depth no other request got.
		PositionRandomizer r = new PositionRandomizer(box, 4, 2, 1f);
		Set<Float> depths = new HashSet<>();
		for (int i = 0; i < 8; i++) {
			BGLFloatVector v = r.getNextPosition(null);
			assertTrue(v.getX() >= 0 && v.getX() <= 3 && v.getY() >= 0 && v.getY() <= 1);
			depths.add(v.getZ());
		}
		assertEquals(8, depths.size());

		// A second randomizer with 2 by 1 cells: two photos take the two cells, so their x values
		// differ, and the second one gets depth 2.
		PositionRandomizer2 r2 = new PositionRandomizer2(box, 2, 1, 1f);
		BGLPhotoObject a = photo(0, 0, 0), b = photo(0, 0, 0);
		a.setPosition(r2.getNextPosition(a), 1);
		b.setPosition(r2.getNextPosition(b), 1);
		assertEquals(2, b.getZDepth());
		assertTrue(a.getPosition(1).getX() != b.getPosition(1).getX());
		// Both placed photos are found inside the box.
		assertEquals(2, r2.getBoundingBoxObj(box).size());
		// A photo past the last cell gets depth 0 and is still found in the box.
		BGLPhotoObject c = photo(0, 0, 0);
		c.setPosition(r2.getNextPosition(c), 1);
		assertEquals(0, c.getZDepth());
		assertEquals(3, r2.getBoundingBoxObj(new BGLBox(new BGLFloatVector(0, 0, 0), new BGLFloatVector(4, 2, 0))).size());
		// Bringing b to the front swaps the depths; the front slot sits one unit nearer.
		r2.resetAllPos(b);
		assertEquals(0f, b.getPosition(1).getZ(), E);
		assertEquals(2f, a.getPosition(1).getZ(), E);
		// After the swap, key 1 of the depth table maps to b.
		assertSame(b, r2.getZHashTable().get(1));
		// Bringing a forward again swaps back, so the front z of 0 and the rear z of 2 trade
		// places once more.
		r2.resetAllPos(a);
		assertEquals(0f, a.getPosition(1).getZ(), E);
		assertEquals(2f, b.getPosition(1).getZ(), E);
	}

	@Test
	public void measuresTheViewAtADepth() {
		// fov 60 from z = -10: at z = 10 the half width is 20 tan 30; the height keeps 1366x768.
		BGLBox rect = BGLCameraUtility.getViewRectOfCameraAtZDepth(s.camera, new BGLFloatVector(0, 0, 10));
		// Worked: 20 tan 30 = 11.547 is the half width, and the half height is 11.547 * 768 / 1366
		// = 6.492.
		assertVec(-11.547f, -6.492f, 10, rect.getMin());
		assertVec(11.547f, 6.492f, 10, rect.getMax());

		// On a background plane at z = 30 seen with fov 90 from (2, 0, -10): half width 40.
		s.camera.moveTo(new BGLFloatVector(2, 0, -10));
		BGLPlane bg = new BGLPlane(new BGLFloatVector(0, 0, 30), new BGLFloatVector(0, 0, 1));
		BGLBox bound = BGLCameraUtility.getViewBoundOnBgZDepth(s.camera, 90, s.window, bg);
		// The plane is 40 from the camera, so the half width is 40 tan 45 = 40 around the camera's
		// x of 2, giving -38..42; the half height is 40 * 768 / 1366 = 22.489.
		assertVec(-38, -22.489f, 30, bound.getMin());
		assertVec(42, 22.489f, 30, bound.getMax());
	}

	@Test
	public void sortsObjectsByDepth() {
		List<BGLObject> list = new ArrayList<>(List.of(photo(0, 0, 3), photo(0, 0, 1), photo(0, 0, 2)));
		List<BGLObject> sorted = new ArrayList<>(list);
		// Ascending z, so the photos at 1, 2 and 3 come out as the second, third and first of the
		// list.
		sorted.sort(new BGLZComparator<>());
		assertEquals(List.of(list.get(1), list.get(2), list.get(0)), sorted);
	}

	@Test
	public void hidesAndPutsBackAnObjectAfterItsAnimation() {
		BGLObject o = photo(1, 0, 0);
		BGLTranslateAnimation move = new BGLTranslateAnimation(new BGLFloatVector(5, 0, 0), true);
		move.setDuration(100);
		// The listener hides the object once the move ends, but its effect shows only after the
		// main looper runs.
		move.setAnimationListener(new HideAnimationListener(o));
		o.startAnimation(move);
		// The animation is driven by hand: time 0 starts it, and time 100, its full duration, ends
		// it with x at 5.
		move.getTransformation(0, o);
		move.getTransformation(100, o);
		assertEquals(5f, o.getPosition(1).getX(), E);
		// Running posted work completes the listener: the object is hidden, back at x = 1, and its
		// animation is cleared.
		ShadowLooper.idleMainLooper();
		assertFalse(o.isVisible());
		assertEquals(1f, o.getPosition(1).getX(), E);
		assertNull(o.getAnimation());
	}

	@Test
	public void movesTheCameraThroughAWiderViewAndBack() {
		BGLCameraInfo start = s.camera.getCameraInfo();
		// Moves the eye from its start at z = -10 to z = -20 over 100 ms with linear timing.
		BGLCameraMoveWithZAnimation a = new BGLCameraMoveWithZAnimation(start, start.getFrom(),
				new BGLFloatVector(0, 0, -20), true);
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(100);
		s.camera.startAnimation(a);
		a.getTransformation(0, s.camera);
		// Halfway, at 50 of 100, the eye is midway between -10 and -20, at -15, still looking at
		// the origin, and the fov reads 45.
		a.getTransformation(50, s.camera);
		BGLCameraInfo info = s.camera.getCameraInfo();
		assertEquals(45, info.getFov(), E);
		assertVec(0, 0, -15, info.getFrom());
		assertVec(0, 0, 0, info.getAt());
		// At the end the fov is back to the starting 60.
		a.getTransformation(100, s.camera);
		assertEquals(60, s.camera.getCameraInfo().getFov(), E);
	}
}
