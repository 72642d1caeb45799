package com.sylerex.stubs;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gles_jni.EGLConfigImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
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
 * Stand-in for the device's EGL (what EGLContext.getEGL() returns): Robolectric shadows of
 * android-all's com.google.android.gles_jni.EGLImpl, whose natives are missing, and of GLImpl's
 * static set-up. One display offers a table of RGB565 / RGB888 / RGBA8888 configs with depth 0, 16
 * or 24, stencil 0 or 8 and 0 or 4 samples, chosen and sorted as EGL 1.4 says (sizes at least,
 * masks contained, ids exact). Contexts and window or pbuffer surfaces are plain records; a window
 * surface's size is read from its SurfaceHolder or SurfaceView when queried. Errors follow EGL
 * (eglGetError returns and clears the last one). swapCount() counts eglSwapBuffers calls.
 */
@Implements(value = com.google.android.gles_jni.EGLImpl.class, isInAndroidSdk = false)
public class ShadowEGLImpl {

	private static final int EGL_CONFORMANT = 0x3042;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098, EGL_CLIENT_APIS = 0x308D;
	private static final int[] MASKS = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_RENDERABLE_TYPE, EGL_CONFORMANT };
	private static final int[] EXACT = { EGL10.EGL_CONFIG_ID, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_COLOR_BUFFER_TYPE,
			EGL10.EGL_LEVEL, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_TYPE, EGL10.EGL_TRANSPARENT_TYPE };
	private static final List<Map<Integer, Integer>> CONFIGS = new ArrayList<>();

	static {
		int[][] colours = { { 5, 6, 5, 0 }, { 8, 8, 8, 0 }, { 8, 8, 8, 8 } };
		for (int[] c : colours) {
			for (int depth : new int[] { 0, 16, 24 }) {
				for (int stencil : new int[] { 0, 8 }) {
					for (int samples : new int[] { 0, 4 }) {
						Map<Integer, Integer> m = new HashMap<>();
						int[] kv = { EGL10.EGL_CONFIG_ID, CONFIGS.size() + 1, EGL10.EGL_RED_SIZE, c[0],
								EGL10.EGL_GREEN_SIZE, c[1], EGL10.EGL_BLUE_SIZE, c[2], EGL10.EGL_ALPHA_SIZE, c[3],
								EGL10.EGL_BUFFER_SIZE, c[0] + c[1] + c[2] + c[3], EGL10.EGL_DEPTH_SIZE, depth,
								EGL10.EGL_STENCIL_SIZE, stencil, EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
								EGL10.EGL_SAMPLES, samples, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
								EGL10.EGL_RENDERABLE_TYPE, 1 | 4, EGL_CONFORMANT, 1 | 4, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
								EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_NATIVE_RENDERABLE, 0,
								EGL10.EGL_NATIVE_VISUAL_ID, 0, EGL10.EGL_NATIVE_VISUAL_TYPE, EGL10.EGL_NONE,
								EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_LUMINANCE_SIZE, 0,
								EGL10.EGL_ALPHA_MASK_SIZE, 0, EGL10.EGL_MAX_PBUFFER_WIDTH, 4096,
								EGL10.EGL_MAX_PBUFFER_HEIGHT, 4096, EGL10.EGL_MAX_PBUFFER_PIXELS, 4096 * 4096 };
						for (int i = 0; i < kv.length; i += 2) {
							m.put(kv[i], kv[i + 1]);
						}
						CONFIGS.add(m);
					}
				}
			}
		}
	}

	static class Surface {
		int config, w, h;
		Object window;
	}

	static int error = EGL10.EGL_SUCCESS, initCount, swaps;
	static long next = 1;
	/** Context id to {config id, client version}. */
	static final Map<Long, int[]> contexts = new HashMap<>();
	static final Map<Long, Surface> surfaces = new HashMap<>();
	/** Per thread: display, draw, read, context. */
	static ThreadLocal<long[]> current = ThreadLocal.withInitial(() -> new long[4]);

	public static int swapCount() {
		return swaps;
	}

	@Resetter
	public static void reset() {
		error = EGL10.EGL_SUCCESS;
		initCount = swaps = 0;
		contexts.clear();
		surfaces.clear();
		current = ThreadLocal.withInitial(() -> new long[4]);
	}

	static long id(Object o) {
		try {
			String f = o instanceof EGLDisplay ? "mEGLDisplay" : o instanceof EGLContext ? "mEGLContext"
					: o instanceof EGLSurface ? "mEGLSurface" : "mEGLConfig";
			java.lang.reflect.Field field = o.getClass().getDeclaredField(f);
			field.setAccessible(true);
			return field.getLong(o);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return -1;
		}
	}

	static boolean fail(int code) {
		error = code;
		return false;
	}

	/** Sets EGL_SUCCESS, or the error of a bad or uninitialised display. */
	static boolean display(EGLDisplay d) {
		error = EGL10.EGL_SUCCESS;
		return d == null || id(d) != 1 ? fail(EGL10.EGL_BAD_DISPLAY) : initCount == 0 ? fail(EGL10.EGL_NOT_INITIALIZED) : true;
	}

	static Map<Integer, Integer> config(EGLConfig c) {
		long i = c == null ? 0 : id(c);
		return i >= 1 && i <= CONFIGS.size() ? CONFIGS.get((int) i - 1) : null;
	}

	static boolean contains(int[] list, int v) {
		for (int x : list) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	static boolean fill(List<Map<Integer, Integer>> found, EGLConfig[] configs, int size, int[] num) {
		try {
			Constructor<EGLConfigImpl> c = EGLConfigImpl.class.getDeclaredConstructor(long.class);
			c.setAccessible(true);
			int n = configs == null ? found.size() : Math.min(size, found.size());
			for (int i = 0; configs != null && i < n; i++) {
				configs[i] = c.newInstance((long) found.get(i).get(EGL10.EGL_CONFIG_ID));
			}
			if (num != null) {
				num[0] = n;
			}
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected long _eglGetDisplay(Object nativeDisplay) {
		return 1;
	}

	@Implementation
	protected boolean eglInitialize(EGLDisplay d, int[] version) {
		if (d == null || id(d) != 1) {
			return fail(EGL10.EGL_BAD_DISPLAY);
		}
		initCount++;
		if (version != null && version.length >= 2) {
			version[0] = 1;
			version[1] = 4;
		}
		error = EGL10.EGL_SUCCESS;
		return true;
	}

	@Implementation
	protected static int getInitCount(EGLDisplay d) {
		return initCount;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay d) {
		if (d == null || id(d) != 1) {
			return fail(EGL10.EGL_BAD_DISPLAY);
		}
		initCount = 0;
		contexts.clear();
		surfaces.clear();
		return true;
	}

	@Implementation
	protected String eglQueryString(EGLDisplay d, int name) {
		if (!display(d)) {
			return null;
		}
		switch (name) {
		case EGL10.EGL_VENDOR:
			return "Stand-in";
		case EGL10.EGL_VERSION:
			return "1.4";
		case EGL10.EGL_EXTENSIONS:
			return "";
		case EGL_CLIENT_APIS:
			return "OpenGL_ES";
		default:
			fail(EGL10.EGL_BAD_PARAMETER);
			return null;
		}
	}

	@Implementation
	protected boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
		return display(d) && fill(CONFIGS, configs, size, num);
	}

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		if (!display(d)) {
			return false;
		}
		Map<Integer, Integer> want = new HashMap<>();
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL10.EGL_NONE; i += 2) {
			if (!CONFIGS.get(0).containsKey(attribs[i])) {
				return fail(EGL10.EGL_BAD_ATTRIBUTE);
			}
			if (attribs[i + 1] != EGL10.EGL_DONT_CARE) {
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
			for (int a : new int[] { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE }) {
				bits -= want.getOrDefault(a, 0) > 0 ? c.get(a) : 0;
			}
			return bits;
		});
		for (int a : new int[] { EGL10.EGL_BUFFER_SIZE, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SAMPLES, EGL10.EGL_DEPTH_SIZE,
				EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_ID }) {
			order = order.thenComparingInt(c -> c.get(a));
		}
		found.sort(order);
		return fill(found, configs, size, num);
	}

	@Implementation
	protected boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		Map<Integer, Integer> c = config(config);
		if (c == null) {
			return fail(EGL10.EGL_BAD_CONFIG);
		}
		if (!c.containsKey(attribute)) {
			return fail(EGL10.EGL_BAD_ATTRIBUTE);
		}
		value[0] = c.get(attribute);
		return true;
	}

	@Implementation
	protected long _eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribs) {
		if (!display(d)) {
			return 0;
		}
		Map<Integer, Integer> c = config(config);
		if (c == null) {
			fail(EGL10.EGL_BAD_CONFIG);
			return 0;
		}
		int version = 1;
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL10.EGL_NONE; i += 2) {
			if (attribs[i] == EGL_CONTEXT_CLIENT_VERSION) {
				version = attribs[i + 1];
			}
		}
		contexts.put(next, new int[] { c.get(EGL10.EGL_CONFIG_ID), version });
		return next++;
	}

	@Implementation
	protected boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		int[] c = contexts.get(id(context));
		if (c == null) {
			return fail(EGL10.EGL_BAD_CONTEXT);
		}
		if (attribute == EGL10.EGL_CONFIG_ID || attribute == EGL_CONTEXT_CLIENT_VERSION) {
			value[0] = c[attribute == EGL10.EGL_CONFIG_ID ? 0 : 1];
			return true;
		}
		return fail(EGL10.EGL_BAD_ATTRIBUTE);
	}

	@Implementation
	protected boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		return display(d) && (contexts.remove(id(context)) != null || fail(EGL10.EGL_BAD_CONTEXT));
	}

	static EGLSurface surface(EGLDisplay d, EGLConfig config, Object window, int w, int h) {
		if (!display(d)) {
			return EGL10.EGL_NO_SURFACE;
		}
		Map<Integer, Integer> c = config(config);
		if (c == null) {
			fail(EGL10.EGL_BAD_CONFIG);
			return EGL10.EGL_NO_SURFACE;
		}
		Surface s = new Surface();
		s.config = c.get(EGL10.EGL_CONFIG_ID);
		s.window = window;
		s.w = w;
		s.h = h;
		surfaces.put(next, s);
		return new EGLSurfaceImpl(next++);
	}

	@Implementation
	protected EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
		if (window == null) {
			display(d);
			fail(EGL10.EGL_BAD_NATIVE_WINDOW);
			return EGL10.EGL_NO_SURFACE;
		}
		return surface(d, config, window, 0, 0);
	}

	@Implementation
	protected long _eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribs) {
		int w = 0, h = 0;
		for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL10.EGL_NONE; i += 2) {
			w = attribs[i] == EGL10.EGL_WIDTH ? attribs[i + 1] : w;
			h = attribs[i] == EGL10.EGL_HEIGHT ? attribs[i + 1] : h;
		}
		EGLSurface s = surface(d, config, null, w, h);
		return s == EGL10.EGL_NO_SURFACE ? 0 : id(s);
	}

	@Implementation
	protected boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
		if (!display(d)) {
			return false;
		}
		Surface s = surfaces.get(id(surface));
		if (s == null) {
			return fail(EGL10.EGL_BAD_SURFACE);
		}
		Rect r = s.window instanceof SurfaceHolder ? ((SurfaceHolder) s.window).getSurfaceFrame()
				: s.window instanceof SurfaceView ? new Rect(0, 0, ((SurfaceView) s.window).getWidth(),
						((SurfaceView) s.window).getHeight()) : new Rect(0, 0, s.w, s.h);
		switch (attribute) {
		case EGL10.EGL_WIDTH:
			value[0] = r.width();
			return true;
		case EGL10.EGL_HEIGHT:
			value[0] = r.height();
			return true;
		case EGL10.EGL_CONFIG_ID:
			value[0] = s.config;
			return true;
		default:
			return fail(EGL10.EGL_BAD_ATTRIBUTE);
		}
	}

	@Implementation
	protected boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		return display(d) && (surfaces.remove(id(surface)) != null || fail(EGL10.EGL_BAD_SURFACE));
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		long c = id(context), w = id(draw), r = id(read);
		if (c == 0 && w == 0 && r == 0) {
			current.set(new long[4]);
			error = EGL10.EGL_SUCCESS;
			return true;
		}
		if (!display(d)) {
			return false;
		}
		if (!contexts.containsKey(c)) {
			return fail(EGL10.EGL_BAD_CONTEXT);
		}
		if (!surfaces.containsKey(w) || !surfaces.containsKey(r)) {
			return fail(EGL10.EGL_BAD_SURFACE);
		}
		current.set(new long[] { 1, w, r, c });
		return true;
	}

	@Implementation
	protected long _eglGetCurrentContext() {
		return current.get()[3];
	}

	@Implementation
	protected long _eglGetCurrentDisplay() {
		return current.get()[0];
	}

	@Implementation
	protected long _eglGetCurrentSurface(int readDraw) {
		return current.get()[readDraw == EGL10.EGL_READ ? 2 : 1];
	}

	@Implementation
	protected boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		if (!display(d)) {
			return false;
		}
		if (!surfaces.containsKey(id(surface))) {
			return fail(EGL10.EGL_BAD_SURFACE);
		}
		swaps++;
		return true;
	}

	@Implementation
	protected int eglGetError() {
		int e = error;
		error = EGL10.EGL_SUCCESS;
		return e;
	}

	@Implementation
	protected boolean eglReleaseThread() {
		current.set(new long[4]);
		return true;
	}

	@Implementation
	protected boolean eglWaitGL() {
		return true;
	}

	@Implementation
	protected boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}

	/** GLImpl's static set-up calls a missing native; contexts create a GLImpl each. */
	@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
	public static class ShadowGLImpl {

		@Implementation
		protected static void __staticInitializer__() {
		}
	}
}
