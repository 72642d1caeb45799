// Stand-in for the device's EGL context, beside the EGL stand-in EGLImpl.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/*
 * Stand-in for android-all's EGLContextImpl, beside the EGL stand-in EGLImpl and for the same
 * reason (the class path's EGL10 makes these): the original builds a GLImpl, whose static set-up
 * calls a missing native. No GL is made: under Robolectric, GL is loaded by the sandbox and
 * EGLContext is not, so code in the sandbox cannot call getGL() without a loader-constraint
 * LinkageError anyway.
 */
public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mEGLContext);
	}
}
