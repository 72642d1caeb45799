/*
 * Passes a depth size of 16 to ComponentSizeChooser when a depth buffer is wanted, else 0, then
 * fixes the color sizes. The first constructor always uses 8/8/8. The second picks 8/8/8 or 5/6/5
 * by color32 and stores samples.
 */
package com.sylerex.opengl.renderer;

class SimpleEGLConfigChooser extends ComponentSizeChooser {

	public SimpleEGLConfigChooser(boolean withDepthBuffer) {
		super(-1, -1, -1, 0, withDepthBuffer ? 16 : 0, 0);
		mRedSize = 8;
		mGreenSize = 8;
		mBlueSize = 8;
	}
	
	public SimpleEGLConfigChooser (boolean withDepthBuffer, int samples, boolean color32){
		super(color32 ? -1 : 5, color32 ? -1 : 6, color32 ? -1 : 5, 
				0, withDepthBuffer ? 16 : 0, 0, samples);
		mSamples = samples;
		if (color32){
			mRedSize = 8;
			mGreenSize = 8;
			mBlueSize = 8;
		}
		else {
			mRedSize = 5;
			mGreenSize = 6;
			mBlueSize = 5;
		}
	}

}
