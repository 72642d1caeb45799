/*
 * Wraps a native MiniBgl camera handle and keeps a float copy of its state in mCurrentInfo. Each
 * constructor that takes arguments binds the handle, either by creating a camera from a BglCamera
 * or BGLCameraInfo or by looking one up by name, and throws RuntimeException on a nonzero status.
 * It then runs init, which snapshots the initial info and allocates the reusable buffers. Setters
 * push changes to the native camera, update mCurrentInfo and notify the listener. Animation comes
 * through BGLAbstractAnimatable via control(), but the save and restore transform methods do
 * nothing and return 0, so stopping or clearing an animation does not roll back camera changes.
 */
package com.sylerex.minibgl.util;

import android.graphics.Point;
import android.util.Log;

import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class BGLCamera extends BGLAbstractAnimatable<BGLCamera> {

    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = "BGLCamera";
    /**
     * These holders hand each calling thread its own scratch object, which getCameraKeyFrame and
     * transformToScreenPosition reuse on every call.
     */
    private static TLBglInt sTempValue = new TLBglInt();
    private static TLBglVector sTempVec = new TLBglVector();

    public static final int PLANE_LEFT = 0;
    public static final int PLANE_RIGHT = 1;
    public static final int PLANE_TOP = 2;
    public static final int PLANE_BOTTOM = 3;
    public static final int PLANE_NEAR = 4;
    public static final int PLANE_FAR = 5;

    String mName = null;
    /**
     * Buffer reused by getFixedPosition and setPosition, so a returned position is overwritten by
     * the next call to either method.
     */
    BglVector mPosition;
    /**
     * Float copy of the camera state. It changes only through this class's setters and
     * updateCameraInfo, not through keyframe calls or reset.
     */
    BGLCameraInfo mCurrentInfo;
    /**
     * Buffer reused by getShootingVector; callers must copy it if they need it after the next
     * call.
     */
    BglVector mShootingVector;
    /**
     * Snapshot read once in init. reset() pushes it back to the native camera.
     */
    BglCameraInfo mInitialInfo;
    /**
     * Scratch object for every native info read and write, so the methods that use it share its
     * contents.
     */
    BglCameraInfo mTempInfo;
    int mScreenWidth;
    int mScreenHeight;
    CameraListener mListener = null;    
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public BGLCamera() {
        // This constructor binds no native camera and skips init, so the buffers and mCurrentInfo
        // stay null.
        super();
    }

    public BGLCamera(final String cameraName, final BglCamera cameraInfo, int width, int height) {
        super();
        // Binds a new native camera to this handle; a nonzero return means failure.
        int ret = MiniBgl.bglNewCamera(cameraInfo, this);
        if (ret != 0) {
            throw new RuntimeException("cannot new camera from " + "BglCamera.");
        }
        mName = cameraName;
        init(width, height);
    }

    public BGLCamera(final String cameraName, final BGLCameraInfo cameraInfo, int width, int height) {
        super();
        BglCamera mb_camera = new BglCamera();
        cameraInfo.mFrom.asBglVector(mb_camera.m_From);
        cameraInfo.mAt.asBglVector(mb_camera.m_At);
        // The native camera takes fixed-point values, so fov and the clip distances are converted
        // from float.
        mb_camera.m_Fov = MiniBgl.EGL_FixedFromFloat(cameraInfo.mFov);
        mb_camera.m_Near_Clip = MiniBgl.EGL_FixedFromFloat(cameraInfo.mNearClip);
        mb_camera.m_Far_Clip = MiniBgl.EGL_FixedFromFloat(cameraInfo.mFarClip);
        int ret = MiniBgl.bglNewCamera(mb_camera, this);
        if (ret != 0) {
            throw new RuntimeException("cannot new camera from " + "BglCamera.");
        }
        mName = cameraName;
        init(width, height);
    }

    public BGLCamera(final String cameraName, int width, int height) {
        super();
        int ret = MiniBgl.bglGetCameraByName(cameraName, this);
        if (ret != 0) {
            throw new RuntimeException("cannot get camera of : " + cameraName);
        }
        mName = cameraName;
        init(width, height);
    }

    /**
     * Must run after the handle is bound, because bglGetCameraInfo reads the state of the camera
     * this object refers to.
     */
    private void init(int screenWidth, int screenHeight) {
        mPosition = new BglVector();
        mShootingVector = new BglVector();
        mInitialInfo = new BglCameraInfo();
        mTempInfo = new BglCameraInfo();
        MiniBgl.bglGetCameraInfo(this, mInitialInfo);
        mCurrentInfo = new BGLCameraInfo(mInitialInfo);
        Log.d(TAG, "camera[" + getHandle() + "] = " + mCurrentInfo);
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public String getName() {
        return mName;
    }

    /**
     * Set camera to default.
     */
    public void setAsDefault() {
        MiniBgl.bglSetDefaultCam(this);
    }

    /**
     * Get camera info with original data.
     * Only for retrieving camera info data.
     * @return original camera info data.
     */
    public BglCameraInfo getCameraInitialInfo(){
        return mInitialInfo;
    }

    /**
     * Get copied camera info.
     *
     * @return a new camera info object
     */
    public BGLCameraInfo getCameraInfo() {
        MiniBgl.bglGetCameraInfo(this, mTempInfo);
        // Returns a new object on each call and does not refresh mCurrentInfo.
        return new BGLCameraInfo(mTempInfo);
    }

    /**
     * Get camera info information
     *
     * @param reuseInfo
     * @return reuseInfo filled with the current camera info
     */
    public BGLCameraInfo getCameraInfo(BGLCameraInfo reuseInfo){
        MiniBgl.bglGetCameraInfo(this, mTempInfo);
        // Fills the caller's object instead of allocating; reuseInfo must not be null.
        reuseInfo.setAs(mTempInfo);
        return reuseInfo;
    }


    /**
     * Re-reads the native state into mCurrentInfo and notifies the listener. This is needed after
     * calls that bypass the copy, such as setKeyFrame, nextKeyframe and reset.
     */
    public void updateCameraInfo(){
        MiniBgl.bglGetCameraInfo(this, mTempInfo);
        mCurrentInfo.setAs(mTempInfo);
        if(mListener != null){
            mListener.onCameraInfoChanged(this);
        }
    }

    public BglVector getFixedPosition(){
        MiniBgl.bglGetCameraPos(this, mPosition);
        return mPosition;
    }

    /**
     * Note: use with computation floating point value
     */
    public BGLFloatVector getPosition(){
        // Has a side effect: it overwrites mCurrentInfo.mFrom with the native position and returns
        // that live field.
        return mCurrentInfo.mFrom.setAs(getFixedPosition());
    }

    public void setPositionFixed(BglVector pos){
        MiniBgl.bglSetCameraPos(this, pos);
        mCurrentInfo.mFrom.setAs(pos);
        if(mListener != null){
            mListener.onCameraInfoChanged(this);
        }
    }

    public BglVector getShootingVector(int screenX, int screenY){
        MiniBgl.bglGetShootingVector(this, screenX, screenY, mShootingVector);
        return mShootingVector;
    }

    public BGLFloatLine getShootingLine(int screenX, int screenY){
        return getShootingLine(screenX, screenY, null);
    }

    public BGLFloatLine getShootingLine(int screenX, int screenY, BGLFloatLine reuseLine) {
        if(reuseLine == null){
            // Both the position and the shooting vector come from shared buffers; the constructor
            // and resetLine receive them straight away.
            reuseLine = new BGLFloatLine(getFixedPosition(), getShootingVector(screenX, screenY));
        }
        else{
            reuseLine.resetLine(getFixedPosition(), getShootingVector(screenX, screenY));
        }
        return reuseLine;
    }

    /**
     *<b>Transform vector in world coordinate to point in screen coordinate.</b><br>
     *Reference to getShootingVector().
     *
     * @param src          The vector of point in world coordinate.
     * @param reusePoint   Put your result in here, preventing Garbage Collector.
     * @return          The point in screen coordinate.
     */
    public Point transformToScreenPosition(/*In*/BglVector src, /*Out*/Point reusePoint){
        // posSlot belongs to the calling thread and is reused on every call; only x and y go into
        // the Point, converted from fixed point.
        BglVector posSlot = sTempVec.get();
        if(reusePoint == null){
            reusePoint = new Point();
        }
        MiniBgl.bglTransformToScreenPosition(posSlot, this, src);
        // The fixed-point screen coordinates are converted to float and then truncated to int.
        reusePoint.set((int)MiniBgl.EGL_FloatFromFixed(posSlot.getX()), (int)MiniBgl.EGL_FloatFromFixed(posSlot.getY()));
        return reusePoint;
    }

    public Point transformToScreenPosition(/*In*/BglVector src){
        return transformToScreenPosition(src, null);
    }
    // ===========================================================
    // Methods
    // ===========================================================

    public void setKeyFrame(int keyFrame){
        MiniBgl.bglSetCameraKeyFrame(this, keyFrame);
    }

    public void nextKeyframe(){
        MiniBgl.bglNextCameraKeyFrame(this);
    }

    public int getCameraKeyFrame(){
        // Uses this thread's scratch int, so no allocation happens per call.
        BglInt store = sTempValue.get();
        MiniBgl.bglGetCameraKeyFrame(this, store);
        return store.mValue;
    }

    public void reset(){
        // Neither mCurrentInfo nor the listener is updated here; call updateCameraInfo afterwards
        // if the copy must match.
        MiniBgl.bglSetCameraInfo(this, mInitialInfo);
    }

    public void setFromAtAlongZAxis(float z){
        // The shift is applied to the stored copy, not to freshly read native values, so it
        // assumes mCurrentInfo is current. From and at both move by z, which keeps the view
        // direction.
        mCurrentInfo.mFrom.add(0, 0, z);
        MiniBgl.bglSetCameraPos(this, mCurrentInfo.mFrom.asBglVector());
        mCurrentInfo.mAt.add(0, 0, z);
        MiniBgl.bglSetCameraAt(this, mCurrentInfo.mAt.asBglVector());
        if(mListener != null){
            mListener.onCameraInfoChanged(this);
        }
    }

    public BglVector getCenter(){
        return mCurrentInfo.mCenter.asBglVector();
    }

    public BGLFloatVector getFloatCenter() {
        // Returns the live field, so changes to it alter the stored copy without reaching the
        // native camera.
        return mCurrentInfo.mCenter;
    }
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void control() {
        onAnimationControl();
    }

    @Override
    @Deprecated
    public void setAlpha(float alpha){
        // can not set alpha for camera.
    }

    public void setCameraListener(CameraListener listener){
        mListener = listener;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setCameraInfo(BGLCameraInfo cameraInfo){
        // The stored copy is updated first, then converted into mTempInfo and pushed to native,
        // and the listener is called last so it sees the new state.
        mCurrentInfo.setAs(cameraInfo);
        mCurrentInfo.setToBglCameraInfo(mTempInfo);
        MiniBgl.bglSetCameraInfo(this, mTempInfo);
        if(mListener != null){
            mListener.onCameraInfoChanged(this);
        }
    }

    public void delete(){
        MiniBgl.bglDeleteCamera(this);
    }

    public void moveTo(BGLFloatVector newPos){
        // The at point moves by the same delta as from, so the view direction is kept. For
        // example, from (0,0,10) and at (0,0,0) moved to (5,0,10) give a delta of (5,0,0) and a
        // new at of (5,0,0).
        BGLCameraInfo temp = getCameraInfo();
        BGLFloatVector vec = newPos.getSubstract(temp.mFrom);
        temp.mAt.add(vec);
        temp.mFrom.setAs(newPos);
        setCameraInfo(temp);    
    }
    
    public void moveBy(float x, float y, float z){
    	// Reads fresh native info first, then translates from and at by the same vector.
    	BGLCameraInfo temp = getCameraInfo();
    	BGLFloatVector vec = new BGLFloatVector(x, y, z);
    	temp.mAt.add(vec);
        temp.mFrom.add(vec);
        setCameraInfo(temp);    
    	
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface CameraListener{
        void onCameraInfoChanged(BGLCamera camera);
    }

    // ===========================================================
    // BGLAnimatable implementation
    // ===========================================================

    @Override
    public void setPosition(BGLFloatVector position, int center){
        // The position is converted into the shared mPosition buffer. The center argument is
        // ignored.
        setPositionFixed(position.asBglVector(mPosition));
    }

    //Camera transform not implemented.
    @Override
    public int saveTransform(){
        return 0;
    }

    @Override
    public int getSavedTransformCount() {
        return 0;
    }

    @Override
    public void restoreTransform(){

    }

    @Override
    public void restoreTransformToCount(int saveCount){

    }

    @Override
    public void discardTransform(){
    
    }

    @Override
    public void discardTransformToCount(int saveCount){

    }
    
    public class CameraRotateTask {
    	
    }
}
