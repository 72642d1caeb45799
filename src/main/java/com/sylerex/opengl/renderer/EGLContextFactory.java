/*
 * Abstracts creating and destroying an EGL context for a display and config, with a
 * caller-supplied attribute list.
 */
package com.sylerex.opengl.renderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EGLContextFactory {

	EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig, int[] attribList);
	
	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
	
}
