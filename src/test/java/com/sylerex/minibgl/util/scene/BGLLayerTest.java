/*
 * Drives a scene's layers with no GL thread, building the scene on a proxy conductor. The proxy
 * returns the TestScene's world-to-camera map, a FrameLayout root and the application context. The
 * tests cover moving and removing a layer controller, images redrawn after a release and restore,
 * and a layer that intercepts a gesture from its image or object. They also cover a composite
 * layer whose layout is replaced during an inflation, with the loopers stepped by hand.
 */
package com.sylerex.minibgl.util.scene;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static com.sylerex.minibgl.util.TestScene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.TestScene;
import com.sylerex.opengles.ShadowMiniBgl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Layers of a scene on their own, without a GL thread: child layers, images, touch interception
 * and the view of a composite layer.
 */
@RunWith(RobolectricTestRunner.class)
public class BGLLayerTest {

	public static class Scene extends BGLAppScene {
		public Scene(BGLScenesConductor c) {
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
	}

	/** A child layer that takes over a gesture at its first move. */
	public static class Layer extends BGLLayer {
		final List<Integer> mActions = new ArrayList<Integer>();

		public Layer(BGLLayer parent) {
			super(parent);
		}

		@Override
		public boolean onInterceptTouchEvent(BGLCamera camera, MotionEvent ev) {
			// Intercepts on ACTION_MOVE only, so the DOWN still reaches the layer's image or
			// object.
			return ev.getAction() == ACTION_MOVE;
		}

		@Override
		public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
			// List.add returns true, so the layer consumes and records every event it is given.
			return mActions.add(event.getAction());
		}

		@Override
		public void onReleaseResources() {
		}

		@Override
		public void onRestoreResources() {
		}
	}

	private TestScene s;
	private FrameLayout mRoot;
	private Scene mScene;

	@Before
	public void setUp() {
		s = new TestScene();
		mRoot = new FrameLayout(RuntimeEnvironment.getApplication());
		Map<?, ?> dispatch = Map.of(s.world, s.camera);
		BGLScenesConductor c = (BGLScenesConductor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BGLAppScenesConductor.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDispatchMap": return dispatch;
					case "getMainLayout": return mRoot;
					case "getContext": return RuntimeEnvironment.getApplication();
					// Every other method answers false if it returns boolean and null otherwise,
					// so the scene under test may only call methods whose result can be null or is
					// boolean.
					default: return method.getReturnType() == boolean.class ? false : null;
					}
				});
		mScene = new Scene(c);
		mScene.performResume();
	}

	@Test
	public void aLayerMovesToAnotherDepthAndLeavesFromAnyDepth() {
		Layer layer = new Layer(mScene);
		mScene.addLayerController(layer, -1);
		// Adding the same layer again moves it to depth 2 rather than adding a second entry, so
		// after checkLayers one layer is locked. Once it is removed, even from depth -3, none is,
		// and the array is null.
		mScene.addLayerController(layer, 2);
		mScene.checkLayers();
		assertEquals(1, mScene.getLockedLayers().length);
		mScene.addLayerController(layer, -3);
		mScene.removeLayerController(layer);
		mScene.checkLayers();
		assertNull(mScene.getLockedLayers());
	}

	@Test
	public void imagesDrawAgainAfterTheResourcesAreReleasedAndRestored() {
		BGLImage image = new BGLImage("IMG.TGA");
		mScene.addImage(image);
		mScene.releaseResources();
		mScene.restoreResources();
		// Counted after the restore, so the one extra image shows the restored image is drawn by
		// renderImage.
		int drawn = ShadowMiniBgl.frame().images.size();
		mScene.renderImage();
		assertEquals(drawn + 1, ShadowMiniBgl.frame().images.size());
	}

	@Test
	public void anInterceptingLayerCancelsTheTouchedImageOrObject() {
		Layer layer = new Layer(mScene);
		mScene.addLayerController(layer, 0);
		List<Integer> imageActions = new ArrayList<Integer>();
		BGLImage image = new BGLImage("IMG.TGA");
		image.setOnTouchListener((v, camera, e) -> imageActions.add(e.getAction()));
		layer.addImage(image);
		mScene.dispatchTouchEvent(touch(ACTION_DOWN, 10, 10));
		// The first MOVE is intercepted, and the image gets CANCEL in its place. Only the second
		// MOVE reaches the layer's onTouchEvent, which is why the layer records a single MOVE.
		mScene.dispatchTouchEvent(touch(ACTION_MOVE, 12, 12));
		mScene.dispatchTouchEvent(touch(ACTION_MOVE, 14, 14));
		assertEquals(List.of(ACTION_DOWN, ACTION_CANCEL), imageActions);
		assertEquals(List.of(ACTION_MOVE), layer.mActions);
		layer.removeImage(image);

		List<Integer> objectActions = new ArrayList<Integer>();
		BGLObject o = new BGLObject(s.world, TestScene.MODEL, true) {
			@Override
			public boolean dispatchTouchEvent(BGLCamera camera, MotionEvent event) {
				objectActions.add(event.getAction());
				return super.dispatchTouchEvent(camera, event);
			}
		};
		layer.addTouchableObject(o);
		mScene.dispatchTouchEvent(touch(ACTION_DOWN, TestScene.W / 2, TestScene.H / 2));
		// The object is hit at the centre of the view, and the 2-pixel MOVE is again intercepted
		// and turned into CANCEL for it.
		mScene.dispatchTouchEvent(touch(ACTION_MOVE, TestScene.W / 2, TestScene.H / 2 + 2));
		assertEquals(List.of(ACTION_DOWN, ACTION_CANCEL), objectActions);
	}

	/** The main thread inflates a layer's first layout while the layer sets a second one. */
	public static class Overlay extends BGLCompositeLayer {
		/**
		 * Static, so the test can hand the layer a Handler on a paused looper before the layer is
		 * built.
		 */
		static Handler sLayerHandler;

		public Overlay(BGLLayer parent) {
			super(parent);
		}

		@Override
		protected Handler getHandler() {
			return sLayerHandler;
		}

		@Override
		public void onViewInflated(View v) {
			// Sets a second layout as soon as the first is inflated, which is the case under test.
			setContentView(android.R.layout.simple_list_item_1);
		}

		@Override
		public void onPreviousViewRemoved(View v) {
		}

		@Override
		public void onReleaseResources() {
		}

		@Override
		public void onRestoreResources() {
		}
	}

	@Test
	public void aLayoutSetDuringAnInflationIsInflatedNext() {
		HandlerThread layerThread = new HandlerThread("layer");
		layerThread.start();
		Looper layerLooper = layerThread.getLooper();
		// While paused, the layer looper runs posted tasks only when idled here, which fixes the
		// order of the two threads.
		shadowOf(layerLooper).pause();
		Overlay.sLayerHandler = new Handler(layerLooper);
		Overlay overlay = new Overlay(mScene);
		shadowOf(Looper.getMainLooper()).idle();

		overlay.setContentView(R.layout.example_overlay);
		// Only one main-thread task runs, so the second setContentView arrives before the rest of
		// the first layout's work is drained.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// the first layout's prepared mark reaches the layer before the second inflation runs
		shadowOf(layerLooper).idle();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(layerLooper).idle();
		// Once both loopers are drained, only the second layout is in the root: the first's label
		// is gone and the list item's text1 is there.
		assertNull(mRoot.findViewById(R.id.example_label));
		assertNotNull(mRoot.findViewById(android.R.id.text1));
		layerThread.quit();
	}
}
