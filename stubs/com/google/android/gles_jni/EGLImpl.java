// Stand-in for the device's EGL: see the class comment.
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/*
 * Stand-in for the device's EGL: replaces android-all's EGLImpl (whose natives are missing) for
 * EGLContext.getEGL(). Robolectric never loads javax.* classes into its sandbox, so EGLContext and
 * EGL10 come from the plain class path, where this class (test classes come first) is found
 * instead of android-all's; a Robolectric shadow could not reach them. Plain Java only: android
 * types from here would not be the sandbox's, so a window's size is read by reflection.
 *
 * One display offers a table of RGB565 / RGB888 / RGBA8888 configs with depth 0, 16 or 24,
 * stencil 0 or 8 and 0 or 4 samples, chosen and sorted as EGL 1.4 says (sizes at least, masks
 * contained, ids exact). Contexts and window or pbuffer surfaces are plain records; a window
 * surface's size is its SurfaceHolder's surface frame (or its view's size) when queried. Errors
 * follow EGL: eglGetError returns the last one and clears it.
 */
public class EGLImpl implements EGL10 {

	private static final int EGL_CONFORMANT = 0x3042, EGL_CONTEXT_CLIENT_VERSION = 0x3098, EGL_CLIENT_APIS = 0x308D;
	private static final int[] MASKS = { EGL_SURFACE_TYPE, EGL_RENDERABLE_TYPE, EGL_CONFORMANT };
	private static final int[] EXACT = { EGL_CONFIG_ID, EGL_CONFIG_CAVEAT, EGL_COLOR_BUFFER_TYPE, EGL_LEVEL,
			EGL_NATIVE_RENDERABLE, EGL_NATIVE_VISUAL_TYPE, EGL_TRANSPARENT_TYPE };
	/**
	 * 3 colour sets, 3 depths, 2 stencils and 2 sample counts give 36 fixed configs with ids 1 to
	 * 36 in loop order, whereas a device's EGL lists whatever its driver offers.
	 */
	private static final List<Map<Integer, Integer>> CONFIGS = new ArrayList<>();

	static {
		for (int[] c : new int[][] { { 5, 6, 5, 0 }, { 8, 8, 8, 0 }, { 8, 8, 8, 8 } }) {
			for (int depth : new int[] { 0, 16, 24 }) {
				for (int stencil : new int[] { 0, 8 }) {
					for (int samples : new int[] { 0, 4 }) {
						int[] kv = { EGL_CONFIG_ID, CONFIGS.size() + 1, EGL_RED_SIZE, c[0], EGL_GREEN_SIZE, c[1],
								EGL_BLUE_SIZE, c[2], EGL_ALPHA_SIZE, c[3], EGL_BUFFER_SIZE, c[0] + c[1] + c[2] + c[3],
								EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil, EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
								EGL_SAMPLES, samples, EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT,
								EGL_RENDERABLE_TYPE, 1 | 4, EGL_CONFORMANT, 1 | 4, EGL_CONFIG_CAVEAT, EGL_NONE,
								EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER, EGL_LEVEL, 0, EGL_NATIVE_RENDERABLE, 0,
								EGL_NATIVE_VISUAL_ID, 0, EGL_NATIVE_VISUAL_TYPE, EGL_NONE, EGL_TRANSPARENT_TYPE, EGL_NONE,
								EGL_LUMINANCE_SIZE, 0, EGL_ALPHA_MASK_SIZE, 0, EGL_MAX_PBUFFER_WIDTH, 4096,
								EGL_MAX_PBUFFER_HEIGHT, 4096, EGL_MAX_PBUFFER_PIXELS, 4096 * 4096 };
						Map<Integer, Integer> m = new HashMap<>();
						for (int i = 0; i < kv.length; i += 2) {
							m.put(kv[i], kv[i + 1]);
						}
						CONFIGS.add(m);
					}
				}
			}
		}
	}

	private static class Surface {
		int config, w, h;
		Object window;
	}

	/**
	 * One error field for all threads, whereas EGL keeps the error per thread, so here eglGetError
	 * on any thread reads and clears an error set on another.
	 */
	private int mError = EGL_SUCCESS, mInitCount;
	private long mNext = 1;
	/** Context id to {config id, client version}. */
	private final Map<Long, int[]> mContexts = new HashMap<>();
	private final Map<Long, Surface> mSurfaces = new HashMap<>();
	private final EGLDisplayImpl mDisplay = new EGLDisplayImpl(1);
	/** Per thread: draw, read, context. */
	private final ThreadLocal<Object[]> mCurrent = ThreadLocal
			.withInitial(() -> new Object[] { EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT });

	private boolean fail(int code) {
		mError = code;
		return false;
	}

