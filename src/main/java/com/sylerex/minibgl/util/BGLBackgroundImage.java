/*
 * Fits an image to cover the screen, like a center crop. initWithScreenSize scales the image
 * uniformly by the larger of the two screen-to-image ratios, so both sides cover the screen. It
 * then offsets the image so any overflow is split evenly between opposite sides. The method does
 * nothing when no image info is available.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.util.BgluImageBuffer;

public class BGLBackgroundImage extends BGLImage{

    public BGLBackgroundImage(Bitmap bitmap) {
        super(bitmap);
    }

    public BGLBackgroundImage(BgluImageBuffer bufferData) {
        super(bufferData);
    }

    public BGLBackgroundImage(String imageName) {
        super(imageName);
    }

    public void initWithScreenSize(int screenW, int screenH){
        BglImageInfo info = getImageInfo();
        if(info != null){
            final float imageW = info.m_width;
            final float imageH = info.m_height;
            final float scaleX = screenW / imageW;
            final float scaleY = screenH / imageH;
            // Taking the larger ratio makes the image cover the screen. For example, a 1000x500
            // image on an 800x600 screen gives scaleX 0.8 and scaleY 1.2, so the scale is 1.2 and
            // the image becomes 1200x600.
            final float scale = Math.max(scaleX, scaleY);
            setScale(scale, scale);
            // center the scaled image on the screen
            final Rect rect = getDrawRect();
            // Offsets go negative when the scaled image overflows. Continuing the example, x =
            // (800 - 1200) / 2 = -200 and y = 0. Integer division drops an odd leftover pixel.
            int screenX = (screenW - rect.width()) / 2;
            int screeny = (screenH - rect.height()) / 2;
            setPosition(new BGLFloatVector(screenX, screeny, 0), 0);

        }
    }
}
