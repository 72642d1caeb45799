/*
 * Checks the camera animations and the Y-axis rotation task on a TestScene camera. The move and
 * fov animations run through play with a fixed 100 ms linear timing, so a call at time t leaves
 * them t/100 of the way. Key frames are instead stepped by repeated calls.
 */
package com.sylerex.minibgl.util.animation.camera;

import static com.sylerex.minibgl.util.TestScene.assertVec;
import static org.junit.Assert.assertEquals;

import android.view.animation.LinearInterpolator;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLCameraRotateAroundYAxisTask;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.TestScene;
import com.sylerex.minibgl.util.animation.BGLAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLCameraAnimationTest {
	private static final float E = 1e-3f;
	private TestScene s;
	private BGLCamera cam;

	@Before
	public void setUp() {
		s = new TestScene();
		cam = s.camera;
	}

	/** Plays a 100 ms linear animation on the camera at the given times. */
	private void play(BGLAnimation<BGLCamera> a, long... times) {
		a.setInterpolator(new LinearInterpolator());
		a.setDuration(100);
		cam.startAnimation(a);
		for (long t : times) {
			a.getTransformation(t, cam);
		}
	}

	@Test
	public void movesTheCameraWithOrWithoutItsTarget() {
		play(new BGLCameraMoveAnimation(cam.getCameraInfo(), new BGLFloatVector(0, 0, -10),
				new BGLFloatVector(0, 4, -10), false), 0, 50);
		BGLCameraInfo info = cam.getCameraInfo();
		assertVec(0, 2, -10, info.getFrom());
		assertVec(0, 2, 0, info.getAt());

		play(new BGLCameraMoveAnimation(cam.getCameraInfo(), new BGLFloatVector(0, 2, -10),
				new BGLFloatVector(0, 2, -20), true), 0, 100);
		info = cam.getCameraInfo();
		assertVec(0, 2, -20, info.getFrom());
		assertVec(0, 2, 0, info.getAt());
	}

	@Test
	public void widensTheViewFromTheCurrentFov() {
		play(new BGLCameraFovAnimation(cam, 90), 0, 50);
		// 75 is halfway from a current fov of 60 to 90. The three-argument form, played to its
		// end, stops at its last argument, 40.
		assertEquals(75, cam.getCameraInfo().getFov(), E);
		play(new BGLCameraFovAnimation(cam, 30f, 40), 0, 100);
		assertEquals(40, cam.getCameraInfo().getFov(), E);
	}

	@Test
	public void stepsThroughTheCameraKeyFrames() {
		s.load();
		BGLCamera named = new BGLCamera("CAM", TestScene.W, TestScene.H);
		BGLCameraKeyFrameAnimation a = new BGLCameraKeyFrameAnimation(1, 4);
		named.startAnimation(a);
		// Every call passes time 0, so the frame moves per call, not per elapsed time. Two calls
		// leave it one frame past the start, and the loop runs until getTransformation returns
		// false.
		a.getTransformation(0, named);
		a.getTransformation(0, named);
		assertEquals(2, named.getCameraKeyFrame());
		while (a.getTransformation(0, named)) {
		}
		assertEquals(4, named.getCameraKeyFrame());

		// Frames run backward too.
		BGLCameraKeyFrameAnimation back = new BGLCameraKeyFrameAnimation(4, 1);
		named.startAnimation(back);
		back.getTransformation(0, named);
		back.getTransformation(0, named);
		assertEquals(3, named.getCameraKeyFrame());
		while (back.getTransformation(0, named)) {
		}
		assertEquals(1, named.getCameraKeyFrame());
	}

	@Test
	public void turnsTheViewAroundTheYAxis() {
		BGLCameraRotateAroundYAxisTask task = new BGLCameraRotateAroundYAxisTask(cam);
		task.rotateCenterAroundYAxis(45);
		task.rotateCenterAroundYAxis(45);
		BGLCameraInfo info = cam.getCameraInfo();
		assertVec(0, 0, -10, info.getFrom());
		// Two 45-degree turns make a quarter turn. The eye stays put, and the target ends 10 units
		// off along x at the eye's z. Only the size of x is checked, so either turning sense
		// passes.
		assertEquals(10, Math.abs(info.getAt().getX()), E);
		assertVec(0, 1, 0, info.getUp());
		assertEquals(-10, info.getAt().getZ(), E);
	}
}
