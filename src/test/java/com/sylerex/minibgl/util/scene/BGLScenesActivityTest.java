/*
 * Runs the example Activity under Robolectric, with its scenes on the surface view's GL thread.
 * Each test starts from the Activity set up, the surface callbacks invoked by hand and
 * ExampleScene focused. Each ends by destroying the Activity and joining the GL thread. Scene
 * state is touched only through onGL, which queues a call on the GL thread and waits. awaitFocus
 * polls until a scene of an exact class has the focus, idling the main looper each turn.
 */
package com.sylerex.minibgl.util.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.example.ExampleActivity;
import com.sylerex.example.ExampleOverlay;
import com.sylerex.example.ExampleScene;
import com.sylerex.example.ExampleXmlScene;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengl.renderer.GLLooper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example Activity of the README hosting scenes on its surface view's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BGLScenesActivityTest {
	/**
	 * Surface size given to surfaceChanged; the tap aims at its centre, where the example's cube
	 * is hit.
	 */
	private static final int W = 480, H = 800;

	/** A scene of the tests; it keeps the result it was given. */
	public static class Probe extends BGLScene {
		/**
		 * Request code and data of the last result delivered; the data stays null until a result
		 * comes.
		 */
		int mResultCode;
		Bundle mResult;
		/**
		 * Counts onFinalization calls; the pool test expects exactly one.
		 */
		int mFinalized;

		public Probe(BGLScenesConductor c) {
			super(c);
		}

		@Override
		public void onCreated() {
		}

		@Override
		public void onReleaseResources() {
		}

		@Override
		public void onRestoreResources() {
		}

		@Override
		protected void onControllerResult(int requestCode, Bundle returnData) {
			mResultCode = requestCode;
			mResult = returnData;
		}

		@Override
		public void onFinalization() {
			mFinalized++;
		}
	}

	/**
	 * Empty subclasses give two distinct classes, since awaitFocus matches the scene's exact
	 * class.
	 */
	public static class First extends Probe {
		public First(BGLScenesConductor c) {
			super(c);
		}
	}

	public static class Second extends Probe {
		public Second(BGLScenesConductor c) {
			super(c);
		}
	}

	private ActivityController<ExampleActivity> mActivityController;
	private ExampleActivity mActivity;
	private BGLSceneSurfaceView mView;

	@Before
	public void startActivity() throws Exception {
		mActivityController = Robolectric.buildActivity(ExampleActivity.class).setup();
		mActivity = mActivityController.get();
		mView = (BGLSceneSurfaceView) mActivity.findViewById(R.id.example_surface);
		// The surface callbacks are invoked by hand, giving the renderer a 480x800 surface before
		// the root scene's focus is awaited.
		mView.surfaceCreated(mView.getHolder());
		mView.surfaceChanged(mView.getHolder(), 0, W, H);
		awaitFocus(ExampleScene.class);
	}

	@After
	public void destroyActivity() throws Exception {
		mActivityController.pause().stop().destroy();
		// the GL thread ends once it has closed the library, which the next test's thread awaits
		Thread gl = GLLooper.getLooper().getThread();
		// Waits at most five seconds; a GL thread still alive after that fails the test.
		gl.join(5000);
		assertFalse("the GL thread outlived the Activity", gl.isAlive());
	}

	@Test
	public void activityHostsScenesWithTouchKeysAndLifecycle() throws Exception {
		final BGLScene root = focus();
		// -1 marks that no tick has arrived yet.
		final AtomicInteger ticks = new AtomicInteger(-1);
		mActivity.setFpsControl(30);
		mActivity.setTickListener(frames -> ticks.set(frames));
		for (int i = 0; i < 100 && ticks.get() < 0; i++) {
			// Each turn advances the main looper's clock by 100 ms and sleeps 10 ms of real time
			// so the GL thread can run, for at most 100 turns.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(ticks.get() > 0);
		// the renderer is a tick listener too, one with no listener of its own
		mActivity.getRender().onTick(30);

		mActivityController.pause();
		// Focus is read on the GL thread; pausing takes it from the root scene and resuming gives
		// it back.
		assertFalse(onGL(() -> root.hasFocus()));
		mActivityController.resume();
		assertTrue(onGL(() -> root.hasFocus()));

		Configuration landscape = new Configuration(mActivity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mActivity.onConfigurationChanged(landscape);
		// The cast picks the numeric assertEquals, since an int against the Integer from onGL
		// would be ambiguous.
		assertEquals(Configuration.ORIENTATION_LANDSCAPE,
				(int) onGL(() -> root.getConductor().getConfiguration().orientation));

		// a tap on the cube starts the XML scene; BACK finishes it, and BACK at the root the Activity
		tap(W / 2f, H / 2f);
		awaitFocus(ExampleXmlScene.class);
		back();
		// BACK finishes the XML scene, and the same root instance regains focus, not a new one.
		assertSame(root, awaitFocus(ExampleScene.class));
		back();
		// Finishing the Activity is awaited for up to five seconds of 10 ms sleeps.
		for (int i = 0; i < 500 && !mActivity.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void switchesScenesByClassNameAndXmlId() throws Exception {
		final BGLScenesConductor c = focus().getConductor();
		// startController takes an XML resource id, a Class or a class name. Each call here waits
		// for its scene to take the focus.
		onGL(() -> { c.startController(R.xml.example_scene, null); return null; });
		BGLScene xml = awaitFocus(ExampleXmlScene.class);
		assertEquals(R.xml.example_scene, xml.getId());
		onGL(() -> { c.startController(First.class, null, null); return null; });
		awaitFocus(First.class);
		onGL(() -> { c.startController(Second.class.getName(), null, null); return null; });
		awaitFocus(Second.class);

		// started again by its id, the XML scene is the one on the stack
		onGL(() -> { c.startController(R.xml.example_scene, null); return null; });
		assertSame(xml, awaitFocus(ExampleXmlScene.class));
	}

	@Test
	public void inflatesSceneFromXmlWithObjectsFromTheResourcePack() throws Exception {
		final BGLScenesConductor c = focus().getConductor();
		onGL(() -> { c.startController(R.xml.example_scene, null); return null; });
		final BGLScene xml = awaitFocus(ExampleXmlScene.class);

		BGLObject cube = onGL(() -> xml.findObjectById(R.id.example_cube));
		assertEquals("EXAMPLE_CUBE.B3D", cube.getName());
		// The cube's world is the one the conductor holds as example_xml_world, and that world's
		// camera in the dispatch map is EXAMPLE_CAM.
		assertSame(cube.getWorld(), c.getWorld("example_xml_world"));
		assertEquals("EXAMPLE_LID", onGL(() -> xml.findObjectById(R.id.example_lid).getName()));
		assertEquals("EXAMPLE_CAM", onGL(() -> c.getDispatchMap().get(cube.getWorld()).getName()));
		assertTrue(onGL(() -> xml.findLayerById(R.id.example_overlay)) instanceof ExampleOverlay);

		// the layer's overlay view is inflated on the main thread into the Activity's layout
		shadowOf(Looper.getMainLooper()).idle();
		View label = mActivity.findViewById(R.id.example_label);
		assertSame(mActivity.findViewById(R.id.example_root), label.getParent());
	}

	@Test
	public void deliversResultOnFinishOnlyForARequestCode() throws Exception {
		final BGLScenesConductor c = focus().getConductor();
		onGL(() -> { c.startController(First.class, null, null); return null; });
		final Probe first = awaitFocus(First.class);

		onGL(() -> { first.startController(Second.class, null, null); return null; });
		// Second was started with no request code, so when the focused Second finishes, First gets
		// the focus back without a result.
		onGL(() -> { c.getFocusController().finish(); return null; });
		assertSame(first, awaitFocus(First.class));
		assertNull(first.mResult);

		onGL(() -> { first.startControllerForResult(Second.class, null, 3, null); return null; });
		onGL(() -> {
			BGLScene second = c.getFocusController();
			Bundle data = new Bundle();
			data.putString("answer", "yes");
			// Second sets its result under the request code it was started with, 3, which First
			// receives along with the bundle.
			second.setResult(second.getRequestCode(), data);
			second.finish();
			return null;
		});
		assertSame(first, awaitFocus(First.class));
		assertEquals(3, first.mResultCode);
		assertEquals("yes", first.mResult.getString("answer"));
	}

	@Test
	public void finishesBackToASceneOnTheStack() throws Exception {
		final BGLScenesConductor c = focus().getConductor();
		onGL(() -> { c.startController(First.class, null, null); return null; });
		final Probe first = awaitFocus(First.class);
		onGL(() -> { c.startController(Second.class, null, null); return null; });
		final Probe second = awaitFocus(Second.class);
		onGL(() -> { c.startController(R.xml.example_scene, null); return null; });
		final BGLScene xml = awaitFocus(ExampleXmlScene.class);
		// The stack is ExampleScene, First, Second, then the XML scene. Finishing back to First
		// ends the scenes above it, and Second is checked to be destroyed.
		onGL(() -> { xml.finishBackToController(First.class); return null; });

		assertSame(first, awaitFocus(First.class));
		assertTrue(onGL(() -> second.isDestroyed()));
		onGL(() -> { first.finish(); return null; });
		awaitFocus(ExampleScene.class);
	}

	@Test
	public void aWorldMarkedVisibleBeforeItsCameraIsBoundIsSkipped() throws Exception {
		final BGLScenesSwitcher c = (BGLScenesSwitcher) focus().getConductor();
		onGL(() -> {
			c.initWorld("unbound_world", false);
			c.setWorldRendering("unbound_world", true);
			// The world is marked to render with no camera bound, and one frame is run. Any
			// exception it throws comes back through onGL's get and fails the test.
			c.onControlAndDraw();
			return null;
		});
	}

	@Test
	public void aSceneReusedFromThePoolIsFinalizedOnceOnDestroy() throws Exception {
		final BGLScenesConductor c = focus().getConductor();
		onGL(() -> { c.startController(First.class, null, null); return null; });
		final Probe first = awaitFocus(First.class);
		onGL(() -> { first.finish(); return null; });
		awaitFocus(ExampleScene.class);
		onGL(() -> { c.startController(First.class, null, null); return null; });
		// The finished First is reused: starting the class again gives the same instance.
		assertSame(first, awaitFocus(First.class));

		// what the surface view runs when the Activity is destroyed
		onGL(() -> { mActivity.getRender().onDestroy(); return null; });
		// Although First was started twice, onDestroy finalizes it exactly once.
		assertEquals(1, first.mFinalized);
	}

	private BGLScene focus() throws Exception {
		// Read on the GL thread; the result may be null, which awaitFocus allows for.
		return onGL(() -> mActivity.getRender().getFocusController());
	}

	/** Waits, up to five seconds, for a scene of that class to have the focus. */
	@SuppressWarnings("unchecked")
	private <T extends BGLScene> T awaitFocus(Class<T> clazz) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			BGLScene scene = focus();
			// An exact class match, so a subclass scene never counts; hasFocus is read on the GL
			// thread.
			if (scene != null && scene.getClass() == clazz && onGL(() -> scene.hasFocus())) {
				return (T) scene;
			}
			Thread.sleep(10);
		}
		// After 500 turns of 10 ms, about five seconds, it fails naming the scene that does have
		// the focus.
		throw new AssertionError("no focus on " + clazz.getSimpleName() + " but " + focus());
	}

	/** Runs the call on the GL thread, between frames, and waits up to five seconds for it. */
	private <T> T onGL(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		mView.queueEvent(task);
		// An exception in the call comes back as an ExecutionException. A GL thread that never
		// runs the call gives a TimeoutException after five seconds.
		return task.get(5, TimeUnit.SECONDS);
	}

	private void tap(float x, float y) {
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// A DOWN at time 0 and an UP 10 ms later at the same point form the tap.
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void back() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full BACK press, DOWN then UP, through the Activity's key dispatch.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
