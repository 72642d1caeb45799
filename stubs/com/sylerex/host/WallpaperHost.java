// Stand-in for Android's wallpaper manager, the host that runs a live wallpaper: see the class comment.
package com.sylerex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sylerex.opengl.renderer.MiniBGLWallpaperService;
import com.sylerex.opengles.ShadowMiniBgl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for Android's wallpaper manager (the host that runs a live wallpaper), under
 * Robolectric: it creates the wallpaper service, gets its engine, gives the engine a surface,
 * makes it visible, and passes on scrolls, the tap command and touches, as the system would. The
 * GL thread paces its frames by the SystemClock, which Robolectric holds still, so while frames
 * are drawn the host moves that clock on with real time.
 */
public class WallpaperHost {

	public final WallpaperService service;
	public final MiniBGLWallpaperService.MiniBGLEngine engine;
	private final SurfaceHolder mHolder;
	private int mWidth;

	public WallpaperHost(Class<? extends WallpaperService> clazz, int width, int height) {
		service = Robolectric.setupService(clazz);
		engine = (MiniBGLWallpaperService.MiniBGLEngine) service.onCreateEngine();
		mHolder = engine.getSurfaceHolder();
		engine.onCreate(mHolder);
		engine.onSurfaceCreated(mHolder);
		resize(width, height);
		engine.onVisibilityChanged(true);
	}

	public void resize(int width, int height) {
		mWidth = width;
		engine.onSurfaceChanged(mHolder, PixelFormat.RGB_565, width, height);
	}

	/** Lets the engine draw for the given time, the clock following real time. */
	public void run(long millis) {
		long start = System.nanoTime(), done = 0;
		while (done < millis) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			long now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
			done = now;
		}
	}

	/** Scrolling the home screen: xOffset 0 is the left end, 1 the right end. */
	public void scroll(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, (int) (-xOffset * mWidth), 0);
	}

	public void tap(int x, int y) {
		engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
	}

	public void touch(int x, int y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			engine.onTouchEvent(e);
			e.recycle();
		}
	}

	public void setVisible(boolean visible) {
		engine.onVisibilityChanged(visible);
	}

	/** The surface goes (as when the screen turns off) and comes back. */
	public void loseSurface() {
		engine.onSurfaceDestroyed(mHolder);
	}

	public void restoreSurface(int width, int height) {
		engine.onSurfaceCreated(mHolder);
		resize(width, height);
	}

	/** Runs the task on the GL thread between two frames and returns its result. */
	public <T> T onGLThread(Callable<T> task) {
		CompletableFuture<T> f = new CompletableFuture<>();
		engine.queueEvent(() -> {
			try {
				f.complete(task.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		try {
			return f.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the renderer was told in the last whole frame. */
	public ShadowMiniBgl.Frame lastFrame() {
		return onGLThread(ShadowMiniBgl::frame);
	}

	/** Hides the wallpaper, takes its surface, destroys engine and service, and waits for the GL thread to end. */
	public void destroy() {
		setVisible(false);
		loseSurface();
		engine.onDestroy();
		service.onDestroy();
		try {
			Field f = MiniBGLWallpaperService.MiniBGLEngine.class.getDeclaredField("mGLThread");
			f.setAccessible(true);
			Thread t = (Thread) f.get(engine);
			t.join(5000);
			if (t.isAlive()) {
				throw new IllegalStateException("the GL thread did not end");
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
