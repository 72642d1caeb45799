/*
 * Runs a live-wallpaper scene with a 3D digital clock, a set of animated space planes with marker
 * points that follow them, and a camera that slides sideways. onInitialization loads everything
 * from the selected resource file and reads the saved theme and clock colour. Each frame,
 * control() copies plane positions onto their points and then moves the camera. Wallpaper
 * scrolling moves the camera X and turns the points about Y by the same amount; when the offset is
 * exactly 0.5 the camera sways on its own. A tap command toggles the clock's enter and exit
 * animations.
 */
package com.sylerex.bglwallpaper.clock.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.sylerex.bglwallpaper.clock.objects.ClockObject;
import com.sylerex.bglwallpaper.clock.objects.NumberObject;
import com.sylerex.minibgl.util.BGLBackgroundImage;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLConstant;
import com.sylerex.minibgl.util.BGLFloatLocalWorld;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLGestureDetector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLKeyFrameAnimation;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.minibgl.util.scene.BGLWallpaperScene;
import com.sylerex.minibgl.util.scene.BGLWallpaperScenesConductor;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

public class ClockController extends BGLWallpaperScene 
		       implements BGLGestureDetector.OnGestureListener , BGLGestureDetector.OnDoubleTapListener,
		                  BGLWallpaperScenesConductor.OnOffsetsChangedListener,BGLWallpaperScenesConductor.OnCommandListener{
	
	public static final int  	ORIENTATION_LANDSCAPE = 0x00000010;
	public static final int  	ORIENTATION_PORTRAIT  = 0x00000011;
	
	private static final String TAG = "ClockController";

	/**
	 * The clock model; its sub-objects are registered as control objects next to it in
	 * onInitialization.
	 */
	private ClockObject 		mObj;
	
	private BGLObject 			mSingle;
	private BGLObject 			mSpaceObjs;
	private BGLObject 			mPointObj;
	private CameraMove 			mCameraMove  = CameraMove.RightTop;
	private int 				mCameraMoveCount = 200;
	private static final int 	mCameraMoveCountFactor = 200;
	private int 				mCameraRound = 0;
	/**
	 * Static, so the saved theme and colour are shared by every instance; mCurrentTheme indexes
	 * the background arrays and must be in their range.
	 */
	public static int 			mCurrentTheme = 0; 
	public static int 			mCurrentClockColor = 0;
	BGLScenesConductor     		mRender;
	/**
	 * Drives the space-plane group; it is set to repeat forever in onInitialization.
	 */
	public BGLKeyFrameAnimation mAnime = new BGLKeyFrameAnimation(0, 51);
	private static final BglVector X_AXIS = new BglVector(MiniBgl.EGL_ONE,0,0);
	private static final BglVector Y_AXIS = new BglVector(0,MiniBgl.EGL_ONE,0);
	private static final BglVector Z_AXIS = new BglVector(0,0,MiniBgl.EGL_ONE);
	private BglVector mCameraPos;
	
	/**
	 * Index i of mSpacePoints follows index i of mSpacePlanes, so both lists are built to the
	 * length of SPACE_PLANES_NAME.
	 */
	private ArrayList<BGLObject> mSpacePlanes = null;
	private ArrayList<BGLObject> mSpacePoints = null;
	
	/*transfer touch events to the gesture callbacks*/
	private BGLGestureDetector mGestureDetector = null;
	/**
	 * Static, so the last scroll offset outlives a scene instance; 0.5 is the centre and also the
	 * value that lets turningCamera sway the camera.
	 */
	public  static float 	mLastxOffset = 0.5f;

	/* camera limited value*/
	private static float CAMERA_TURNING_LEFT_LIMIT  = 0.3f;
	/**
	 * The automatic sway keeps the offset between 0.3 and 0.7, so the camera X stays within about
	 * ±1,000,000 fixed units.
	 */
	private static float CAMERA_TURNING_RIGHT_LIMIT = 0.7f;
	private static float CAMERA_TURNING_STEP 		= 0.001f;
	/**
	 * The Z part of (at − from) of the camera; it is the divisor used when the camera shift is
	 * turned into a rotation angle.
	 */
	private float mOrigentCameraShootingDistance;
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	
	//initial transform of the space points
	private BGLFloatLocalWorld mInitTransfrom = new BGLFloatLocalWorld();
	//just for refresh SpacePoints according data temp
	private BGLFloatLocalWorld mTempTransform = new BGLFloatLocalWorld();
	
	public ClockController(BGLScenesConductor conductor) {
		super(conductor);
	}


	public ClockController(BGLScenesConductor conductor, AttributeSet attrs) {
		super(conductor, attrs);
	}


	/**
	 * Every failure below is only printed, so setup can stop partway and leave later fields null;
	 * control() checks the lists for this reason.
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
				// Saved theme defaults to 2 and clock colour to 0 when nothing is stored.
				SharedPreferences settings = lConductor.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
				mCurrentTheme = settings.getInt("theme_id", 2);
				mCurrentClockColor = settings.getInt("clockColor_id", 0);
			}
		}
		getWallpaperConductor().addOffsetsChangedListener(this);
		getWallpaperConductor().setCommandListener("android.wallpaper.tap",this);
		
		// Created once and reused if initialization runs again.
		if ( mGestureDetector == null )	mGestureDetector = new BGLGestureDetector(this);
		try {
			
			Log.e(TAG,"onInitialization");
			MiniBgl.bglSelectResourceFile(ControllerSettings.RESOURCE_FILE_PATH);
			// All objects below are loaded from the resource file selected just above, until it is
			// cleared at the end of the block.
			BGLWorld lWorld = mRender.initWorld("W", true);
			mAnime.setRepeatCount(BGLKeyFrameAnimation.INFINITE);
			mAnime.setInterpolator(new LinearInterpolator());
			mAnime.setDuration(4000);
			mAnime.setApplyAfter(true);
			
			// Loaded for its scene and camera, then hidden.
			mSingle = new BGLObject(lWorld, ControllerSettings.B3D_NAME[2],true);
			mSingle.setVisibility(BGLObject.GONE);

			// Scaled to 0.4 and given the looping animation; adding it as a control object lets
			// the scene update it.
			mSpaceObjs = new BGLObject(lWorld, ControllerSettings.B3D_NAME[4],true);
			mSpaceObjs.setScale(new BGLFloatVector(0.4f,0.4f,0.4f));
			mSpaceObjs.startAnimation(mAnime);
			addControlObject(mSpaceObjs);
			mSpacePlanes = new ArrayList<BGLObject>();
			// Each named plane is looked up inside the animated group and hidden; only its
			// position is used afterwards.
			for( int i = 0; i< ControllerSettings.SPACE_PLANES_NAME.length; ++i )
			{
				BGLObject lPlaneObj = mSpaceObjs.getObjectByName(ControllerSettings.SPACE_PLANES_NAME[i]);
				lPlaneObj.setVisibility(BGLObject.GONE);
				mSpacePlanes.add(lPlaneObj);
			}
			Log.e(TAG, "mSpacePlanes.size() =" + mSpacePlanes.size() );

			mPointObj = new BGLObject(lWorld, "POINT.B3D", true);
			mSpacePoints = new ArrayList<BGLObject>();
			// One duplicate point per plane, with the same 0.4 scale as the plane group.
			for( int i = 0; i< ControllerSettings.SPACE_PLANES_NAME.length; ++i )
			{
				BGLObject lPointObj = mPointObj.duplicate(BGLConstant.DUPLICATE_OBJECT);
				lPointObj.setScale(new BGLFloatVector(0.4f,0.4f,0.4f));
				mSpacePoints.add(lPointObj);
			}
			Log.e(TAG, "mSpacePoints.size() =" + mSpacePoints.size() );
			// Every point shares this starting transform; rotateObject rebuilds each point from
			// it.
			mInitTransfrom = mSpacePoints.get(0).getInitialTransformMatrix();
			
			mPointObj.setVisibility(BGLObject.GONE);
			// The window size is read before the camera is made; it also decides the landscape camera
			// Z and the background.
			mScreenWidth = mRender.getWindowWidth();
			mScreenHeight = mRender.getWindowHeight();
			// The camera comes from the same scene file as mSingle and is bound to world "W" so
			// that world renders through it.
			BGLCamera    lCamera = mRender.initCamera("DIGITALCLOCK.ZIP", ControllerSettings.B3D_NAME[2], ControllerSettings.CAMERA_NAME[2], mScreenWidth, mScreenHeight);
			mRender.setWorldCameraBinding("W", ControllerSettings.CAMERA_NAME[2], true);
			mCameraPos = new BglVector( lCamera.getFixedPosition() );
			// In landscape the camera is moved to a fixed Z.
			if(mScreenWidth > mScreenHeight)
				getCamera().setPositionFixed(getCamera().getFixedPosition().setZ(-2293760));
			
			BGLFloatVector lDistanceVector = new BGLFloatVector();
			BGLCameraInfo lCameraInfo = lCamera.getCameraInfo();
			lDistanceVector.setAs(lCameraInfo.getAt()).substract(lCameraInfo.getFrom());
			// Later turns a horizontal camera shift into an angle.
			mOrigentCameraShootingDistance = lDistanceVector.getZ();
			
			// Each clock part is registered on its own so every one is updated by the scene.
			mObj = new ClockObject(lWorld,2, mCurrentClockColor);
			addControlObject(mObj);
			addControlObject(mObj.getY1());
			addControlObject(mObj.getY2());

			addControlObject(mObj.getR1());
			addControlObject(mObj.getY4());
			
			addControlObject(mObj.getR2());
			addControlObject(mObj.getY5());
			addControlObject(mObj.getY6());
			Log.e(TAG,"mScreenWidth = " + mScreenWidth);
			Log.e(TAG,"mScreenHeight = " + mScreenHeight);
			if(mScreenWidth > mScreenHeight)
				setBackgroundImage(new BGLBackgroundImage(ControllerSettings.LANDSCAPE_BACKGROUND[mCurrentTheme]));
			else
				setBackgroundImage(new BGLBackgroundImage(ControllerSettings.PORTRAIT_BACKGROUND[mCurrentTheme]));
			// Clears the resource file selection once loading is done.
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
	 * Every camera lookup in this scene goes through the camera named CAMERA_NAME[2].
	 */
	BGLCamera getCamera( ) {
		return mRender.getCamera(ControllerSettings.CAMERA_NAME[2]);
	}
	
	
	public void setRender(BGLScenesConductor aRender) {
		mRender = aRender;
	}


	/**
	 * Touches go to the gesture detector; every gesture callback here returns false, so nothing is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(BGLCamera aCamera, MotionEvent aMotionEvent) 
	{
		return mGestureDetector.onTouchEvent(aMotionEvent,mRender.getCamera(ControllerSettings.CAMERA_NAME[2]));
	}


	/**
	 * Puts the camera and point rotation back where the last scroll offset left them, e.g. offset
	 * 0.75 gives X = 0.25 × 5,000,000 = 1,250,000.
	 */
	@Override
	public void onCreated( ) {
		Log.e(TAG,"  ################# onSceneCreated() ");
		Log.e(TAG,"mLastxOffset = " + mLastxOffset);
		if(mLastxOffset != 0.5f)
		{
			BGLCamera lCamera = getCamera();
			if(lCamera != null)
			{
				 lCamera.setPositionFixed(lCamera.getFixedPosition().setX((int)((mLastxOffset-0.5)*5000000)));
				 chgSpacePointDegreeAlongYAxis((mLastxOffset-0.5f)*5000000);
			}
		}
	}
	
	
	/**
	 * Reads the window size again and reloads the background for the current orientation and
	 * theme; the resource file must be selected while the image loads.
	 */
	public void resetBackground()
	{
		mScreenWidth = mRender.getWindowWidth();
		mScreenHeight = mRender.getWindowHeight();
		
		MiniBgl.bglSelectResourceFile(ControllerSettings.RESOURCE_FILE_PATH);
		if(mScreenWidth > mScreenHeight)
			setBackgroundImage(new BGLBackgroundImage(ControllerSettings.LANDSCAPE_BACKGROUND[mCurrentTheme]));
		else
			setBackgroundImage(new BGLBackgroundImage(ControllerSettings.PORTRAIT_BACKGROUND[mCurrentTheme]));
		MiniBgl.bglSelectResourceFile(null);
	}

	/**
	 * A rotation reloads the background for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		resetBackground();
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG,"onSceneDestroy()####################");
	}

	@Override
	public void restoreResources() {
		Log.d(TAG,"  ################# restoreResources() ");
		// Releasing the resources cancelled the clock's timer.
		mObj.initTimer();
	}

	@Override
	public void onFinalization() {
		Log.e(TAG,"onFinalization()##############");		
	}
		
	
	/**
	 * Runs each frame: points follow their planes first, then the camera moves, then the base
	 * class updates the control objects.
	 */
	@Override
	public	void	control( ) {
		if(mSpacePlanes != null && !mSpacePlanes.isEmpty())
		{	
			for (int i = 0; i < mSpacePlanes.size(); ++i)
			{
				// Position in space 1 is copied as is, so a point sits exactly on its plane.
				BglVector pos = mSpacePlanes.get(i).getFixedPosition(BGLConstant.BGL_GLOBAL_COORDINATE);
				if(mSpacePoints != null && i < mSpacePoints.size() && mSpacePoints.get(i) != null)
				{
					mSpacePoints.get(i).setPositionFixed(pos, BGLConstant.BGL_GLOBAL_COORDINATE);
				} else {
					Log.e(TAG, "mSpacePoints.get("+i+") is null or some error");
				}
			}
		}
		
		// turning camera
		turningCamera();
		super.control();
	}


	/**
	 * The gesture and tap callbacks below all return false and do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}


	@Override
	public boolean onFling(BGLCamera aAG, MotionEvent aE1, MotionEvent aE2,
			float aV1, float aV2) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent aE, BGLCamera aBGLCamera) {
		
	}


	@Override
	public boolean onScroll(BGLCamera aAG, MotionEvent aE1, MotionEvent aE2,
			float aDistanceX, float aDistanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent aE, BGLCamera aBGLCamera) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}


	/**
	 * Scrolling maps the offset linearly to camera X, with 0.5 at the centre; 0 gives −2,500,000
	 * and 1 gives 2,500,000.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		getCamera().setPositionFixed(getCamera().getFixedPosition().setX((int)((xOffset-0.5)*5000000)));
		// The points get the same shift so they turn to match the camera.
		chgSpacePointDegreeAlongYAxis((xOffset-0.5f)*5000000);
		// Saving a value other than 0.5 turns off the automatic sway in turningCamera.
		mLastxOffset = xOffset;
	}


	@Override
	public boolean onUp(MotionEvent aE, BGLCamera aBGLCamera) {
		return false;
	}
	
	enum CameraMove
	{
		RightTop,
		RightBottom,
		LeftTop,
		LeftBottom
	}


	/**
	 * Registered for the wallpaper tap command; it always returns null, so no result bundle is
	 * sent back.
	 */
	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		Log.e(TAG,"##### onCommand");
		// Acts only while the clock is RUNNING; setting ANIMATING makes later taps do nothing
		// until the state changes again.
		if(mObj.getState() == NumberObject.BGLObjectState.RUNNING)
		{
			if(mObj.isVisible())
			{
			mObj.setState(NumberObject.BGLObjectState.ANIMATING);
			mObj.StartExitAnime();
			
			}
			else
			{
				mObj.setState(NumberObject.BGLObjectState.ANIMATING);
				mObj.StartEnterAnime();
				mObj.setVisibility(BGLObject.VISIBLE);
			}
		}
		return null;
	}


	/*
	* calculate degrees to rotate at Y axial line
	*/
	public void chgSpacePointDegreeAlongYAxis(float dispX)
	{
		float degree = 0;
		// Dividing by EGL_ONE turns the 16.16 fixed shift into a float, and dividing by the
		// shooting distance gives the sine of the angle.
		float temp = dispX/MiniBgl.EGL_ONE/mOrigentCameraShootingDistance;
		// Only values past ±1 are clamped, down to ±0.9, so asin stays defined; a value such as
		// 0.95 is kept as it is.
		if (temp > 1) temp = 0.9f;
		if (temp < -1) temp = -0.9f;
		// Radians to degrees; for example temp 0.5 gives 30°.
		degree = (float) (Math.asin(temp)*180/Math.PI);
		for(BGLObject obj : mSpacePoints)
		{
			rotateObject(obj, 0.0f, degree, 0.0f);
		}
	}
	
	/*
	* to rotate point-space obj around space-points
	*/
	public void rotateObject(BGLObject mActiveObject,
			float X_Axial_RotateDegree, float Y_Axial_RotateDegree,
			float Z_Axial_RotateDegree) 
	{
		// The current position is kept while the rotation goes back to the initial transform, so
		// repeated calls don't add up their angles.
		BglVector pos = mActiveObject.getFixedPosition(BGLConstant.BGL_GLOBAL_COORDINATE);
		mTempTransform.setAs(mInitTransfrom);//The original data read from file
		mTempTransform.base.setAs(pos);//The current data
		mActiveObject.setTransform(mTempTransform, BGLConstant.BGL_GLOBAL_COORDINATE);//The current data after setTransform function
		// Rotations are applied about X, then Y, then Z, each converted to fixed point.
		MiniBgl.bglRotateObjectQuat(mActiveObject, X_AXIS, MiniBgl.EGL_FixedFromFloat(X_Axial_RotateDegree),BGLConstant.BGL_LOCAL_COORDINATE);
		MiniBgl.bglRotateObjectQuat(mActiveObject, Y_AXIS, MiniBgl.EGL_FixedFromFloat(Y_Axial_RotateDegree),BGLConstant.BGL_LOCAL_COORDINATE);
		MiniBgl.bglRotateObjectQuat(mActiveObject, Z_AXIS, MiniBgl.EGL_FixedFromFloat(Z_Axial_RotateDegree),BGLConstant.BGL_LOCAL_COORDINATE);
	}
	
	//for camera turning
	/*
	 * turning unoperated camera
	 */
    private float mCameraTurningOffset = 0.5f;
    /**
     * The sign of the step sets the direction of the sway and flips at each limit.
     */
    private float mCameraTurningStep = CAMERA_TURNING_STEP;
	public void turningCamera()
	{
		// Any scroll away from centre stops the sway and resets it to the middle, leaving the
		// camera to onOffsetsChanged.
		if(mLastxOffset != 0.5f)
			mCameraTurningOffset = 0.5f;
		else
		{
			// At 0.001 per frame, going from 0.5 to 0.7 takes about 200 frames before the
			// direction flips.
			mCameraTurningOffset += mCameraTurningStep;
			if(mCameraTurningOffset > CAMERA_TURNING_RIGHT_LIMIT )
				mCameraTurningStep = -CAMERA_TURNING_STEP;
			if(mCameraTurningOffset < CAMERA_TURNING_LEFT_LIMIT )
				mCameraTurningStep = CAMERA_TURNING_STEP;
			 // Same mapping as scrolling: each step moves the camera X by 5,000 units.
			 getCamera().setPositionFixed(getCamera().getFixedPosition().setX((int)((mCameraTurningOffset-0.5)*5000000)));
		}
	}
	@Override
	public void onReleaseResources() {
		
	}


	@Override
	public void onRestoreResources() {
		
	}
}
