// Stand-in for the native image loader BgluImage (a Robolectric shadow): see the class comment.
package com.sylerex.opengles;

import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the native image loader BgluImage, as a Robolectric shadow. It reads only the size
 * in the image file's header (PNG or TGA, looked up like the renderer stand-in ShadowMiniBgl does:
 * selected resource file, then disk, then assets); a buffer holds that size (shrunk to fit the
 * maximum asked for, keeping the aspect) and becomes an image or a texture of the renderer
 * stand-in.
 */
@Implements(value = BgluImage.class, isInAndroidSdk = false)
public class ShadowBgluImage {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int bgluGetImageInfo(String fileName, BglInt width, BglInt height) {
		int[] s = ShadowMiniBgl.imageSize(fileName);
		if (s == null) {
			return 1;
		}
		width.mValue = s[0];
		height.mValue = s[1];
		return 0;
	}

	@Implementation
	protected static int bgluNewImageBuffer(BgluImageBuffer buffer, String fileName, int maxWidth, int maxHeight) {
		int[] s = ShadowMiniBgl.imageSize(fileName);
		if (s == null || buffer == null) {
			return 1;
		}
		double k = Math.min(1, Math.min(maxWidth > 0 ? (double) maxWidth / s[0] : 1, maxHeight > 0 ? (double) maxHeight / s[1] : 1));
		buffer.m_width = Math.max(1, (int) (s[0] * k));
		buffer.m_height = Math.max(1, (int) (s[1] * k));
		buffer.m_format = s[2];
		buffer.m_data = ShadowMiniBgl.next++;
		return 0;
	}

	@Implementation
	protected static int bgluNewImageFromImageBuffer(BglHandle handle, BgluImageBuffer buffer) {
		if (buffer == null || buffer.m_data == 0) {
			return 1;
		}
		return ShadowMiniBgl.newImage("buffer@" + buffer.m_data, buffer.m_width, buffer.m_height, buffer.m_format, handle);
	}

	@Implementation
	protected static int bgluLoadTextureFromImageBuffer(BglHandle handle, BgluImageBuffer buffer) {
		if (buffer == null || buffer.m_data == 0) {
			return 1;
		}
		return ShadowMiniBgl.newTexture("buffer@" + buffer.m_data, buffer.m_width, buffer.m_height, handle);
	}

	@Implementation
	protected static int bgluDeleteImageBuffer(BgluImageBuffer buffer) {
		if (buffer == null || buffer.m_data == 0) {
			return 1;
		}
		buffer.m_width = buffer.m_height = buffer.m_format = buffer.m_data = 0;
		return 0;
	}
}
