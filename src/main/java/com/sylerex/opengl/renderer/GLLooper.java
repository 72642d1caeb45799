package com.sylerex.opengl.renderer;

import android.os.Looper;

public class GLLooper {
    // the default looper
    private static Looper sLooper = null;

    static void setLooper(Looper looper) {
    	sLooper = looper;
    }
    
    /**
     * Obtain the Default Looper.
     * @return the default Looper
     */
    public static Looper getLooper() {
        return sLooper;
    }
    
    static long uptimeFrames = 0;	// total frames from the graphic loop created.
    public static long uptimeFrames() 
    { return uptimeFrames; }
    
    static int currentFps = 30;
    public static int currentFps() 
    { return currentFps; }
}
