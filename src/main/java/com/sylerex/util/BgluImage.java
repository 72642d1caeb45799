/*
 * Declares static native entry points from the BgluImage library, which is loaded when the class
 * initializes. They take file names, BglInt, BglHandle and BgluImageBuffer objects and return int
 * results.
 */
package com.sylerex.util;

import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglInt;

public class BgluImage {
	
	static {
      System.loadLibrary("BgluImage");
    }
	
	public native static int bgluGetImageInfo(String fileName, BglInt width, BglInt height);
	public native static int bgluNewImageBuffer(BgluImageBuffer bgImage, String fileName, int maxWidth, int maxHeight);
	public native static int bgluNewImageFromImageBuffer(BglHandle handle, BgluImageBuffer bgImage);
	public native static int bgluLoadTextureFromImageBuffer(BglHandle handle, BgluImageBuffer bgImage);
	public native static int bgluDeleteImageBuffer(BgluImageBuffer bgImage);

}
