/*
 * Drives the live-wallpaper engine and the surface view through their lifecycle callbacks in the
 * order the platform calls them. It checks that the GL thread draws frames while shown, draws none
 * while paused but still runs queued events, and ends once the host is destroyed. Progress is read
 * from the global counter GLLooper.uptimeFrames(), so each check compares against a snapshot taken
 * just before it. The GL thread is fetched from GLLooper after frames are seen, and it is joined
 * at the end to prove it exits.
 */
package com.sylerex.opengl.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.sylerex.minibgl.util.scene.BGLScenesWallpaperService;
import com.sylerex.minibgl.util.scene.BGLWallpaperScenesRender;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The two GL-thread hosts driven as their callers drive them. The GL thread is a real thread whose
 * frames are paced by the shadowed clock, so the waits advance that clock and sleep a little.
 */
@RunWith(RobolectricTestRunner.class)
public class GLThreadHostsTest {

	/**
	 * Keeps the renderer handed to onRendererCreated so the test can inspect its window and size
	 * after frames run.
	 */
	public static class ScenesWallpaper extends BGLScenesWallpaperService {
		BGLWallpaperScenesRender renderer;

		@Override
		public void onRendererCreated(BGLWallpaperScenesRender r) {
			renderer = r;
		}
	}

	@Test
	public void wallpaperEngineLifecycle() throws Exception {
		// setupService builds the service and runs its onCreate before the test asks it for an
		// engine.
		ScenesWallpaper service = Robolectric.setupService(ScenesWallpaper.class);
		// The cast fails with ClassCastException if onCreateEngine returns any other engine type.
		MiniBGLWallpaperService.MiniBGLEngine engine =
				(MiniBGLWallpaperService.MiniBGLEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Create, surface created, surface size, then visible: the order the wallpaper framework
		// uses, so the first frames see a sized surface.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		engine.onVisibilityChanged(true);
		assertFramesDrawn();
		// Taken after frames were drawn, when the looper thread certainly exists; it is kept to
		// join once the engine is destroyed.
		Thread glThread = GLLooper.getLooper().getThread();
		// The first frame set the scenes up on a full-surface window.
		assertNotNull(service.renderer.getWindow());
		// 800 is the height given to onSurfaceChanged above, so the scenes' window spans the whole
		// surface.
		assertEquals(800, service.renderer.getHeight());
		// the renderer is a tick listener too, one with no listener of its own
		service.renderer.onTick(30);

		engine.onVisibilityChanged(false);
		// The engine's own queue is used to drain, so events are shown to still run on the GL
		// thread while frames stop.
		assertNoFramesWhilePaused(engine::queueEvent);

		engine.onVisibilityChanged(true);
		assertFramesDrawn();
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		// Waits up to 2 s; the next assertion tells a finished thread from a timed-out join.
		glThread.join(2000);
		assertFalse(glThread.isAlive());
		assertNull(service.renderer.getWindow());
		// The count is back to zero once the only engine is destroyed.
		assertEquals(0, MiniBGLWallpaperService.sEngineCounts);
	}

	/**
	 * Counts surface creations and losses and keeps the last width; the fields are volatile
	 * because the GL thread writes them and the test thread reads them.
	 */
	static class CountingRenderer implements Renderer {
		volatile int created, lost, width;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) { created++; }
		public void onSurfaceChanged(GL10 gl, int w, int h) { width = w; }
		public void onDrawFrame(GL10 gl) {}
		public void onSurfaceLost() { lost++; }
		public void onConfigurationChanged(Configuration newConfig) {}
		public int getWidth() { return width; }
		public int getHeight() { return 0; }
	}

	@Test
	public void surfaceViewLifecycle() throws Exception {
		MiniBGLSurfaceView view = new MiniBGLSurfaceView(RuntimeEnvironment.getApplication());
		CountingRenderer r = new CountingRenderer();
		view.setRenderer(r);
		SurfaceHolder holder = view.getHolder();
		// The view's SurfaceHolder callbacks are called directly, standing in for the platform's
		// surface events.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 480);
		view.onResume();
		assertFramesDrawn();
		// One creation, and the width 320 from surfaceChanged reached the renderer.
		assertEquals(1, r.created);
		assertEquals(320, r.width);

		view.onPause(false);
		assertNoFramesWhilePaused(view::queueEvent);
		// Losing the surface releases GL resources; the next one restores them.
		view.surfaceDestroyed(holder);
		// Checked right after the call with no drain, so surfaceDestroyed is expected to have told
		// the renderer before it returns.
		assertEquals(1, r.lost);
		view.surfaceCreated(holder);
		// Width and height are swapped (480 by 320), so seeing 480 proves the new size, not the
		// old one, reached the renderer.
		view.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 320);
		view.onResume();
		assertFramesDrawn();
		// A second onSurfaceCreated, since the lost surface's GL resources had to be built again.
		assertEquals(2, r.created);
		assertEquals(480, r.width);

		Thread glThread = GLLooper.getLooper().getThread();
		view.onPause(true);
		view.onDestroy();
		glThread.join(2000);
		assertFalse(glThread.isAlive());
	}

	/**
	 * Waits for at least three new frames: each round moves the shadowed clock 20 ms and sleeps 5
	 * ms so the GL thread can run, for at most 200 rounds (4 s of shadowed time) before failing.
	 */
	private static void assertFramesDrawn() throws InterruptedException {
		long start = GLLooper.uptimeFrames();
		for (int i = 0; i < 200 && GLLooper.uptimeFrames() < start + 3; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		assertTrue(GLLooper.uptimeFrames() >= start + 3);
	}

	/**
	 * Queued events still run while paused; frames do not.
	 */
	private static void assertNoFramesWhilePaused(Consumer<Runnable> queue) throws InterruptedException {
		// This drain returns only after the GL thread has run an event queued after the pause, so
		// the snapshot is taken once the pause has taken hold.
		drain(queue);
		long frames = GLLooper.uptimeFrames();
		// 500 ms of shadowed time is far more than the 20 ms steps that produced frames above.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		// The second drain proves the thread still runs events, so an unchanged count means no
		// frames rather than a stalled thread.
		drain(queue);
		assertEquals(frames, GLLooper.uptimeFrames());
	}

	/**
	 * Queues a latch countdown and waits up to 2 s for the GL thread to run it; a timeout fails
	 * the assertion.
	 */
	private static void drain(Consumer<Runnable> queue) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		queue.accept(done::countDown);
		assertTrue(done.await(2, TimeUnit.SECONDS));
	}
}
