/*
 * Wraps one native MiniBgl scene object in a Java tree node: init() or initFromParent() binds the
 * native object, then initTransforms() snapshots its transform and center-of-mass offset. Children
 * fetched with getObjectByName are cached in mChildren and mChildrenList, and hit tests, touch
 * dispatch, visibility, alpha, control() and release() walk that list in insertion order.
 * Transform setters write to the native object and keep the Java copy mUCS in step, and scaling,
 * getAABoundingBox and the save/restore stack build on that copy. Many getters return shared
 * scratch objects from the static TL holders, so their results are overwritten by the next call
 * using the same holder.
 */
package com.sylerex.minibgl.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglBoundBox;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglPolygon;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class BGLObject extends BGLAbstractAnimatable implements BGLClickable {
	private static final String TAG = "BGLObject";
	
	/**
	 * Raised by duplicate() when MiniBgl.bglDuplicateObject returns a nonzero code; it leaves that
	 * method without a throws clause, so it is unchecked.
	 */
	public static class BGLObjectDuplicateError extends BGLError {
		private static final long serialVersionUID = -8420913686223409805L;

		public BGLObjectDuplicateError(String detailMessage) {
			super(detailMessage);
		}
	}
	/**
	 * Raised by init() and initFromParent() on a nonzero native return;
	 * getObjectByNameWithoutAddToList catches it and returns null instead.
	 */
	public static class BGLObjectNotFoundError extends BGLError {
		private static final long serialVersionUID = -8230863944610630521L;
		
		public BGLObjectNotFoundError(String detailMessage) {
			super(detailMessage);
		}
	}

	protected BGLWorld mWorld;
	protected String mName;
	/**
	 * Cache of children fetched through getObjectByName, keyed by requested name; mChildrenList
	 * holds the same objects in insertion order, which decides the order of hit tests, visibility,
	 * alpha, control() and release().
	 */
	protected Map<String,BGLObject> mChildren = new HashMap<String,BGLObject>();
	protected List<BGLObject> mChildrenList = new ArrayList<BGLObject>();
	/**
	 * Child that took the current gesture on ACTION_DOWN, or the first hit from rayHitChildren;
	 * cleared at the start of each ACTION_DOWN and after ACTION_UP.
	 */
	protected BGLObject mHitObject = null;
	
	/**
	 * Materials loaded through getMaterialByName; only these are searched by findMaterialById and
	 * released by onRelease.
	 */
	protected Map<String,BGLMaterial> mMaterialMap = new HashMap<String,BGLMaterial>();

	/**
	 * VISIBLE is tested by isVisible, RENDER_BBOX and RENDER_AXIS are toggled by setBBoxVisibility
	 * and setAxisVisibility, and GONE is the zero value used to clear a bit.
	 */
	public static final int VISIBLE = 1;
	public static final int GONE = 0;
	public static final int RENDER_BBOX = 256;
	public static final int RENDER_AXIS = 4096;
	/**
	 * Java-side copy of the flags last sent to MiniBgl; isVisible reads this copy, while
	 * getVisibility asks the native side.
	 */
	protected int mVisibilityFlag = VISIBLE;

	/**
	 * Reused per object by getBoundingBox() and overwritten in place by getAABoundingBox, so a box
	 * returned by getBoundingBox() changes after either call.
	 */
	private BglBoundBox mBox = new BglBoundBox();
	/**
	 * Transform captured from the native object on the first getInitialTransformMatrix call, which
	 * initTransforms makes right after binding; resetTransform, setPositionAndRotation and the
	 * bottom of the save stack use it.
	 */
	private BGLFloatLocalWorld mInitialUCS = null;
	/**
	 * Java copy of the current transform, updated by the position, rotation, scale and
	 * setTransform methods; setKeyFrame, nextKeyFrame and backKeyFrame don't refresh it.
	 */
	private BGLFloatLocalWorld mUCS = new BGLFloatLocalWorld();
	private BglVector mPivot = new BglVector();
	
	/**
	 * Uppercased names of objects loaded through init(), so hasObjectLoaded matches
	 * case-insensitively; objects from initFromParent or duplicate are not recorded.
	 */
	private static Set<String> sLoadedObjects = new HashSet<String>();
	/**
	 * Handler on the looper from GLLooper.getLooper(); post and removeCallbacks queue work there.
	 */
	private Handler mHandler = new Handler(GLLooper.getLooper());

	protected boolean isClickable = true;
	private boolean isCameraCullingEnabled = true;
	private BglVector mHitVector = new BglVector();
	private boolean isTouching = false;
	private BGLClickable.OnClickListener mOnClickListener = null;
	private BGLTouchable.OnTouchListener mOnTouchListener = null;
	/**
	 * Offset from the bounding-box midpoint to the transform base, computed once by initTransforms
	 * and used by setCenterOfMass and getCenterOfMass.
	 */
	private BGLFloatVector mComOffset = new BGLFloatVector();
	private Object mTag = null;
	/**
	 * Zero means no id: findObjectById never matches id 0.
	 */
	private int mId = 0;
	boolean isTouchable = true;
	
	private BGLObjectPropertyAnimator mAnimator;
	private BGLPolygon[] mPolygons;
	/**
	 * Saved transforms; null whenever empty, and when present its bottom entry is mInitialUCS.
	 */
	Stack<BGLFloatLocalWorld> mTransformStack = null;
	
	/**
	 * With toInit true the native object is loaded by name at once; the reflective paths pass
	 * false and then fill the native object through initFromParent or bglDuplicateObject. Those
	 * paths look up a public constructor with exactly (BGLWorld, String, Boolean), so subclasses
	 * need one.
	 */
	public BGLObject(BGLWorld world,String name,Boolean toInit){
		mWorld = world;
		mName = name;
		if(toInit){
			init();
		}
	}
	private BGLObject(BGLWorld world){
		this(world, "No Name",false);
	}
	
	/**
     * BGLObject inner common thread local data. 
     */
    private static TLBglInt sTempValue = new TLBglInt();
    /**
     * Scratch objects shared through get(); getters that return them, such as getFixedPosition,
     * getFixedTransform and getPosition(int), hand back storage the next call reuses, so copy
     * results before calling another method that uses the same holder.
     */
    private static TLBglLocalWorld sTempWorld = new TLBglLocalWorld();
    private static TLBGLFloatVector sTempFloatVec = new TLBGLFloatVector();
    private static TLBglVector sTempVec = new TLBglVector();
    private static TLBGLBox sTempBox = new TLBGLBox();
    
    /**
     * Loads the named object into the world through MiniBgl, records its name and snapshots its
     * transforms; throws BGLObjectNotFoundError on a nonzero return.
     */
    void init(){
		int ret = MiniBgl.bglLoadObject(mName, mWorld, this);
		if(ret!=0){
			throw new BGLObjectNotFoundError("unable to load object : "+mName+" with return : "+ret);
		}
		sLoadedObjects.add(mName.toUpperCase());

		initTransforms();
	}
    
    /**
     * Regardless of current object transforms, get the initial value. 
     */
    private void initTransforms(){
		// Order matters: mUCS must hold the initial transform before getAABoundingBox, which maps
		// the local box through mUCS into world space.
		mUCS.setAs(getInitialTransformMatrix());
		BGLBox box = getAABoundingBox(sTempBox.get());
		// Half the diagonal added to the minimum corner gives the box midpoint, and the offset is
		// base minus midpoint. Example: base (5,0,0), min (0,0,0) and diagonal (2,4,6) give
		// midpoint (1,2,3) and offset (4,-2,-3).
		BGLFloatVector vector = box.getDiagonalVector(sTempFloatVec.get());
		vector.scale(0.5f);
		vector.add(box.m_BB_Min);
		mComOffset.setAs(mUCS.base).substract(vector);
    }
	
	/**
	 * Binds this instance to the native sub-object named mName inside parent; unlike init(), the
	 * name is not added to sLoadedObjects.
	 */
	void initFromParent(BGLObject parent){
		int ret = MiniBgl.bglGetObjectByName(parent, mName, this);
		if(ret!=0){
			throw new BGLObjectNotFoundError("unable to get object : "+mName
										+" from "+parent.getName()+" with return : "+ret);
		}
		initTransforms();
	}
	public BGLWorld getWorld(){
		return mWorld;
	}
	
	public String getName(){
		return mName;
	}
	
	@Override
	public void setClickable(boolean clickable){
		isClickable = clickable;
	}
	
	@Override
	public boolean isClickable(){
		return isClickable;
	}

	/**
	 * Sends the whole flag word to MiniBgl each time. With culling enabled the flags are masked by
	 * a fixed constant; with culling disabled BGL_DISABLE_CAMERA_CULLING is ORed in.
	 */
	private void setVisibleFlag(){
		if(isCameraCullingEnabled){
			mVisibilityFlag &= 0xbfff;
		}else{
			mVisibilityFlag |= MiniBgl.BGL_DISABLE_CAMERA_CULLING;
		}
		MiniBgl.bglSetObjectVisibility(this, mVisibilityFlag);
	}
	
	public void setCameraCullingEnabled(boolean flag){
		isCameraCullingEnabled = flag;
		setVisibleFlag();
	}
	public int getVisibility(){
		BglInt store = sTempValue.get();
		// Reads the flags back from the native object rather than mVisibilityFlag; isCameraVisible
		// tests BGL_CAMERA_VISIBLE in this result.
		MiniBgl.bglGetObjectVisibility(this, store);
		return store.getValue();
	}
	
	public boolean isCameraVisible(){
		return (getVisibility() & MiniBgl.BGL_CAMERA_VISIBLE)!=0;
	}
	
	/**
	 * Replaces the whole flag word, so bounding-box and axis bits are lost unless included in
	 * visibility; the culling setting is then reapplied by setVisibleFlag.
	 */
	public void setVisibility(int visibility){
		mVisibilityFlag = visibility;
		setVisibleFlag();
	}

	/**
	 * Applies only to direct cached children; setVisibility itself doesn't recurse.
	 */
	public void setChildrenVisibility(int visibility){
		int size = mChildrenList.size();
		for(int i=0;i<size;i++)
			mChildrenList.get(i).setVisibility(visibility);
	}
	
	public boolean isVisible(){
		return (mVisibilityFlag&VISIBLE)==VISIBLE;
	}
	
	public void setBBoxVisibility(boolean visible){
		int i = visible?RENDER_BBOX:GONE;
		// Clears the bit, then ORs it back only when visible; e.g. flags 257 (VISIBLE|RENDER_BBOX)
		// with false become 1.
		mVisibilityFlag = (mVisibilityFlag & ~RENDER_BBOX) | i;
		setVisibleFlag();
		
	}
	
	public boolean isBBoxVisible(){
		return (mVisibilityFlag&RENDER_BBOX)== RENDER_BBOX;
	}
	public void setAxisVisibility(boolean visible){
		int i = visible?RENDER_AXIS:GONE;
		mVisibilityFlag = (mVisibilityFlag & ~RENDER_AXIS) | i;
		setVisibleFlag();
		
	}
	
	public boolean isAxisVisible(){
		return (mVisibilityFlag&RENDER_AXIS)== RENDER_AXIS;
	}
	
	/**
	 * Get polygons of loaded object, it could be null if loaded but not exported.
	 * @return Return the polygons or null if no polygon information loaded.
	 */
	public BGLPolygon[] getPolygons(){
		// Two native calls: the first, with a null array, stores the count in size and the second
		// fills the array. The wrapped result is cached, while a failing first call leaves
		// mPolygons null so the next call retries.
		if(mPolygons == null){
			BglInt size = sTempValue.get();
			int ret = MiniBgl.bglGetObjectPolygons(this, size, null);
			if(ret==0){
				BglPolygon[] polygons = new BglPolygon[size.mValue];
				MiniBgl.bglGetObjectPolygons(this, size, polygons);
				mPolygons = new BGLPolygon[size.mValue];
				for(int i=0;i<size.mValue;i++)
					mPolygons[i] = new BGLPolygon(polygons[i]);
			}
		}
		return mPolygons;
	}
	/**
	 * Get an object from this object by its name.
	 * @param objectName The name of specified object.
	 * @return Object of found.
	 */
	public BGLObject getObjectByNameWithoutAddToList(String objectName){
		return getObjectByNameWithoutAddToList(mWorld, this, objectName, BGLObject.class);
	}
	/**Warning : Do not use this interface if you are not sure what it is.
	 * 
	 * @param world
	 * @param parent
	 * @param objectName
	 * @param clazz
	 * @return
	 */
	protected static BGLObject getObjectByNameWithoutAddToList(BGLWorld world, BGLObject parent, String objectName, Class<? extends BGLObject> clazz){
		// Builds an instance of clazz through its (BGLWorld, String, Boolean) constructor with
		// toInit false, then binds it with initFromParent. Reflection failures are printed and
		// yield null, and a BGLObjectNotFoundError also yields null, so callers get null rather
		// than an exception.
		BGLObject bglObject = null;
		if(clazz!=null){
			try {
				bglObject = clazz.getConstructor(BGLWorld.class, String.class,Boolean.class)
						.newInstance(world,objectName,new Boolean(false));
				bglObject.initFromParent(parent);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch(BGLObjectNotFoundError e){
				e.printStackTrace();
				bglObject = null;
			}
		}
		return bglObject;
	}
	
	/**
	 * Get an object from this object by its name.
	 * @param objectName The name of specified object.
	 * @return Object of found.
	 */
	public BGLObject getObjectByName(String objectName){
		return getObjectByName(objectName, BGLObject.class);
	}
	
	/**
	 * Get an object from this object by its name and converted its type as clazz type.
	 * @param objectName The name of specified object.
	 * @param clazz The type need to be converted to.
	 * @return Object found.
	 */
	public BGLObject getObjectByName(String objectName,Class<? extends BGLObject> clazz){
		// Returns the cached child if present; otherwise loads it and caches it only on success,
		// so a failed name is retried on each call. A cached child is returned whatever its class,
		// even when clazz differs.
		BGLObject bglObject = mChildren.get(objectName);
		if(bglObject==null && clazz!=null){
			bglObject = getObjectByNameWithoutAddToList(mWorld, this, objectName, clazz);
			if(bglObject!=null){
				mChildren.put(objectName, bglObject);
				mChildrenList.add(bglObject);
			}
		}
		return bglObject;
	}
	
	public BGLObject findObjectByName(String objectName){
		// Depth-first search over the cached children, this object first; returns null for a null
		// name or when no cached descendant has that name.
		BGLObject child = this;
		if(objectName==null)
			child = null;
		else if(!objectName.equals(mName)){
			child = null;
			for(BGLObject o:mChildrenList){
				if((child=o.findObjectByName(objectName))!=null)
					return child;
			}
		}
		return child;
	}
	
	public BGLObject findObjectById(int id){
		// Same depth-first search by id; id 0 returns null because objects without an assigned id
		// keep mId 0.
		BGLObject child = this;
		if(id==0)
			child = null;
		else if(mId!=id){
			child = null;
			for(BGLObject o:mChildrenList){
				if((child=o.findObjectById(id))!=null)
					return child;
			}
		}
		return child;
	}
	
	public BGLMaterial findMaterialById(int id){
		// Searches this object's cached materials first, then each child's subtree in list order;
		// id 0 returns null.
		if(id != 0){
	        for(BGLMaterial m:mMaterialMap.values()){
	        	if(m.getId()==id)
	        		return m;
	        }
	        BGLMaterial m = null;
			for(BGLObject o:mChildrenList){
				if ((m = o.findMaterialById(id)) != null)
					return m;
			}
		}
		return null;
	}
	
	public void setMaterialTexture(int materialId, Bitmap bitmap){
		setMaterialTexture(materialId, BGLTexture.loadTexture(bitmap));
	}
	
	public void setMaterialTexture(int materialId, String imageName){
		setMaterialTexture(materialId, BGLTexture.loadTexture(imageName));
	}
	
	public void setMaterialTexture(int materialId, BGLTexture texture){
		// Does nothing when no cached material has materialId.
		BGLMaterial material = findMaterialById(materialId);
		if(material != null)
			material.bindTexture(texture);
	}
	
	public void setMaterialTexture(int materialId, Resources res, int drawableId){
		BGLMaterial material = findMaterialById(materialId);
		if(material != null)
			material.bindTexture(BGLTexture.loadTexture(res.getDrawable(drawableId)));
	}
	
	public void scaleFixedBy(BglVector sv){
		// Converts the fixed-point vector to floats and applies it as factors through scaleBy.
		BGLFloatVector v = sTempFloatVec.get();
		v.setAs(sv);
		scaleBy(v);
	}
	
	public void scaleBy(float sx, float sy, float sz){
		// Applies the factors to mUCS.scale in place, then scaleTo sends the whole mUCS to MiniBgl
		// with mode 0.
		mUCS.scale.scale(sx, sy, sz);
		scaleTo(mUCS.scale);
	}
	
	public void scaleBy(BGLFloatVector sv){
		scaleBy(sv.getX(), sv.getY(), sv.getZ());
	}
	
	public void scaleFixedTo(BglVector sv){
		mUCS.scale.setAs(sv);
		scaleTo(mUCS.scale);
	}

	public void scaleTo(float sx, float sy, float sz){
		mUCS.scale.setXYZ(sx, sy, sz);
		scaleTo(mUCS.scale);
	}
	
	/**
	 * Because all of mUCS is sent, position and rotation are resent from the Java copy too, so
	 * that copy must be current.
	 */
	public void scaleTo(BGLFloatVector sv){
		mUCS.scale.setAs(sv);
		setTransform(mUCS, 0);
	}
	
	public void setScale(BGLFloatVector sv){
		scaleTo(sv);
	}
	
	public BGLFloatVector getInitialScale(){
		// Null until getInitialTransformMatrix has run, which init, initFromParent and duplicate
		// trigger through initTransforms.
		return mInitialUCS.scale;
	}
	
	public BglVector getFixedScale(BglVector sv){
		BglVector vector = sv==null? new BglVector() : sv;
		return getScale().asBglVector(vector);
	}

	public BGLFloatVector getScale(BGLFloatVector sv){
		return (sv==null? new BGLFloatVector() : sv).setAs(getScale());
	}
	
	public BGLFloatVector getScale(){
		return mUCS.scale;
	}
	
	/**Get read-only the object boundary in world.
	 * 
	 * @param initWidth Initial object width.
	 * @param initHeight Initial object height.
	 * @return
	 */
	public BGLBox getDisplayBound(float initWidth, float initHeight){
		// Scales the initial size by the x component of the transform's X axis and the y component
		// of its Y axis, and centers a flat box on the base. Example: width 100, X.x 2.0 and base
		// x 10 give x from -90 to 110. The box is the shared sTempBox, so later calls overwrite
		// it.
		BglLocalWorld ucs = sTempWorld.get();
		getFixedTransform(ucs, 1);
		float x = initWidth * MiniBgl.EGL_FloatFromFixed(ucs.m_X.getX());
		float y = initHeight * MiniBgl.EGL_FloatFromFixed(ucs.m_Y.getY());
		float posX = MiniBgl.EGL_FloatFromFixed(ucs.m_Base.getX());
		float posY = MiniBgl.EGL_FloatFromFixed(ucs.m_Base.getY());
		float posZ = MiniBgl.EGL_FloatFromFixed(ucs.m_Base.getZ());
		BGLBox bound = sTempBox.get();
		bound.getMin().setXYZ(posX-x/2, posY-y/2, posZ);
		bound.getMax().setXYZ(posX+x/2, posY+y/2, posZ);
		bound.init();
		return bound;
	}
    
    //Set the key frame index
	public void setKeyFrame(int frameNumber){
		MiniBgl.bglSetObjectKeyFrame(this, frameNumber);
	}
	
	//Get current key frame index
    public int getKeyFrame(){
    	BglInt frame = sTempValue.get();
		MiniBgl.bglGetObjectKeyFrame(this, frame);
		return frame.mValue;
	}
	
    //Set last key frame to animate
    public void backKeyFrame(){
		MiniBgl.bglBackObjectKeyFrame(this);
	}
	
    //Set next key frame to animate
	public void nextKeyFrame(){
		MiniBgl.bglNextObjectKeyFrame(this);
	}
	
	//Get the axis aligned bounding box of the object
	public BglBoundBox getBoundingBox(){
		return getBoundingBox(mBox);
	}
	
	//Get the axis aligned bounding box of the object
	public BglBoundBox getBoundingBox(BglBoundBox box){
		if(box==null)
			box = new BglBoundBox();
		MiniBgl.bglGetObjectBoundingBox(this, box);
		return box;
	}
	
	public BGLBox getFloatBoundingBox(){
		return new BGLBox(getBoundingBox());
	}
	
	/**Test whether a ray being projected hits a mesh or not.
	 * 
	 * @param from Ray start point.
	 * @param ray Vector of ray.
	 * @param hitV Hit point
	 * @param mode Camera mode. 0:Perspective , 1:Orthogonal.
	 * @return True if hit, otherwise false.
	 */
	public boolean rayHitObject(BglVector from, BglVector ray, BglVector hitV, int mode){
		// Untouchable objects never report a hit; otherwise a zero return from MiniBgl counts as a
		// hit, with the hit point left in hitV.
		return isTouchable && MiniBgl.bglRayHitObject(from, ray, this, hitV, mode)==0;
	}
	
	public BGLObject rayHitChildren(BglVector from, BglVector ray, BglVector hitV, int mode){
		// Returns the first child in list order that is hit, not the nearest;
		// rayHitChildrenInFront picks the nearest.
		mHitObject = null;
		for(BGLObject o:mChildrenList){
			if(o.rayHitObject(from, ray, hitV, mode)){
				mHitObject = o;
				break;
			}
		}
		return mHitObject;
	}
	
	/**Return the child object hit first to the special point. 
	 * 
	 * @param from
	 * @param ray
	 * @param hitV
	 * @param mode Camera mode
	 * @return
	 */
	public BGLObject rayHitChildrenInFront(BglVector from, BglVector ray, BglVector hitV, int mode){
		BGLObject hitObj = null;
		BglVector hitPos = null;
		double distance = Double.MAX_VALUE;
		// Each test overwrites hitV, so the nearest point is copied into hitPos and written back
		// after the loop. Distance is measured from from to the hit point, and a later equal
		// distance doesn't replace an earlier one.
		for(BGLObject o:mChildrenList){
			if(o.rayHitObject(from, ray, hitV, mode)){
				BGLFloatVector hitPoint = new BGLFloatVector(hitV);
				BGLFloatVector offset = new BGLFloatVector(from, hitPoint);
				double norm = offset.getNorm();
				if(norm < distance){
					distance = norm;
					hitObj = o;
					hitPos = new BglVector(hitV);
				}
			}
		}
		if(hitPos != null)
			hitV.setAs(hitPos);
		return hitObj;
	}
	
	/**
	 * ACTION_DOWN picks the nearest hit child and, if that child accepts, keeps it in mHitObject
	 * so MOVE and UP go straight to it; otherwise this object's touch listener, or onTouchEvent
	 * when none is set, decides isTouching. MOVE and UP are handled only while isTouching, and UP
	 * ends the gesture by clearing both fields.
	 */
	public boolean dispatchTouchEvent(BGLCamera camera, MotionEvent event) {
		boolean result = true;
		if (!isTouchable)
			result = false;
		else {
			int x = (int) event.getX();
	        int y = (int) event.getY();
			BglVector cameraSV = camera.getShootingVector(x, y);
			BGLObject o;
			switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN:
				mHitObject = null;
				// An invisible object refuses the gesture without testing its children.
				if (!isVisible()) {
					result = false;
					break;
				}

				BglVector position = camera.getFixedPosition();
				if (!mChildrenList.isEmpty()) {
					o = rayHitChildrenInFront(position, cameraSV, mHitVector, 1);
					if (o != null && o.dispatchTouchEvent(camera, event)) {
						isTouching = true;
						mHitObject = o;
						break;
					}
				}
				if (mOnTouchListener != null) {
					isTouching = mOnTouchListener.onTouchEvent(this, camera,
							event);
				} else {
					isTouching = onTouchEvent(camera, event);
				}
				result = isTouching;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (isTouching) {
					if (mHitObject != null) {
						// The child's return value is ignored here; isTouching stays true until
						// UP.
						mHitObject.dispatchTouchEvent(camera, event);
					} else {
						if (mOnTouchListener != null) {
							isTouching = mOnTouchListener.onTouchEvent(this,camera, event);
						} else {
							isTouching = onTouchEvent(camera, event);
						}
					}
				}
				result = isTouching;
				break;
				
			case MotionEvent.ACTION_UP:
				if (isTouching) {
					if (mHitObject != null) {
						mHitObject.dispatchTouchEvent(camera, event);
					} else {
						if (mOnTouchListener != null) {
							isTouching = mOnTouchListener.onTouchEvent(this, camera, event);
						}
						else {
							isTouching = onTouchEvent(camera, event);
						}
					}
				}
				result = isTouching;
				isTouching = false;
				mHitObject = null;
				break;
				
			default:
				result = isTouching;
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		boolean result = true;
		if(!isClickable)
			result = false;
		else{
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				break;
			
			case MotionEvent.ACTION_MOVE:
				break;
			
			case MotionEvent.ACTION_UP:
				if(mOnClickListener!=null){
					int x = (int) event.getX();
			        int y = (int) event.getY();
					BglVector cameraSV = camera.getShootingVector(x, y);
					BglVector position = camera.getFixedPosition();
					if(rayHitObject(position, cameraSV, mHitVector, 1))
						mOnClickListener.onClick(BGLObject.this);
				}
				break;
			}
		}
		return result;
	}
	
	@Override
	public void setOnClickListener(BGLClickable.OnClickListener listener){
		// Setting a listener also makes the object clickable; passing null leaves it clickable.
		setClickable(true);
		mOnClickListener = listener;
	}
	
	@Override
	public void setOnTouchListener(BGLTouchable.OnTouchListener listener){
		mOnTouchListener = listener;
	}
	
	public BGLObject getHitChild(){
		return mHitObject;
	}
	
	public void setEffect(BGLEffect effect){
		MiniBgl.bglSetObjectEffect(this, effect);
	}
	
	public void clearEffect() {
		MiniBgl.bglSetObjectEffect(this, BGLHandle.NULL_HANDLE);
	}
	
	//Get the alpha of the object
    public float getAlpha(){
		// MiniBgl keeps alpha in fixed point; this converts it back to float.
		return MiniBgl.EGL_FloatFromFixed(getFixedAlpha());
	}
	
	protected int getFixedAlpha(){
		BglInt alpha = sTempValue.get();
		MiniBgl.bglGetObjectAlpha(this, alpha);
		return alpha.mValue;
	}
	
	//Set the alpha of the object
	@Override
	public void setAlpha(float alpha) {
		int fixedAlpha = MiniBgl.EGL_FixedFromFloat(alpha);
		MiniBgl.bglSetObjectAlpha(this, fixedAlpha);
	}

	protected void setFixedAlpha(int fixedAlpha) {
		MiniBgl.bglSetObjectAlpha(this, fixedAlpha);
	}
	
	/**
	 * Direct cached children only; no recursion.
	 */
	protected void setChildrenAlpha(int fixedAlpha) {
		int size = mChildrenList.size();
		for (int i = 0; i < size; i++)
			mChildrenList.get(i).setFixedAlpha(fixedAlpha);
	}
	
	public void setChildrenAlpha(float alpha) {
		int fixedAlpha = MiniBgl.EGL_FixedFromFloat(alpha);
		setChildrenAlpha(fixedAlpha);
	}
	
    //Get the position of this object
	public BglVector getFixedPosition(int mode){
		// Returns the shared sTempVec, which setPosition and other calls reuse; getPosition(dest,
		// mode) copies it out.
		BglVector pos = sTempVec.get();
		MiniBgl.bglGetObjectPosition(this, pos, mode);
		return pos;
	}
	
	public BGLFloatVector getPosition(BGLFloatVector dest, int mode){
		if(dest==null)
			dest = new BGLFloatVector();
		dest.setAs(getFixedPosition(mode));
		return dest;

	}
    
    public BGLFloatVector getPosition(int mode){
    	// The result is the shared sTempFloatVec, overwritten by its next user, such as
    	// setCenterOfMass.
    	return getPosition(sTempFloatVec.get(), mode);
    }
    
    public Point getScreenPosition(BGLCamera camera){
    	// Projects the absolute position to the screen and truncates each coordinate toward zero.
    	BglVector pos = getFixedPosition(1);
    	BglVector scrPos = sTempVec.get();
    	MiniBgl.bglTransformToScreenPosition(pos, camera, scrPos);
    	return new Point((int)MiniBgl.EGL_FloatFromFixed(scrPos.getX()), (int)MiniBgl.EGL_FloatFromFixed(scrPos.getY()));
    }
    
    public void setPositionFixed(BglVector pos, int mode){
    	// Mode 1 treats pos as absolute and any other mode as an offset; mUCS.base follows the
    	// same rule so the Java copy matches.
    	MiniBgl.bglSetObjectPosition(this, pos, mode);
    	if(mode==1)
			mUCS.base.setAs(pos);
    	else
    		mUCS.base.add(pos);
    }
    
	//Set the position of this object
	@Override
	public void setPosition(BGLFloatVector pos, int mode){
		BglVector vec = pos.asBglVector(sTempVec.get());
		MiniBgl.bglSetObjectPosition(this, vec, mode);
		if(mode==1)
			mUCS.base.setAs(pos);
		else
			mUCS.base.add(pos);
	}
	
	//Set the position of this object
	public void setPosition(BGLFloatVector pos){
		setPosition(pos, 1);
	}
	
	/**Set center of mass of this object by specifying its position.The position will be adjust if it's required. 
	 * 
	 * @param pos
	 */
	public void setCenterOfMass(BGLFloatVector pos){
		// Places the object so its box midpoint lands on pos, since base = pos + mComOffset. With
		// offset (4,-2,-3), pos (1,2,3) puts the base at (5,0,0).
		BGLFloatVector vector = sTempFloatVec.get();
		vector.setAs(pos).add(mComOffset);
		setPosition(vector, 1);
	}
	
	public BGLFloatVector getCenterOfMassOffset(){
		return sTempFloatVec.get().setAs(mComOffset);
	}
	
	public void rotateFixed(BglVector rotation, int mode){
		// The rotation is composed natively, so mUCS is read back afterwards rather than computed
		// in Java.
		MiniBgl.bglRotateObject(this, rotation.getX(), rotation.getY(), rotation.getZ(), mode);
		getTransform(mUCS,1);
	}

    //Rotate this object
	public void rotate(BGLFloatVector rotation, int mode){
		BglVector tempVec = sTempVec.get();
		rotation.asBglVector(tempVec);
		MiniBgl.bglRotateObject(this, tempVec.getX(), tempVec.getY(), tempVec.getZ(), mode);
		getTransform(mUCS, 1);
	}
	
	public void rotate(float x, float y, float z, int mode){
		MiniBgl.bglRotateObject(this, MiniBgl.EGL_FixedFromFloat(x),MiniBgl.EGL_FixedFromFloat(y),MiniBgl.EGL_FixedFromFloat(z), mode);
		getTransform(mUCS,1);
	}
	
	public void rotate(int x, int y, int z, int mode){
		// Integer angles are cast to float, not treated as fixed-point values.
		rotate((float)x, (float)y, (float)z, mode);
	}
	
    //Rotate this object with a quaternion
	public void rotateQuatFixed(BglVector axis, int fixedDeg, int mode){
		MiniBgl.bglRotateObjectQuat(this, axis, fixedDeg, mode);
		getTransform(mUCS, 1);
	}
	
	public void rotateQuat(BGLFloatVector axis, float deg, int mode){
		int degree = MiniBgl.EGL_FixedFromFloat(deg);
		rotateQuatFixed(axis.asBglVector(sTempVec.get()), degree, mode);
	}
	
	public void rotateQuat(BGLFloatVector axis, float deg){
		rotateQuat(axis, deg, 1);
	}
	
	/**Rotate this object by a quaternion.
	 * 
	 * @param q
	 * @param mode
	 */
	public void rotateQuat(BGLQuaternion q, int mode){
		// A unit quaternion's scalar is cos(angle/2), so the angle in degrees is acos·360/π;
		// scalar 0.7071 gives 90 degrees about q's vector part.
		float degree = (float)(Math.acos(q.getScalar())*360/Math.PI);
		rotateQuat(q.getVector(), degree, mode);
	}
	
	public void rotateLine(BGLFloatLine line, float deg){
		// Shifts the position by minus its projection o on the line, rotates about the line
		// direction in mode 1, then adds o back to the position read afterwards and refreshes
		// mUCS.
		BGLFloatVector pos = getPosition(1);
		BGLFloatVector o = line.getProjection(pos);
		pos.substract(o);
		setPosition(pos, 1);
		rotateQuat(line.getDirection(), deg, 1);
		pos.setAs(getPosition(1)).add(o);
		setPosition(pos, 1);
		getTransform(mUCS, 1);
	}
	
	
	/**Reset every rotation of this object.
	 * 
	 */
	public void resetSelfRotation(){
		// Position and scale are copied first because resetTransform overwrites mUCS, whose scale
		// getScale returns directly; the result is the initial rotation with the current position
		// and scale.
		BglVector pos = getFixedPosition(1);
    	BGLFloatVector scale = sTempFloatVec.get().setAs(getScale());
		resetTransform();
		mUCS.setBase(pos);
		mUCS.setScale(scale);
		setTransform(mUCS, 1);
		
	}
	
	public void resetTransform(){
		setTransform(mInitialUCS, 1);
	}
	
	//Start animating the object
	public BGLObjectPropertyAnimator animate() {
		// One animator per object, created on first use and reused.
		if(mAnimator==null)
			mAnimator = new BGLObjectPropertyAnimator(this);
		return mAnimator;
	}
	
	/**
	 * 刪除Object
	 */
	public void delete(){
		// Afterwards the object has no world, so methods that pass mWorld on, such as
		// getObjectByName, pass null.
		mTransformStack = null;
		MiniBgl.bglDeleteObject(this);
		if(mAnimator!=null)
			mAnimator.cancel();
		clearAnimation();
		mWorld = null;
		mOnClickListener = null;
		mTag = null;
	}
	
	/**
	 * Load material by name.
	 * @param materialName Material name
	 * @return Material object
	 */
	public BGLMaterial getMaterialByName(String materialName){
		// Loaded once per name and cached; later calls return the same material, and onRelease
		// releases each cached one.
		BGLMaterial material = mMaterialMap.get(materialName);
		if(material==null){
			material = BGLMaterial.loadMaterial(this, materialName);
			mMaterialMap.put(materialName, material);
		}

		return material;
	}
	
	public int getKeyFrameLength(){
		BglInt length = sTempValue.get();
		MiniBgl.bglGetObjectKeyFrameLength(this, length);
		return length.mValue;
	}
	
	/**Get object transform UCS. The returned object is shared and overwritten by later calls.
	 * 
	 * @param mode
	 * @return
	 */
	public BglLocalWorld getFixedTransform(int mode){
		BglLocalWorld ucs = sTempWorld.get();
		MiniBgl.bglGetObjectTransform(this, ucs, mode);
		return ucs;
	}
	
	public BglLocalWorld getFixedTransform(BglLocalWorld world, int mode){
		if(world==null)
			world = new BglLocalWorld();
		// Copies out of the shared scratch so the caller's object survives later calls.
		world.setAs(getFixedTransform(mode));
		return world;
	}
	
	public BGLFloatLocalWorld getTransform(BGLFloatLocalWorld world, int mode){
		BglLocalWorld ucs = getFixedTransform(mode);
		if(world==null)
			world = new BGLFloatLocalWorld(ucs);
		else
			world.setAs(ucs);
		return world;
	}
	
	public BGLFloatLocalWorld getTransform(int mode){
		return getTransform(null, mode);
	}
	
	/**Set fixed-point local world transform matrix.
	 * 
	 * @param transformMatrix The fixed-point matrix.
	 * @param mode
	 */
	public void setTransformFixed(BglLocalWorld transformMatrix, int mode){
		// mUCS is updated alongside the native call so later scale and box computations use this
		// matrix.
		mUCS.setAs(transformMatrix);
		MiniBgl.bglSetObjectTransform(this, transformMatrix, mode);
	}

	/**Set transform matrix. Note that it will be converted to fixed-point representation.
	 * 
	 * @param transform A matrix
	 */
	public void setTransform(BGLFloatLocalWorld transform, int mode){
		mUCS.setAs(transform);
		BglLocalWorld ucs = sTempWorld.get();
		transform.asBglLocalWorld(ucs);
		MiniBgl.bglSetObjectTransform(this, ucs, mode);
	}
	
	public void setPositionAndRotation(BGLFloatVector pos, BGLQuaternion q, int mode){
		// Mode 1 starts from the initial rotation at pos, mode 0 offsets the current base by pos,
		// and other modes keep mUCS; after mUCS is sent in mode 1, q is applied with mode 0.
		if(mode==1){
			mUCS.setMatrix(mInitialUCS.matrix);
			mUCS.setBase(pos);
		}else if(mode==0){
			mUCS.base.add(pos);
		}
		setTransform(mUCS,1);
		rotateQuat(q, 0);
	}
	
	/**
	 * Get the object parallel to world axis bounding box.
	 * @return
	 */
	public BGLBox getAABoundingBox(BGLBox bbox){
		if(bbox==null)
			bbox = new BGLBox();
		// Takes the native local box, then maps its min and max corners into world space with the
		// cached mUCS rather than the native transform. The result also overwrites mBox.
		MiniBgl.bglGetObjectBoundingBox(this, mBox);
		BglLocalWorld ucs = sTempWorld.get();
		mUCS.asBglLocalWorld(ucs);
		MiniBgl.GlobalBase(mBox.m_BB_Min, ucs,mBox.m_BB_Min);
		MiniBgl.GlobalBase(mBox.m_BB_Max, ucs,mBox.m_BB_Max);
		bbox.m_BB_Min.setAs(mBox.m_BB_Min);
		bbox.m_BB_Max.setAs(mBox.m_BB_Max);
		bbox.init();
		return bbox;
	}
	
	public BGLFloatLocalWorld getInitialTransformMatrix(){
		// Captured once; later transform changes don't alter it.
		if(mInitialUCS == null){
			mInitialUCS = new BGLFloatLocalWorld();
			BglLocalWorld ucs = sTempWorld.get();
			MiniBgl.bglGetObjectTransform(this, ucs, 1);
			mInitialUCS.setAs(ucs);
		}
		return mInitialUCS;
	}
	
	public float getBoundingSphereRadius(){
		BglInt radius = sTempValue.get();
		MiniBgl.bglGetObjectSphere(this, radius);
		return MiniBgl.EGL_FloatFromFixed(radius.getValue());
	}
	
	/**Get the object pivot point.
	 * 
	 * @return Pivot point in world.
	 */
	public BglVector getPivot(){
		// Writes into the per-object mPivot, so the returned vector changes on the next call.
		MiniBgl.bglGetObjectGlobalPivot(this, mPivot);
		return mPivot;
	}
	
	/**Return the global position of center of mass of this object in world.
	 * 
	 * @return
	 */
	public BGLFloatVector getCenterOfMass(){
		// Position minus mComOffset; the returned vector is the shared sTempFloatVec.
		BGLFloatVector vec = getPosition(1);
		vec.substract(mComOffset);
		return vec;
	}
	
	public void setTag(Object tag){
		mTag = tag;
	}
	
	public Object getTag(){
		return mTag;
	}
	
	public void setId(int id){
		mId = id;
	}
	
	public int getId(){
		return mId;
	}
	
	@Override
	public void control() {
		// Pre-order: this object's animation step runs before each child's control().
		onAnimationControl();
		int size = mChildrenList.size();
		for (int i = 0; i < size; i++)
			mChildrenList.get(i).control();
	}
	
	/**Release objects and its textures and materials.
	 * 
	 */
	public void release() {
		// Children are released first, depth-first; a child's BGLError is rethrown with both
		// names, so the message chain shows the path, and the remaining children are skipped.
		if (!mChildrenList.isEmpty()) {
			for (BGLObject obj : mChildrenList) {
				try {
					obj.release();
				} catch (BGLError e) {
					throw new BGLError("unable to release sub-object : " + obj.mName + ", of object : " + mName, e);
				}
			}
		}

		onRelease();
	}
    
	protected void onRelease() {
		
		for (Map.Entry<String, BGLMaterial> entry : mMaterialMap.entrySet()) {
			BGLMaterial material = entry.getValue();
			material.release();
		}
	}
	
	public static void clearLoadedRecord(){
		// Only clears the name record; loaded objects are not affected.
		sLoadedObjects.clear();
	}
	
	public BGLObject duplicate(int copyMode) {
		// Uses the runtime class, so subclasses must expose a public (BGLWorld, String, Boolean)
		// constructor. The copy starts with empty child and material caches and takes its own
		// initial transform in initTransforms. Reflection failures return null, while
		// BGLObjectDuplicateError propagates.
		Class<? extends BGLObject> clazz = getClass();
		try {
			Constructor<? extends BGLObject> c = clazz.getConstructor(BGLWorld.class, String.class, Boolean.class);
			BGLObject o = c.newInstance(mWorld, mName, false);
			int ret = MiniBgl.bglDuplicateObject(this, o, copyMode);
			if (ret != 0)
				throw new BGLObjectDuplicateError("unable to duplicate object : " + mName + " of handle : "+ getHandle());
			o.initTransforms();
			return o;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean hasObjectLoaded(String name) {
		return sLoadedObjects.contains(name.toUpperCase());
	}
	
	@Override
	public void setTouchable(boolean touchable){
		isTouchable = touchable;
	}
	
	@Override
	public boolean isTouchable(){
		return isTouchable;
	}
	
	@Override
	public int saveTransform() {
		// The first save puts mInitialUCS at the bottom, so restoring past every save returns to
		// the initial transform. The returned index equals the number of saved entries: the first
		// save gives [initial, s1] and returns 1.
		if(mTransformStack==null){
			mTransformStack = new Stack<BGLFloatLocalWorld>();
			mTransformStack.push(mInitialUCS);
		}
		BGLFloatLocalWorld ucs = new BGLFloatLocalWorld();
		getTransform(ucs, 1);
		mTransformStack.push(ucs);
		return mTransformStack.size()-1;
	}
	
	@Override
	public int getSavedTransformCount(){
		// Excludes the bottom initial entry.
		return mTransformStack==null?0:mTransformStack.size() - 1;
	}

	@Override
	public void restoreTransform() {
		if(mTransformStack!=null) {
			// Pops and applies the top entry; restoring with only the initial entry left applies
			// it and drops the stack to null.
			BGLFloatLocalWorld ucs = mTransformStack.pop();
			setTransform(ucs, 1);
			if(mTransformStack.isEmpty())
				mTransformStack = null;
		}
	}
	
	@Override
	public void restoreTransformToCount(int saveCount) {
		if (mTransformStack != null) {
			BGLFloatLocalWorld ucs = null;
			// Pops until size is at most saveCount and applies the last popped, the entry at index
			// saveCount. With [initial, s1, s2] and saveCount 1, s2 and s1 are popped and s1
			// applied; if nothing is popped, nothing is applied.
			while (mTransformStack.size() > saveCount)
				ucs = mTransformStack.pop();
			if(ucs!=null)
				setTransform(ucs, 1);
			if (mTransformStack.isEmpty())
				mTransformStack = null;
		}
	}
	
	@Override
	public void discardTransform() {
		if(mTransformStack != null) {
			// Drops the top entry without applying it.
			mTransformStack.pop();
			if (mTransformStack.isEmpty())
				mTransformStack = null;
		}
	}
	
	@Override
	public void discardTransformToCount(int saveCount) {
		if(mTransformStack != null) {
			// Pops down to saveCount like restoreTransformToCount, but applies no entry.
			while(mTransformStack.size() > saveCount)
				mTransformStack.pop();
			if (mTransformStack.isEmpty())
				mTransformStack = null;
		}
	}
	
	public void post(Runnable r) {
		mHandler.post(r);
	}
	
	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}
}
