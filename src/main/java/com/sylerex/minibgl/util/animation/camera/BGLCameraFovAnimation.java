package com.sylerex.minibgl.util.animation.camera;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.animation.BGLAnimation;

/**
 * Convert extended camera animation to standard Android animation. This class
 * provide camera Fov animation which can be set as standard Android animation.
 * <p>
 * For animation use only.
 * </p>
 * 
 */
public class BGLCameraFovAnimation extends BGLAnimation<BGLCamera> {
	private BGLCameraInfo mInfo;
	private float mEndFov;
	private Float mStartFov;
	private float mDiffFov;

	/**
	 * @param camera the camera you want to set as animation.
	 * @param startFov start Fov value
	 * @param endFov end Fov value
	 */
	public BGLCameraFovAnimation(BGLCamera camera, Float startFov, float endFov) {
	    mInfo = camera.getCameraInfo();
	    mEndFov = endFov;
	    // Without a start Fov the animation starts from the camera's current Fov.
	    mStartFov = startFov != null ? startFov : mInfo.getFov();
	    mDiffFov = endFov - mStartFov;
	}

	/**
	 * @param camera the camera you want to set as animation.
	 * @param endFov end Fov value
	 */
	public BGLCameraFovAnimation(BGLCamera camera, float endFov) {
		this(camera, null, endFov);
	}

    @Override
    protected void applyTransformation(float interpolatedTime, BGLCamera camera) {
        // Example: start 30, end 60, time 0.5 gives 45.
        mInfo.setFov(mStartFov + mDiffFov * interpolatedTime);
	   camera.setCameraInfo(mInfo);
    }
    
    @Override
    protected void applyEndTransformation(BGLCamera camera) {
        // The exact end value is set here so rounding in the interpolation cannot leave the last
        // frame short of endFov.
        mInfo.setFov(mEndFov);
        camera.setCameraInfo(mInfo);
    }
}
