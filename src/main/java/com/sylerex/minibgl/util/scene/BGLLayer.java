/*
 * Keeps a tree of layers, where each layer owns its controlled objects, images and touchable
 * objects, plus child layers keyed by z-depth. Adding or removing any of these only sets a dirty
 * flag. The matching check method later rebuilds a snapshot array, and the frame loop, render,
 * touch, pause, resume, release and restore passes walk that array instead of the live
 * collections. Because SparseArray values come back in ascending key order, children are visited
 * from low to high z in control, render and resume, and from high to low in pause, release and
 * touch dispatch. A static per-world counter, shared by every layer, switches touch dispatch for a
 * world on the conductor on or off.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLObjectInflater;
import com.sylerex.minibgl.util.BGLTouchable;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.util.BGTAssetManager;
import com.sylerex.util.ProxyUtil;

import java.util.ArrayList;

public abstract class BGLLayer extends BGLBaseController implements BGLLayerControllable {
	
	private BGLLayer mParent = null;
	/**
	 * Counts touchable objects per world handle across all layers. The first registration in a
	 * world enables dispatch for it, and the last removal disables it.
	 */
	static SparseIntArray sTouchWorldCount = new SparseIntArray();
	
	protected ArrayList<BGLObject> mControlledObjects = new ArrayList<BGLObject>();
	protected ArrayList<BGLObject> mTouchableObjects = new ArrayList<BGLObject>();
	protected ArrayList<BGLImage> mImages = new ArrayList<BGLImage>();
	
	/**
	 * True only while destroy() is running.
	 */
	boolean isFinishing = false;
	boolean isDestroyed = false;
	private int mId = 0;
	
	boolean isTouchable = true;
	protected BGLTouchable.OnTouchListener mOnTouchListener = null;
	
	/**
	 * Starts true and is cleared when a gesture goes unhandled. Non-DOWN events are then ignored
	 * until the next DOWN arrives on a touchable layer.
	 */
	private boolean wasTouchHandled = true;	
	/**
	 * Child layer that accepted the current gesture's DOWN event. The rest of that gesture is
	 * routed to it.
	 */
	private BGLLayer mHitController = null;

	BGLFloatVector mTempVector = new BGLFloatVector();

	protected boolean shouldCheckImages = false;
	private BGLImage[] mImagesToTouch = null;
	
	protected boolean shouldCheckTouchables = false;
	private BGLObject[] mObjectsToTouch = null;
	
	private boolean shouldCheckControllables = false;
	/**
	 * Scratch buffer for copying the object and image lists. It is reused and only grows, up to
	 * the larger of the two list sizes.
	 */
	private BGLAnimatable[] mTemp = null;
	private BGLAnimatable[] mObjectsToControl = null;
	
	/**
	 * Holds at most one child per z-depth key. The snapshot arrays above are null whenever their
	 * source is empty.
	 */
	SparseArray<BGLLayer> mLayerControllers = new SparseArray<BGLLayer>();
	boolean shouldCheckLayers = false;
	private BGLLayer[] mLockedLayers = null;
	
	private BGLScenesConductor mConductor;
	
	
	public BGLLayer(BGLLayer parent) {
		this(parent, null);
	}
	
	/**
	 * The conductor comes from the parent. With a null parent it stays null, so getContext returns
	 * null and the asset getters depend on a subclass overriding getConductor. The id comes from
	 * an unnamespaced "id" attribute and defaults to 0.
	 */
	public BGLLayer(BGLLayer parent, AttributeSet attrs) {
		mParent = parent;
		if (parent != null) {
			mConductor = parent.getConductor();
		}
		if (attrs != null) {
			mId = attrs.getAttributeResourceValue(null, "id", 0);
		}
	}
	
	
	//
	//
	//	ANCESTORS / DESCENDANCE
	//
	//
	
	
	public void setId(int id) {
		mId = id;
	}

	
	public int getId() {
		return mId;
	}
	
	
	/**
	 * Depth-first search that returns the first match. Id 0 always yields null. Children are
	 * searched from the highest z-depth down.
	 */
	public BGLLayer findLayerById(int id) {
		BGLLayer controller = this;
		if (id == 0) {
			controller = null;
			
		} else if (mId != id) {
			if (mLayerControllers != null) {
				for (int i = mLayerControllers.size() - 1; i >= 0; --i) {
					controller = mLayerControllers.valueAt(i).findLayerById(id);
					if (controller != null) {
						return controller;
					}
				}
			}
			
			controller = null;
		}
		
		return controller;
	}
	
	
	/**
	 * Searches through each controlled object's own findObjectById first, then the child layers
	 * from the highest z-depth down. Images are not searched.
	 */
	public BGLObject findObjectById(int id) {
		if (id != 0) {
			for (BGLObject o : mControlledObjects) {
				BGLObject obj = o.findObjectById(id);
				if (obj != null) {
					return obj;
				}
			}
			
			if (mLayerControllers != null) {
				for (int i = mLayerControllers.size() - 1; i >= 0; --i) {
					BGLObject obj = mLayerControllers.valueAt(i).findObjectById(id);
					if (obj != null) {
						return obj;
					}
				}
			}
		}
		
		return null;	
	}
	
	
	public ResCombineManager getCombineManager() {
		return getConductor().getCombineManager();
	}
	
	
	public BGTAssetManager getBGTAssets() {
		return getConductor().getBGTAssets();
	}
	
	
	public BGLObjectInflater getObjectInflater() {
		return getConductor().getObjectInflater();
	}
	
	
	public boolean isDestroyed() {
		return isDestroyed;
	}
	
	
	public boolean isFinishing() {
		return isFinishing;
	}
	
	
	
	//
	//
	//	DESTROY
	//
	//
	
	
	public void destroy() {
		// The order is: release touch counts, release resources, delete objects and images, then
		// run onDestroy bottom-up.
		isFinishing = true;
		
		decrementWorldTouchCountRecursive();
		callReleaseResourcesRecursive();
		deleteControllablesRecursive();
		callOnDestroyRecursive();
				
		mLayerControllers.clear();
		isFinishing = false;
	}
	
	
	
	/**
	 * Children get onDestroy before their parent. The isDestroyed guard stops a child from being
	 * notified twice when destroy is repeated.
	 */
	protected void callOnDestroyRecursive() {
		if (mLayerControllers != null) {
			for (int i = mLayerControllers.size() - 1; i >= 0; --i) {
				BGLLayer controller = mLayerControllers.valueAt(i);
				if (!controller.isDestroyed) {
					controller.callOnDestroyRecursive();
					controller.isDestroyed = true;
				}
			}
		}
		
		onDestroy();
		isDestroyed = true;
	}
	
	
	
	/**
	 * Needs no loop of its own, because releaseResources already recurses into the children.
	 */
	protected void callReleaseResourcesRecursive() {
		releaseResources();
	}
	
	
	
	/**
	 * Children are deleted before this layer's own objects and images. Clearing both lists makes a
	 * second call delete nothing.
	 */
	protected void deleteControllablesRecursive() {
		if (mLayerControllers != null) {
			for (int i = mLayerControllers.size() - 1; i >= 0; --i) {
				mLayerControllers.valueAt(i).deleteControllablesRecursive();
			}
		}
		for (BGLObject obj : mControlledObjects) {
			obj.delete();
		}
		for (BGLImage img : mImages) {
			img.delete();
		}
		
		mControlledObjects.clear();
		mImages.clear();
	}
	
	
	
	/**
	 * Each touchable object lowers its world's count once. The list is then cleared so a repeat
	 * call has nothing left to decrement.
	 */
	protected void decrementWorldTouchCountRecursive() {
		if (mLayerControllers != null) {
			for (int i = mLayerControllers.size() - 1; i >= 0; --i) {
				mLayerControllers.valueAt(i).decrementWorldTouchCountRecursive();
			}
		}
		for (BGLObject obj : mTouchableObjects) {
			decrementWorldTouchCount(obj);
		}
		
		mTouchableObjects.clear();
	}
	
	
	
	public void onDestroy() {
		
	}
	
	
	
	//
	//
	//	PAUSE
	//
	//
	
	
	protected void performPause() {
		// Pause runs children first, from the highest z, and then this layer's onPause. Resume
		// below runs in the reverse order.
		checkLayers();
		if (mLockedLayers != null) {
			int N = mLockedLayers.length;
			for (int i = N - 1; i >= 0; --i) {
				BGLLayer layer = mLockedLayers[i];
				layer.performPause();
			}
		}
		onPause();		
	}
	
	
	
	public void onPause() {
		
	}
	
	
	
	//
	//
	//	RESUME
	//
	//
	
	
	protected void performResume() {
		checkLayers();
		onResume();
		if (mLockedLayers != null) {
			int N = mLockedLayers.length;
			for (int i = 0; i < N; ++i) {
				BGLLayer layer = mLockedLayers[i];
				layer.performResume();
			}
		}
	}
	
	
	
	public void onResume() {
		
	}
	
	
	
	//
	//
	//	CONFIGURATION CHANGES.
	//
	//
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfigs) {
		
	}
	
	
	
	/**
	 * Notifies this layer first, then the children in ascending z-depth.
	 */
	protected void dispatchConfigurationChanged(Configuration newConfigs) {
		checkLayers();
		onConfigurationChanged(newConfigs);
		if (mLockedLayers != null) {
			int N = mLockedLayers.length;
			for (int i = 0; i < N; ++i) {
				BGLLayer layer = mLockedLayers[i];
				layer.dispatchConfigurationChanged(newConfigs);
			}
		}
	}
	
	
	//
	//
	//	OPENGL SURFACE RELATED.
	//
	//
	
	
	protected void releaseResources() {
		// Children release first, from the highest z. Any BGLError from an object is rethrown with
		// the object's name and the layer's class name. The control snapshot is marked stale, and
		// onReleaseResources runs last, matching its interface contract.
		checkLayers();
		if (mLockedLayers != null) {
			int N = mLockedLayers.length;
			for (int i = N - 1; i >= 0; --i) {
				BGLLayer layer = mLockedLayers[i];
				layer.releaseResources();
			}
		}
		for (BGLObject obj : mControlledObjects) {
			try {
				obj.release();
			} catch (BGLError e) {
				throw new BGLError("unable to release obj : " + obj.getName()
						+ " in release resources of controller : "
						+ getClass().getSimpleName(), e);
			}
		}
		
		shouldCheckControllables = true;
		onReleaseResources();
	}
	
	
	
	/**
	 * Mirrors releaseResources: this layer restores before its children, which are visited in
	 * ascending z.
	 */
	protected void restoreResources() {
		onRestoreResources();
		checkLayers();
		if (mLockedLayers != null) {
			int N = mLockedLayers.length;
			for (int i = 0; i < N; ++i) {
				BGLLayer layer = mLockedLayers[i];
				layer.restoreResources();
			}
		}
	}
	
	
	
	/**
	 * Draws own images in list order, then onRenderImage, then children in ascending z, so higher
	 * depths draw later. It uses the child snapshot as last built, without calling checkLayers.
	 */
	public void renderImage() {
		int N = mImages.size();
		for (int i = 0; i < N; ++i) {
			BGLImage img = mImages.get(i);
			img.draw();
		}
		onRenderImage();
		
		if (mLockedLayers != null) {
			int M = mLockedLayers.length;
			for (int i = 0; i < M; ++i) {
				BGLLayer layer = mLockedLayers[i];
				layer.renderImage();
			}
		}
	}
	
	
	
	public void onRenderImage() {
		
	}
	
	
	
	//
	//
	//	TOUCH EVENT RELATED
	//
	//
	
	
	@Override
	public final void setTouchable(boolean touchable) {
		isTouchable = touchable;
	}
	
	
	
	@Override
	public final boolean isTouchable() {
		return isTouchable;
	}
	
	
	
	@Override
	public final void setOnTouchListener(OnTouchListener listener) {
		this.mOnTouchListener = listener;
	}
	
	
	
	/**
	 * On DOWN, touchable children are tried from the highest z, and the first one returning true
	 * becomes mHitController. If none does, the listener handles the event, or onTouchEvent if
	 * there is no listener. For example: DOWN is unhandled, MOVE returns false untouched, and the
	 * next DOWN starts over.
	 */
	protected boolean dispatchTouchEvent(BGLCamera camera, MotionEvent event) {
		wasTouchHandled = (isTouchable && event.getAction() == MotionEvent.ACTION_DOWN)
				|| wasTouchHandled;
		
		if (wasTouchHandled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mHitController = null;
				wasTouchHandled = false;
				checkLayers();
				if (mLockedLayers != null) {
					int N = mLockedLayers.length;
					for (int i = N - 1; i >= 0; --i) {
						BGLLayer layer = mLockedLayers[i];
						if (layer.isTouchable) {
							wasTouchHandled = layer.dispatchTouchEvent(camera, event);
							if (wasTouchHandled) {
								mHitController = layer;
								break;
							}
						}
					}
				}
				if (mHitController == null) {
					// A listener takes precedence over onTouchEvent and is passed a null object
					// argument.
					wasTouchHandled = mOnTouchListener == null
						? onTouchEvent(camera, event)
						: mOnTouchListener.onTouchEvent(this, null, event);
				}

			} else {
				if (mHitController != null) {
					wasTouchHandled = mHitController.dispatchTouchEvent(camera, event);
				} else {
					wasTouchHandled = mOnTouchListener == null
							? onTouchEvent(camera, event)
							: mOnTouchListener.onTouchEvent(this, null, event);
				}
			}
		}

		return wasTouchHandled;
	}
	
	
	
	public boolean onInterceptTouchEvent(BGLCamera camera, MotionEvent ev) {
		return false;
	}
	
	
	
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		return false;
	}
	
	
	
	//
	//
	//	OBJECT RELATED.
	//
	//
	
	
	public final BGLLayer getParentController() {
		return mParent;
	}
	
	
	public BGLScenesConductor getConductor() {
		return mConductor;
	}
	
	@Override
	public Context getContext() {
		return mConductor != null ? mConductor.getContext() : null;
	}
	
	
	@Override
	public void onPreControl() {
		
	}
	
	
	
	@Override
	public void onPostControl() {
		
	}
	
	
	
	/**
	 * Shoots a ray from the camera's fixed position through screen point (x, y) and returns the
	 * distance to the hit written into hitV. For example, from (0,0,0) to a hit at (3,4,0) gives
	 * 5. A miss returns Double.MAX_VALUE, so minimum comparisons prefer real hits.
	 */
	protected static double getDistanceFromObject(BGLObject o, BGLCamera camera, 
			int x, int y, BglVector hitV, 
			int flag, BGLFloatVector temp) {

		BglVector ray = camera.getShootingVector(x, y);
		BglVector from = camera.getFixedPosition();

		if (o.rayHitObject(from, ray, hitV, flag)) {
			temp.setAs(hitV);
			temp.substract(from);
			return temp.getNorm();
			
		} else {
			return Double.MAX_VALUE;
		}
	}
	
	
	
	//
	//
	//	CONTROLLABLE RELATED.
	//
	//
	
	
	protected void addControlObject(BGLObject obj) {
		// Duplicates are ignored.
		if (!mControlledObjects.contains(obj)) {
			mControlledObjects.add(obj);
			shouldCheckControllables = true;
		}
	}
	
	
	
	/**
	 * Merges objects and then images into one array. For example, 2 objects and 3 images give
	 * length 5, with objects at 0–1 and images at 2–4. Only the first N or M entries of mTemp are
	 * copied, so leftovers from an earlier copy don't matter. Empty lists leave the array null.
	 */
	protected void checkControllables() {
		if (shouldCheckControllables) {
			mObjectsToControl = null;
			int N = mControlledObjects.size();
			int M = mImages.size();
			int max = Math.max(N, M);
			
			if (max > 0) {
				if (mTemp == null || mTemp.length < max) {
					mTemp = new BGLAnimatable[max];
				}
				
				mObjectsToControl = new BGLAnimatable[N + M];
				mControlledObjects.toArray(mTemp);
				System.arraycopy(mTemp, 0, mObjectsToControl, 0, N);
				mImages.toArray(mTemp);
				System.arraycopy(mTemp, 0, mObjectsToControl, N, M);
			}

			shouldCheckControllables = false;
		}
	}
	
	
	
	protected void removeControlObject(BGLObject obj) {
		mControlledObjects.remove(obj);
		shouldCheckControllables = true;
	}

	
	
	//
	//
	//	OBJECTS TO TOUCH
	//
	//
	
	
	protected void checkTouchableObjects() {
		// First refreshes each child, then counts, then copies: own touchables followed by each
		// child's flattened array in ascending z. For example, own 2, child A 1 and child B 3 give
		// 6 entries.
		if (shouldCheckTouchables) {
			checkLayers();
			int M = mTouchableObjects.size();
			if (mLockedLayers != null) {
				int N = mLockedLayers.length;
				for (int i = 0; i < N; ++i) {
					mLockedLayers[i].checkTouchableObjects();
					BGLObject[] objs = mLockedLayers[i].getLockedTouchableObjects();
					if (objs != null) {
						M += objs.length;
					}
				}
			}
			mObjectsToTouch = null;
			if (M > 0) {
				mObjectsToTouch = new BGLObject[M];
				mTouchableObjects.toArray(mObjectsToTouch);
				M = mTouchableObjects.size();
				if (mLockedLayers != null) {
					int N = mLockedLayers.length;
					for (int i = 0; i < N; ++i) {
						BGLObject[] objs = mLockedLayers[i].getLockedTouchableObjects();
						if (objs != null) {
							int l = objs.length;
							System.arraycopy(objs, 0, mObjectsToTouch, M, l);
							M += l;
						}
					}
				}
			}
			shouldCheckTouchables = false;
		}
	}
	
	
	
	/**
	 * Marks every ancestor too, so the flattened array at the root is rebuilt on the next check.
	 */
	protected void requestCheckTouchables() {
		if (mParent != null) {
			mParent.requestCheckTouchables();
		}
		shouldCheckTouchables = true;
	}
	
	
	
	protected BGLObject[] getLockedTouchableObjects() {
		return mObjectsToTouch;
	}
	
	
	
	/**
	 * Because duplicates are ignored, a world's count rises once per object per layer.
	 */
	protected void addTouchableObject(BGLObject obj) {
		if (!mTouchableObjects.contains(obj)) {
			mTouchableObjects.add(obj);
			incrementWorldTouchCount(obj);
			requestCheckTouchables();
		}
	}
	
	
	/**
	 * SparseIntArray.get returns 0 for a missing handle, which marks the world's first touchable
	 * object.
	 */
	private void incrementWorldTouchCount(BGLObject obj) {
		BGLWorld world = obj.getWorld();
		int count = sTouchWorldCount.get(world.getHandle());
		if (count == 0) {
			getConductor().setTouchDispatchWorld(world.getName(), true);
		}
		sTouchWorldCount.put(world.getHandle(), count + 1);

	}
	
	
	/**
	 * Decrements the world count and marks ancestors stale whether or not obj was in the list.
	 */
	protected void removeTouchableObject(BGLObject obj) {
		mTouchableObjects.remove(obj);
		decrementWorldTouchCount(obj);
		requestCheckTouchables();
	}
	
	
	/**
	 * When the count reaches zero or below, dispatch for the world is disabled and its entry is
	 * removed.
	 */
	private void decrementWorldTouchCount(BGLObject obj) {
		BGLWorld world = obj.getWorld();
		int count = sTouchWorldCount.get(world.getHandle());
		--count;
		if (count <= 0) {
			getConductor().setTouchDispatchWorld(world.getName(), false);
			sTouchWorldCount.delete(world.getHandle());
			
		} else {
			sTouchWorldCount.put(world.getHandle(), count);
		}
	}
	
	
	//
	//
	//	IMAGE RELATED...
	//
	//
	
	
	protected void addImage(BGLImage image) {
		// Unlike objects, images are not deduplicated. Each one joins both the control snapshot
		// and the touchable-image snapshot.
		mImages.add(image);
		
		shouldCheckControllables = true;
		requestCheckImages();
	}
	
	
	
	protected void removeImage(BGLImage image) {
		mImages.remove(image);
		
		shouldCheckControllables = true;
		requestCheckImages();
	}
	
	
	
	/**
	 * Same count-then-copy flattening as checkTouchableObjects, applied to images.
	 */
	protected void checkTouchableImages() {
		if (shouldCheckImages) {
			checkLayers();
			int M = mImages.size();
			if (mLockedLayers != null) {
				int N = mLockedLayers.length;
				for (int i = 0; i < N; ++i) {
					mLockedLayers[i].checkTouchableImages();
					BGLImage[] images = mLockedLayers[i].getLockedTouchableImages();
					if (images != null) {
						M += images.length;
					}
				}
			}
			mImagesToTouch = null;
			if (M > 0) {
				mImagesToTouch = new BGLImage[M];
				mImages.toArray(mImagesToTouch);
				M = mImages.size();
				if (mLockedLayers != null) {
					int N = mLockedLayers.length;
					for (int i = 0; i < N; ++i) {
						BGLImage[] images = mLockedLayers[i].getLockedTouchableImages();
						if (images != null) {
							int l = images.length;
							System.arraycopy(images, 0, mImagesToTouch, M, l);
							M += l;
						}
					}
				}
			}
			shouldCheckImages = false;
		}
	}
	
	
	
	protected void requestCheckImages() {
		if (mParent != null) {
			mParent.requestCheckImages();
		}
		shouldCheckImages = true;
	}
	
	
	
	protected BGLImage[] getLockedTouchableImages() {
		return mImagesToTouch;
	}
	
	
	
	//
	//
	//	LOOP
	//
	//
	
	
	@Override
	public void control() {
		// One frame runs onPreControl, then own objects followed by images, then children in
		// ascending z, then onPostControl.
		onPreControl();
		
		checkControllables();
		if (mObjectsToControl != null) {
			int size = mObjectsToControl.length;
			for (int i = 0; i < size; ++i) {
				mObjectsToControl[i].control();
			}
		}
		checkLayers();
		if (mLockedLayers != null) {
			int size = mLockedLayers.length;
			for (int i = 0; i < size; ++i) {
				mLockedLayers[i].control();
			}
		}
		
		onPostControl();
	}
	

	
	//
	//
	//	LAYER RELATED.
	//
	//
	
	
	protected void addLayerController(BGLLayer controller, int zDepth) {
		// Removing first keeps each layer under a single key. Putting at an occupied zDepth
		// replaces the layer already stored there.
		removeLayerController(controller);
		mLayerControllers.put(zDepth, controller);
		shouldCheckLayers = true;
	}
	
	
	
	protected void removeLayerController(BGLLayer controller) {
		// SparseArray.indexOfValue matches by reference, not by equals.
		int index = mLayerControllers.indexOfValue(controller);
		if (index != -1) {
			int key = mLayerControllers.keyAt(index);
			mLayerControllers.remove(key);
			shouldCheckLayers = true;
		}
	}
	
	
	
	protected void checkLayers() {
		if (shouldCheckLayers) {
			// Later adds or removals don't change an array already being iterated. They only take
			// effect when the next check runs.
			mLockedLayers = null;
			int size = mLayerControllers.size();
			if (size > 0) {
				mLockedLayers = new BGLLayer[size];
				for (int i = 0; i < size; ++i) {
					mLockedLayers[i] = mLayerControllers.valueAt(i);
				}
			}
			shouldCheckLayers = false;
		}
	}
	
	
	
	protected BGLLayer[] getLockedLayers() {
		return mLockedLayers;
	}
	
	
	
	protected Object makeUIProxy(Object target) {
		return ProxyUtil.createMainThreadProxy(target);
	}
	
}