	/** Sets EGL_SUCCESS, or the error of a bad or uninitialised display. */
	private boolean display(EGLDisplay d) {
		mError = EGL_SUCCESS;
		return !mDisplay.equals(d) ? fail(EGL_BAD_DISPLAY) : mInitCount == 0 ? fail(EGL_NOT_INITIALIZED) : true;
	}

	private static Map<Integer, Integer> config(EGLConfig c) {
		long i = c instanceof EGLConfigImpl ? ((EGLConfigImpl) c).get() : 0;
		return i >= 1 && i <= CONFIGS.size() ? CONFIGS.get((int) i - 1) : null;
	}

	private static boolean contains(int[] list, int v) {
		for (int x : list) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	private static boolean fill(List<Map<Integer, Integer>> found, EGLConfig[] configs, int size, int[] num) {
		int n = configs == null ? found.size() : Math.min(size, found.size());
		for (int i = 0; configs != null && i < n; i++) {
			configs[i] = new EGLConfigImpl(found.get(i).get(EGL_CONFIG_ID));
		}
		if (num != null) {
			num[0] = n;
		}
		return true;
	}

	private static long id(EGLSurface s) {
		return s instanceof EGLSurfaceImpl ? ((EGLSurfaceImpl) s).mEGLSurface : -1;
	}

	private static long id(EGLContext c) {
		return c instanceof EGLContextImpl ? ((EGLContextImpl) c).mEGLContext : -1;
	}

	/** The window's size: SurfaceHolder.getSurfaceFrame(), else the view's getWidth()/getHeight(). */
	private static int size(Object window, String which) {
		try {
			Object r = window.getClass().getMethod("getSurfaceFrame").invoke(window);
			return r == null ? 0 : (Integer) r.getClass().getMethod(which.equals("Width") ? "width" : "height").invoke(r);
		} catch (ReflectiveOperationException e) {
			try {
				return (Integer) window.getClass().getMethod("get" + which).invoke(window);
			} catch (ReflectiveOperationException x) {
				return 0;
			}
		}
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return mDisplay;
	}

	@Override
	public boolean eglInitialize(EGLDisplay d, int[] version) {
		if (!mDisplay.equals(d)) {
			return fail(EGL_BAD_DISPLAY);
		}
		mInitCount++;
		if (version != null && version.length >= 2) {
			version[0] = 1;
			version[1] = 4;
		}
		mError = EGL_SUCCESS;
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay d) {
		if (!mDisplay.equals(d)) {
			return fail(EGL_BAD_DISPLAY);
		}
		mInitCount = 0;
		mContexts.clear();
		// Every context and surface is dropped at once, even ones current on a thread, where EGL
		// waits until they are no longer current before deleting them.
		mSurfaces.clear();
		return true;
	}

	@Override
	public String eglQueryString(EGLDisplay d, int name) {
		if (!display(d)) {
			return null;
		}
		switch (name) {
		case EGL_VENDOR:
			// Fixed strings here, not a driver's.
			return "Stand-in";
		case EGL_VERSION:
			return "1.4";
		case EGL_EXTENSIONS:
			return "";
		case EGL_CLIENT_APIS:
			return "OpenGL_ES";
		default:
			fail(EGL_BAD_PARAMETER);
			return null;
		}
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
		return display(d) && fill(CONFIGS, configs, size, num);
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		if (!display(d)) {
			return false;
		}
		Map<Integer, Integer> want = new HashMap<>();
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
			if (!CONFIGS.get(0).containsKey(attribs[i])) {
				return fail(EGL_BAD_ATTRIBUTE);
			}
			if (attribs[i + 1] != EGL_DONT_CARE) {
				want.put(attribs[i], attribs[i + 1]);
			}
		}
		List<Map<Integer, Integer>> found = new ArrayList<>();
		for (Map<Integer, Integer> c : CONFIGS) {
			boolean ok = true;
			for (Map.Entry<Integer, Integer> w : want.entrySet()) {
				int have = c.get(w.getKey()), v = w.getValue();
				ok &= contains(MASKS, w.getKey()) ? (have & v) == v : contains(EXACT, w.getKey()) ? have == v : have >= v;
			}
			if (ok) {
				found.add(c);
			}
		}
		// EGL's order: more of the colour bits asked for first, then the smaller buffer, sample
		// buffers, samples, depth and stencil, then the id.
		Comparator<Map<Integer, Integer>> order = Comparator.comparingInt(c -> {
			int bits = 0;
			for (int a : new int[] { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE }) {
				bits -= want.getOrDefault(a, 0) > 0 ? c.get(a) : 0;
			}
			return bits;
		});
		for (int a : new int[] { EGL_BUFFER_SIZE, EGL_SAMPLE_BUFFERS, EGL_SAMPLES, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE,
				EGL_CONFIG_ID }) {
			order = order.thenComparingInt(c -> c.get(a));
		}
		found.sort(order);
		return fill(found, configs, size, num);
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		Map<Integer, Integer> c = config(config);
		if (c == null) {
			return fail(EGL_BAD_CONFIG);
		}
		if (!c.containsKey(attribute)) {
			return fail(EGL_BAD_ATTRIBUTE);
		}
		value[0] = c.get(attribute);
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribs) {
		Map<Integer, Integer> c = config(config);
		if (!display(d) || c == null && !fail(EGL_BAD_CONFIG)) {
			return EGL_NO_CONTEXT;
		}
		int version = 1;
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
			version = attribs[i] == EGL_CONTEXT_CLIENT_VERSION ? attribs[i + 1] : version;
		}
		mContexts.put(mNext, new int[] { c.get(EGL_CONFIG_ID), version });
		return new EGLContextImpl(mNext++);
	}

	@Override
	public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		int[] c = mContexts.get(id(context));
		if (c == null) {
			return fail(EGL_BAD_CONTEXT);
		}
		if (attribute != EGL_CONFIG_ID && attribute != EGL_CONTEXT_CLIENT_VERSION) {
			return fail(EGL_BAD_ATTRIBUTE);
		}
		value[0] = c[attribute == EGL_CONFIG_ID ? 0 : 1];
		return true;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		return display(d) && (mContexts.remove(id(context)) != null || fail(EGL_BAD_CONTEXT));
	}

	private EGLSurface surface(EGLDisplay d, EGLConfig config, Object window, int w, int h) {
		Map<Integer, Integer> c = config(config);
		if (!display(d) || c == null && !fail(EGL_BAD_CONFIG)) {
			return EGL_NO_SURFACE;
		}
		Surface s = new Surface();
		s.config = c.get(EGL_CONFIG_ID);
		s.window = window;
		s.w = w;
		s.h = h;
		mSurfaces.put(mNext, s);
		return new EGLSurfaceImpl(mNext++);
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
		if (window == null) {
			mError = EGL_BAD_NATIVE_WINDOW;
			return EGL_NO_SURFACE;
		}
		return surface(d, config, window, 0, 0);
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribs) {
		int w = 0, h = 0;
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
			w = attribs[i] == EGL_WIDTH ? attribs[i + 1] : w;
			h = attribs[i] == EGL_HEIGHT ? attribs[i + 1] : h;
		}
		return surface(d, config, null, w, h);
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attribs) {
		// Pixmap surfaces always fail here, and eglCopyBuffers below fails the same way.
		mError = EGL_BAD_NATIVE_PIXMAP;
		return EGL_NO_SURFACE;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		Surface s = mSurfaces.get(id(surface));
		if (s == null) {
			return fail(EGL_BAD_SURFACE);
		}
		switch (attribute) {
		case EGL_WIDTH:
			// A window surface's size is read from its window at each query.
			value[0] = s.window != null ? size(s.window, "Width") : s.w;
			return true;
		case EGL_HEIGHT:
			value[0] = s.window != null ? size(s.window, "Height") : s.h;
			return true;
		case EGL_CONFIG_ID:
			value[0] = s.config;
			return true;
		default:
			return fail(EGL_BAD_ATTRIBUTE);
		}
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		return display(d) && (mSurfaces.remove(id(surface)) != null || fail(EGL_BAD_SURFACE));
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (id(context) == 0 && id(draw) == 0 && id(read) == 0) {
			mCurrent.remove();
			mError = EGL_SUCCESS;
			return true;
		}
		if (!display(d)) {
			return false;
		}
		if (!mContexts.containsKey(id(context))) {
			return fail(EGL_BAD_CONTEXT);
		}
		if (!mSurfaces.containsKey(id(draw)) || !mSurfaces.containsKey(id(read))) {
			return fail(EGL_BAD_SURFACE);
		}
		mCurrent.set(new Object[] { draw, read, context });
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return (EGLContext) mCurrent.get()[2];
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return mCurrent.get()[2] == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : mDisplay;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readDraw) {
		return (EGLSurface) mCurrent.get()[readDraw == EGL_READ ? 1 : 0];
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		// Only checks that the surface exists; nothing is posted to any window, unlike EGL.
		return display(d) && (mSurfaces.containsKey(id(surface)) || fail(EGL_BAD_SURFACE));
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) {
		return display(d) && fail(EGL_BAD_NATIVE_PIXMAP);
	}

	@Override
	public int eglGetError() {
		int e = mError;
		mError = EGL_SUCCESS;
		return e;
	}

	@Override
	public boolean eglReleaseThread() {
		mCurrent.remove();
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		// eglWaitGL and eglWaitNative do no work and always report success.
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
