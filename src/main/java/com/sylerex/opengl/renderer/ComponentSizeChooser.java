/*
 * Builds a fixed EGL attribute list once in the constructor, then chooseConfig asks EGL twice,
 * first for the number of matching configs and then for the configs themselves, and walks them in
 * EGL's order. The first config that passes the depth, stencil and colour checks wins; none
 * passing throws IllegalArgumentException, as does any failed EGL call.
 */
package com.sylerex.opengl.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first EGL config whose colour sizes match the ones asked for and whose depth and
 * stencil sizes are at least the ones asked for. A size of -1 matches any size.
 */
class ComponentSizeChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * EGL 1.4 values that EGL10 does not declare; they restrict the configs to ones that can
	 * render OpenGL ES 2.
	 */
	private static final int EGL_RENDERABLE_TYPE = 0x3040;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;
	protected int mSamples;
	private final int[] mConfigSpec;
	/**
	 * Reused out-parameter for eglGetConfigAttrib.
	 */
	private final int[] mValue = new int[1];

	public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
			int alphaSize, int depthSize, int stencilSize) {
		this(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, 0);
	}

	public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
			int alphaSize, int depthSize, int stencilSize, int samples) {
		mRedSize = redSize;
		mGreenSize = greenSize;
		mBlueSize = blueSize;
		mAlphaSize = alphaSize;
		mDepthSize = depthSize;
		mStencilSize = stencilSize;
		mSamples = samples;
		// Samples of 0 or 1 ask for no multisampling; for example 4 gives SAMPLE_BUFFERS 1 and
		// SAMPLES 4.
		int[] spec = new int[] {
				EGL10.EGL_RED_SIZE, redSize,
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_ALPHA_SIZE, alphaSize,
				EGL10.EGL_DEPTH_SIZE, depthSize,
				EGL10.EGL_STENCIL_SIZE, stencilSize,
				EGL10.EGL_SAMPLE_BUFFERS, samples > 1 ? 1 : 0,
				EGL10.EGL_SAMPLES, samples > 1 ? samples : 0,
				EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT };
		// Sizes of -1 are left out of the spec, so EGL offers configs of any size for them.
		int n = 0;
		// Compacts pairs in place; n never passes i, so unread pairs are not overwritten. For
		// example alpha -1 drops that pair, leaving 16 of 18 ints and a 17-int spec ending in
		// EGL_NONE.
		for (int i = 0; i < spec.length; i += 2) {
			if (spec[i + 1] >= 0) {
				spec[n++] = spec[i];
				spec[n++] = spec[i + 1];
			}
		}
		mConfigSpec = new int[n + 1];
		System.arraycopy(spec, 0, mConfigSpec, 0, n);
		mConfigSpec[n] = EGL10.EGL_NONE;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] numConfig = new int[1];
		// With a null array this call only counts the matches.
		if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, numConfig)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		int numConfigs = numConfig[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, numConfig)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			// Depth and stencil need only reach the minimum, while colour sizes must match exactly
			// unless wanted is -1.
			if (d < mDepthSize || s < mStencilSize) {
				continue;
			}
			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
			if (matches(mRedSize, r) && matches(mGreenSize, g) && matches(mBlueSize, b)
					&& matches(mAlphaSize, a)) {
				return config;
			}
		}
		return null;
	}

	private static boolean matches(int wanted, int size) {
		return wanted < 0 || wanted == size;
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
			return mValue[0];
		}
		// A failed query reads as 0, which fails any positive depth or stencil minimum and any
		// exact colour size above 0.
		return 0;
	}
}
