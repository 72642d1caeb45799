/*
 * Renders a water-wave wallpaper world that is set up from an XML init file and driven by shader
 * uniforms. onInitialization selects the resource file, creates world "W" and its camera, loads
 * the init file and looks up the "water" world and the "click", "damp", "bg" and "wall" uniform
 * handles by name. onCreated puts the click point at the screen centre. Each render3D call uploads
 * the damp value, renders the water world and then moves damp forward with elapsed time. Gestures
 * and scrolling are ignored.
 */
package com.sylerex.bglwallpaper.clock.controller;

import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLGestureDetector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.minibgl.util.scene.BGLWallpaperScene;
import com.sylerex.minibgl.util.scene.BGLWallpaperScenesConductor;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglUniformFloat;
import com.sylerex.opengles.MiniBgl;

public class WaterwaveController extends BGLWallpaperScene 
		       implements BGLGestureDetector.OnGestureListener , BGLGestureDetector.OnDoubleTapListener,BGLWallpaperScenesConductor.OnOffsetsChangedListener{
	
	private static final String TAG = "WaterwaveController";
	
	/*transfer touch events to the gesture callbacks*/
	private BGLGestureDetector mGestureDetector = null;
	private BGLScenesConductor     		mRender = null;

	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	
	/**
	 * Handles filled in by name during onInitialization; each lookup can fail, in which case only
	 * a log line is written.
	 */
	private BglHandle mBgHd = new BglHandle();
	private BglHandle mClickHd = new BglHandle();
	private BglHandle mDampHd = new BglHandle();
	private BglHandle mWallHd = new BglHandle();
	private BglHandle mWorldHd = new BglHandle();
	
	/**
	 * Click holds two floats (x, y) and damp holds one.
	 */
	private BglUniformFloat mClick = new BglUniformFloat(2);
	private BglUniformFloat mDamp = new BglUniformFloat(1);
	
	private BGLCamera mCamera = null;
	
	public WaterwaveController(BGLScenesConductor conductor) {
		super(conductor);
	}


	public WaterwaveController(BGLScenesConductor conductor, AttributeSet attrs) {
		super(conductor, attrs);
	}


	/* Only damp value accumulates according to time */
	private float mDampValue = 0.0f;
	/**
	 * Damp rises from 0 toward DAMP_MAXVALUE over DURTIME ms of wall time and then starts again;
	 * mLastTime holds the time of the last frame.
	 */
	private float mDampOffset = 0.01f;
	private long mLastTime = 0;
	private static final float DAMP_MAXVALUE = 2.0f;
	private static final long DURTIME = 2000;
	
	/**
	 * Errors are printed and swallowed, so some handles may stay unresolved.
	 */
	@Override 
	public	void		onInitialization() {	
		
		BGLScenesConductor lConductor = getConductor();
		if (lConductor != null)
		{
			mRender = lConductor;
			Log.e(TAG,"widget.getContext() = " + lConductor.getContext());
			if(lConductor.getContext() != null)
			{
				lConductor.getContext().getResources();
				ControllerSettings.RESOURCE_FILE_PATH = getBGTAssets().prepareAssetFile("DIGITALCLOCK.ZIP");
			}
		}
		
		if ( mGestureDetector == null )	mGestureDetector = new BGLGestureDetector(this);
		try {
			
			Log.e(TAG,"##### onInitialization");
			mScreenWidth = mRender.getWindowWidth();
			mScreenHeight = mRender.getWindowHeight();
			MiniBgl.bglSelectResourceFile(ControllerSettings.RESOURCE_FILE_PATH);
			mRender.initWorld("W", true);
			mCamera = mRender.initCamera("DIGITALCLOCK.ZIP", ControllerSettings.B3D_NAME[2], ControllerSettings.CAMERA_NAME[2], mScreenWidth, mScreenHeight);
			mRender.setWorldCameraBinding("W", ControllerSettings.CAMERA_NAME[2], true);
			// The water world and the uniforms named below come from this init file, so it must
			// load before the lookups.
			MiniBgl.bglLoadInitXmlFile("miniBGL.xml");
			// A return of 0 means the lookup succeeded and the handle was filled in.
			if (MiniBgl.bglGetWorldByName("water", mWorldHd) == 0)
			{
				Log.e(TAG,"mWorldHd......" + mWorldHd.getHandle());
			}
			else
			{
				Log.e(TAG,"mWorldHd failed......");
			}
			if (MiniBgl.bglGetUniformByName("click", mClickHd) == 0)
			{
				Log.e(TAG,"mClickHd......" + mClickHd.getHandle());
			}
			else
			{
				Log.e(TAG,"mClickHd failed......");
			}
			
			if (MiniBgl.bglGetUniformByName("damp", mDampHd) == 0)
			{
				Log.e(TAG,"mDampHd......" + mDampHd.getHandle());
			}
			else
			{
				Log.e(TAG,"mDampHd failed......");
			}
			
			if (MiniBgl.bglGetUniformByName("bg", mBgHd) == 0)
			{
				Log.e(TAG,"mBgHd......" + mBgHd.getHandle());
			}
			else
			{
				Log.e(TAG,"mBgHd failed......");
			}
			
			if (MiniBgl.bglGetUniformByName("wall", mWallHd) == 0)
			{
				Log.e(TAG,"mWallHd......" + mWallHd.getHandle());
			}
			else
			{
				Log.e(TAG,"mWallHd failed......");
			}
			
			// Clears the resource file selection after loading.
			MiniBgl.bglSelectResourceFile(null);
		} catch (BGLObject.BGLObjectNotFoundError e) {
			e.printStackTrace();
		} catch (BGLMaterial.BGLMaterialNotFoundError e) {
			e.printStackTrace();
		} catch (BGLTexture.BGLTextureLoadError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}       
	}
		
	/**
	 * Integer division puts the click at the screen centre, e.g. 1080×1920 gives (540, 960).
	 */
	@Override
	public void		onCreated( ) {
		Log.e(TAG,"##### onCreated");
		if(mClick != null)
		{
			mClick.setValue(0, mScreenWidth / 2);
			mClick.setValue(1, mScreenHeight / 2);
		}
		MiniBgl.bglSetUniformData(mClickHd, mClick);
	}
	
	/**
	 * Damp is uploaded before the draw, so each frame shows the value worked out on the frame
	 * before.
	 */
	@Override
	public void render3D()
	{
		mDamp.setValue(0, mDampValue);
		MiniBgl.bglSetUniformData(mDampHd, mDamp);
		MiniBgl.bglRenderWorld(mCamera,mWorldHd);
		long currentTime = System.currentTimeMillis();
		// Elapsed time as a share of 2,000 ms, times 2.0; a 16 ms frame adds 0.016. On the first
		// call mLastTime is 0, so the step is very large and damp wraps straight to 0.
		mDampOffset = ((currentTime - mLastTime) / (DURTIME * 1.0f)) * DAMP_MAXVALUE;
		mDampValue += mDampOffset;
		// Going past the maximum resets damp to 0 rather than clamping it, so the wave cycle
		// starts again.
		if(mDampValue > DAMP_MAXVALUE)
			mDampValue = 0.0f;
		mLastTime = currentTime;
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG,"##### onDestroy()");
	}

	/**
	 * This only drops the Java references to the handles and uniform buffers; no native release
	 * call is made here.
	 */
	@Override
	public void onFinalization() {
		Log.e(TAG,"##### onFinalization()");
		if(mBgHd != null)
			mBgHd = null;
		if(mClickHd != null)
			mClickHd = null;
		if(mClick != null)
			mClick = null;
		if(mDamp != null)
			mDamp = null;
		if(mDampHd != null)
			mDampHd = null;
		if(mWallHd != null)
			mWallHd = null;
		if(mWorldHd != null)
			mWorldHd = null;
	}
	
	/**
	 * Wallpaper scrolling has no effect on this scene.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
	}
	
	@Override
	public void onReleaseResources() {
		
	}
	
	@Override
	public void onRestoreResources() {
		
	}
	
	/**
	 * All gesture callbacks return false, so touches are never consumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e, BGLCamera camera) {
		return false;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera) {
		return false;
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) {
		return false;
	}


	@Override
	public boolean onDown(MotionEvent e, BGLCamera camera) {
		return false;
	}


	@Override
	public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e, BGLCamera camera) {
		
	}


	@Override
	public boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e, BGLCamera camera) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e, BGLCamera camera) {
		return false;
	}
	
	@Override
	public boolean onUp(MotionEvent e, BGLCamera camera) {
		return false;
	}
}
