/*
 * Binds the native library mini_bgl2 into Java as one class of static native methods and int
 * constants, with no Java-side instance state. The static initializer loads the library when the
 * class is first initialized, so that load has to succeed before any native method here can be
 * linked. Native-side objects are named by BglHandle holders: creating or lookup calls take a
 * BglHandle as a result argument, and later calls take a BglHandle as their subject. Java passes
 * object references by value, so any result beyond a method's return value can only come back
 * through mutable holders such as BglInt and BglVector, or through caller-allocated arrays. The
 * trailing constants are plain ints for flags, modes, formats and 16.16 fixed-point values.
 */
package com.sylerex.opengles;

import android.graphics.Bitmap;

/*
** JNI bindings for the mini_bgl2 native graphics library
*/
public class MiniBgl {

    static {
        // System.loadLibrary maps the bare name to the platform file name (libmini_bgl2.so on
        // Android) and runs once, during class initialization. Reading one of the compile-time int
        // constants below does not trigger that initialization, because such constants are inlined
        // at the use site. If the library cannot be found, the UnsatisfiedLinkError escapes the
        // initializer, and any later use of the class fails with NoClassDefFoundError.
        System.loadLibrary("mini_bgl2");
    }
    
    /**
     * A callee cannot resize a Java char[], so the caller's allocation caps how much text
     * bglGetLastError can store. new char[BGL_MAX_ERROR_STR_BUFFER_SIZE] gives room for 1024
     * chars, which is 2048 bytes of UTF-16.
     */
    public static final int BGL_MAX_ERROR_STR_BUFFER_SIZE	= 1024;

    // bglGetLastError
    public static native int bglGetLastError(char[] buffer);

    // bglGetUsedMemAmount
    public static native int bglGetUsedMemAmount(BglInt usedMem, BglInt totalMem);

    // bglSetPackageName
    public static native int bglSetPackageName(String packageName);

    // bglOpen
    public native static int bglOpen(int width, int height, int colorbufFmt, int flags);

    // bglClearRenderBuffer
    public native static int bglClearRenderBuffer(int index, int width, int height, int mask);

    // bglClose
    public native static int bglClose();

    // bglSetDefaultDataPath
    public native static int bglSetDefaultDataPath(String path);

    // bglReleaseTextures
    public native static int bglReleaseTextures();

    // bglRestoreTextures
    public native static int bglRestoreTextures();

    // bglReleaseShaders
    public native static int bglReleaseShaders();

    // bglRestoreShaders
    public native static int bglRestoreShaders();

    // bglWait
    public static native int bglWait();

    // bglClear
    public static native int bglClear();

    // bglSwapRenderBuffer
    public static native int bglSwapRenderBuffer();

    // bglSwapAndWaitRenderBuffer
    public static native int bglSwapAndWaitRenderBuffer();

	// bglLoadJpegFile
	public static native int bglLoadJpegFile();

    // bglLoadResourceFile
    public static native int bglLoadResourceFile(String fileName, byte[] pBuffer, BglInt bufferSize);

	// bglUnloadJpeg
	public static native int bglUnloadJpeg();

    // bglSetWorldAmbientLight
    public native static int bglSetWorldAmbientLight(BglHandle world, BglAmbientLight pAmbientLight);

    // bglGetWorldAmbientLight
    public native static int bglGetWorldAmbientLight(BglHandle world, BglAmbientLight pAmbientLight);

    // bglSelectResourceFile
    public static native int bglSelectResourceFile(String fileName);

    // bglSelectResourceFileFromIPX
    public static native int bglSelectResourceFileFromIPX();

    // bglSelectResourceBuffer
    public static native int bglSelectResourceBuffer(byte[] binaryData);

    // bglNewWindow
    public static native int bglNewWindow(BglWindow pWindowInfo, BglHandle pWindow);

    // bglSelectWindow
    public static native int bglSelectWindow(BglHandle pWindow);

    // bglDeleteWindow
    public static native int bglDeleteWindow(BglHandle pWindow);

    // bglNewWorld
    public static native int bglNewWorld(int visibility, BglHandle pWorld);

    // bglNewWorldWithName
    public static native int bglNewWorldWithName(String worldName, int visibility, BglHandle pWorld);

    // bglDeleteWorld
    public static native int bglDeleteWorld(BglHandle pWorld);

    // bglGetWorldByName
    public static native int bglGetWorldByName(String worldName, BglHandle worldResult);

    // bglGetWorldOfObject
    public static native int bglGetWorldOfObject(BglHandle objectHandle, BglHandle worldResult);

    // bglSetWorldVisibility
    public static native int bglSetWorldVisibility(BglHandle worldHandle, int visibility);

    // bglGetWindowInfo
    public static native int bglGetWindowInfo(BglHandle pWindow, BglWindow pWindowInfo);

    // bglSetWindowInfo
    public static native int bglSetWindowInfo(BglHandle pWindow, BglWindow pWindowInfo);

    // bglGetCurrentWindow
    public static native int bglGetCurrentWindow(BglHandle pWindow);

    // bglDeleteAllCameras
    public static native int bglDeleteAllCameras();

    // bglNewCamera
    public static native int bglNewCamera(BglCamera pCamera, BglHandle pCameraHandle);

    // bglDeleteCamera
    public static native int bglDeleteCamera(BglHandle cameraHandle);

    // bglGetCameraByName
    public static native int bglGetCameraByName(String name, BglHandle cameraResult);

    // bglResetCamera
    public static native int bglResetCamera(BglHandle cameraHandle, BglCamera pCamera);

    // bglSetDefaultCam
    public static native int bglSetDefaultCam(BglHandle cameraHandle);

    // bglSetCameraNearClip
    public static native int bglSetCameraNearClip(BglHandle cameraHandle, int nearClip);

    // bglSetCameraFarClip
    public static native int bglSetCameraFarClip(BglHandle cameraHandle, int farClip);

    // bglGetCameraNearClip
    public static native int bglGetCameraNearClip(BglHandle cameraHandle, BglInt pNearClip);

    // bglGetCameraFarClip
    public static native int bglGetCameraFarClip(BglHandle cameraHandle, BglInt pFarClip);

    // bglTransformToScreenPosition
    public static native int bglTransformToScreenPosition(BglVector cameraPos, BglHandle dest, BglVector worldPos);

    // bglSetCameraInfo
    public static native int bglSetCameraInfo(BglHandle cameraHandle, BglCameraInfo pCamInfo);

    // bglGetCameraInfo
    public static native int bglGetCameraInfo(BglHandle cameraHandle, BglCameraInfo pCamInfo);

    // bglSetCameraFOV
    public static native int bglSetCameraFOV(BglHandle cameraHandle, int angle);

    // bglUpdateShadowMatrixByCamera
    public static native int bglUpdateShadowMatrixByCamera(BglHandle cameraHandle);

    // bglGetCameraPos
    public static native int bglGetCameraPos(BglHandle cameraHandle, BglVector pVector);

    // bglSetCameraPos
    public static native int bglSetCameraPos(BglHandle cameraHandle, BglVector pVector);

    // bglGetCameraAt
    public static native int bglGetCameraAt(BglHandle cameraHandle, BglVector pVector);

    // bglSetCameraAt
    public static native int bglSetCameraAt(BglHandle cameraHandle, BglVector pVector);

    // bglMoveCamera
    public static native int bglMoveCamera(BglHandle cameraHandle, BglVector position, int coordinateSystem);

    // bglCameraLookAt
    public static native int bglCameraLookAt(BglHandle cameraHandle, BglVector pCamPos, BglVector pTargetPos, BglVector pUpVec);

    // bglSetDefaultMaterial
    public static native int bglSetDefaultMaterial(BglHandle materialHandle);

    // bglNewLodController
    public static native int bglNewLodController();

    // bglEnableObjectLod
    public static native int bglEnableObjectLod();

    // bglSetLodBias
    public static native int bglSetLodBias();

    // bglDeleteLodController
    public static native int bglDeleteLodController();

    // bglGetCurrentLod
    public static native int bglGetCurrentLod();

    // bglRenderWorld
    public static native int bglRenderWorld(BglHandle cameraHandle, BglHandle worldHandle);

    // bglRenderPolygonList
    public static native int bglRenderPolygonList();

    // bglQueryCapability
    public static native int bglQueryCapability(int cap, BglInt result);

    // bglGetUniformByName
    public static native int bglGetUniformByName(String name, BglHandle uniformHandle);

    // bglSetUniformData
    public static native int bglSetUniformData(BglHandle shaderHandle, BglUniformBase pUniform);

    // bglSetFinalAfxRef
    public static native int bglSetFinalAfxRef(BglHandle afxHandle);

    // bglSetWorldAfxRef
    public static native int bglSetWorldAfxRef(BglHandle worldHandle, BglHandle afxHandle);

    // bglGetAfxByName
    public static native int bglGetAfxByName(String name, BglHandle afxHandle);

    // bglGetEffectByName
    public static native int bglGetEffectByName(String name, BglHandle effectHandle);

    // bglLoadScenario
    public static native int bglLoadScenario(String fileName, BglHandle scenarioHandle);

    // bglResetScenario
    public static native int bglResetScenario(BglHandle scenarioHandle);

    // bglReleaeScenario
    public static native int bglReleaeScenario(BglHandle scenarioHandle);

    // bglDrawScenario
    public static native int bglDrawScenario(BglHandle scenarioHandle, int timeStep, int offsetX, int offsetY);

    // bglPlayScenarioNextFrame
    public static native int bglPlayScenarioNextFrame(BglHandle scenarioHandle, int timeStep, int offsetX, int offsetY);

    // bglDispatchScenarioEvent
    public static native int bglDispatchScenarioEvent(BglHandle scenarioHandle, BglInt a, BglInt b);

    // bglGetActionID
    public static native int bglGetActionID(String name, BglHandle scenarioHandle, BglInt result);

    // bglPanCamera
    public static native int bglPanCamera(BglHandle camera, int angle);

    // bglTiltCamera
    public static native int bglTiltCamera(BglHandle camera, int angle);

    // bglRollCamera
    public static native int bglRollCamera(BglHandle camera, int angle);

    // bglDollyCamera
    public static native int bglDollyCamera(BglHandle camera, int distance);

    // bglArcCamera
    public static native int bglArcCamera(BglHandle camera, int fromAngle, int toAngle);

    // bglLiftCamera
    public static native int bglLiftCamera(BglHandle camera, int distance);

    // bglTruckCamera
    public static native int bglTruckCamera(BglHandle camera, int dist);

    // bglGlobalArcCamera
    public static native int bglGlobalArcCamera(BglHandle camera, int fromAngle, int toAngle);

    // bglPanCameraTo
    public static native int bglPanCameraTo(BglHandle camera, BglVector targetPos);

    // bglRotateUCS
    public static native int bglRotateUCS();

    // bglReverseRotateUCS
    public static native int bglReverseRotateUCS();

    // bglAddKeyFrameToObject
    public static native int bglAddKeyFrameToObject(BglHandle objectHandle, String fileName);

    // bglSetObjectKeyFrame
    public static native int bglSetObjectKeyFrame(BglHandle objectHandle, int keyFrame);

    // bglGetObjectKeyFrame
    public static native int bglGetObjectKeyFrame(BglHandle objectHandle, BglInt keyFrame);

    // bglGetObjectKeyFrameLength
    public static native int bglGetObjectKeyFrameLength(BglHandle objectHandle, BglInt length);

    // bglNextObjectKeyFrame
    public static native int bglNextObjectKeyFrame(BglHandle objectHandle);

    // bglBackObjectKeyFrame
    public static native int bglBackObjectKeyFrame(BglHandle objectHandle);

    // bglClearWindow
    public static native int bglClearWindow(BglHandle window, BglColorRGB color);

    // bglDrawImage
    public static native int bglDrawImage(BglHandle imageHandle, int x, int y, int scaleX, int scaleY, int alpha);

    // bglDrawRotateImage
    public static native int bglDrawRotateImage(BglHandle imageHandle, int dx, int dy, int dw, int dh, int cx, int cy, int flags, int rotation);

    // bglDrawSubImage
    public static native int bglDrawSubImage(BglHandle imageHandle, int dx, int dy, int dw, int dh, BglRect pSrcRect, int flags);

    // bglDeleteImage
    public static native int bglDeleteImage(BglHandle imageHandle);

    // bglDeleteAllImages
    public static native int bglDeleteAllImages();

    // bglGetImageInfo
    public static native int bglGetImageInfo(BglHandle imageHandle, BglImageInfo pInfo);

    // bglGetCurrentFrameTexture
    public static native int bglGetCurrentFrameTexture(BglHandle frameTex);

    // bglSetFrameTexture
    public static native int bglSetFrameTexture(BglHandle frameTex);

    // bglCreateFrameTexture
    public static native int bglCreateFrameTexture(String uniformName, int w, int h, int type, BglHandle texture);

    // bglSetImageFrame
    public static native int bglSetImageFrame(BglHandle imageHandle, int frameIndex);

    // bglGetImageFrame
    public static native int bglGetImageFrame(BglHandle imageHandle, BglInt frameIndex);

    // bglNextImageFrame
    public static native int bglNextImageFrame(BglHandle imageHandle);

    // bglBackImageFrame
    public static native int bglBackImageFrame(BglHandle imageHandle);

    // bglDrawImageWithEffect
    public static native int bglDrawImageWithEffect(BglHandle imageHandle, BglHandle effectHandle, int dx, int dy, int dw, int dh, int flags);

    // bglDrawRotateImageWithEffect
    public static native int bglDrawRotateImageWithEffect(BglHandle imageHandle, BglHandle effectHandle, int dx, int dy, int dw, int dh, int cx, int cy, int flags, int rotation);

    // bglDrawLine
    public static native int bglDrawLine(BglVector pFrom, BglColorRGBAx color0, BglVector pTo, BglColorRGBAx color1);

    // bglDrawPoint
    public static native int bglDrawPoint();

    // bglCopyToRenderBuffer
    public static native int bglCopyToRenderBuffer();

    // bglCopyFromRenderBuffer
    public static native int bglCopyFromRenderBuffer();

    // bglNewImage
    public static native int bglNewImage(String fileName, BglHandle imageResult);

    // bglNewImageEx
    public static native int bglNewImageEx(String fileName, int reload, BglHandle imageResult);

    // bglLoadTexture
    public static native int bglLoadTexture(String fileName, BglHandle textureResult);

    // bglGetTextureInfo
    public static native int bglGetTextureInfo(BglHandle textureHandle, BglInt width, BglInt height, BglInt refCount);

    // bglUnloadTexture
    public static native int bglUnloadTexture(BglHandle textureHandle);

    // bglGetTextureByName
    public static native int bglGetTextureByName(String fileName, BglHandle textureResult);

    // bglSetTextureFilter
    public static native int bglSetTextureFilter(BglHandle texture, int value);

    // bglLoadInitXmlFile
    public static native int bglLoadInitXmlFile(String xmlFileName);

    // bglGetDefaultCam
    public static native int bglGetDefaultCam(BglHandle cameraResult);

    // bglLoadHierarchy
    public static native int bglLoadHierarchy(BglHandle hierarchyHandle, String fileName);

    // bglGetHierarchy
    public static native int bglGetHierarchy(BglHandle objectHandle, BglHandle hierarchyResult);

    // bglCreateHierarchy
    public static native int bglCreateHierarchy(BglHandle rootObject, BglHandle result);

    // bglDeleteHierarchy
    public static native int bglDeleteHierarchy(BglHandle hierarchyHandle);

    // bglGetChildrenObjects
    public static native int bglGetChildrenObjects(BglHandle objectHandle, BglInt result, int[] buffer);

    // bglGetObjectSphere
    public static native int bglGetObjectSphere(BglHandle objectHandle, BglInt radius);    // return bounding sphere

    // bglGetObjectBoundingBox
    public static native int bglGetObjectBoundingBox(BglHandle objectHandle, BglBoundBox result);     // return bounding box

    // bglGetObjectName
    public static native int bglGetObjectName(BglHandle objectHandle, char[] buffer);

    // bglLoadObject
    public static native int bglLoadObject(String fileName, BglHandle worldHandle, BglHandle objResult);

    // bglRenderAll
    public static native int bglRenderAll(BglHandle worldHandle);

    // bglRenderObject
    public static native int bglRenderObject(BglHandle objectHandle, BglHandle worldHandle);

    // bglSetObjectName
    public static native int bglSetObjectName(BglHandle objectHandle, String name);

    // bglGetObjectByName
    public static native int bglGetObjectByName(BglHandle hierarchyHandle, String name, BglHandle objectResult);

    // bglGetObjectFromWorldByName
    public static native int bglGetObjectFromWorldByName(String name, BglHandle hierarchyHandle, BglHandle objectResult);

    // bglGetObjectAlpha
	public static native int bglGetObjectAlpha(BglHandle objectHandle, BglInt result);

    // bglSetObjectAlpha
	public static native int bglSetObjectAlpha(BglHandle objectHandle, int alpha);

    // bglRayHitObject
    public static native int bglRayHitObject(BglVector from, BglVector direction, BglHandle objectHandle, BglVector result, int alphaTest);

    // bglGetObjectVisibility
    public static native int bglGetObjectVisibility(BglHandle objectHandle, BglInt result);

    // bglSetObjectVisibility
    public static native int bglSetObjectVisibility(BglHandle objectHandle, int visibility);

    // bglDrawScreenLine 
    public static native int bglDrawScreenLine();

    // bglGetObjectPivot
    public static native int bglGetObjectPivot(BglHandle objectHandle, BglVector pivot);

    // bglGetObjectNumVertexs
    public static native int bglGetObjectNumVertexs(BglHandle objectHandle, BglInt result);

    // bglGetObjectNumPolygons
    public static native int bglGetObjectNumPolygons(BglHandle objectHandle, BglInt result);

    // bglGetObjectPolygons
    public static native int bglGetObjectPolygons(BglHandle objectHandle, BglInt numPolygon, BglPolygon[] polyArray);

    // bglObjectSightingTo
    public static native int bglObjectSightingTo(BglHandle objectHandle, int type, int sx, BglVector dir);

    // bglBindObjectToWorld
    public static native int bglBindObjectToWorld(BglHandle objectHandle, BglHandle worldHandle);

    // bglGetObjectTransform
    public static native int bglGetObjectTransform(BglHandle objectHandle, BglLocalWorld pUCS, int coordinateSystem);

    // bglSetObjectTransform
    public static native int bglSetObjectTransform(BglHandle objectHandle, BglLocalWorld pUCS, int coordinateSystem);

    // bglGetObjectPosition
    public static native int bglGetObjectPosition(BglHandle objectHandle, BglVector pPos, int coordinateSystem);

    // bglSetObjectPosition
    public static native int bglSetObjectPosition(BglHandle objectHandle, BglVector pPos, int coordinateSystem);

    // bglGetObjectGlobalPivot
    public static native int bglGetObjectGlobalPivot(BglHandle objectHandle, BglVector pvt);

    // bglRotateObjectQuat
    public static native int bglRotateObjectQuat(BglHandle objectHandle, BglVector quat, int angle, int coordinateSystem);

    // bglRotateObject
    public static native int bglRotateObject(BglHandle objectHandle, int x, int y, int z, int coordinateSystem);

    // bglMoveObject
    public static native int bglMoveObject(BglHandle objectHandle, BglVector pPos, int coordinateSystem);


    // bglSetObjectEffect
    public static native int bglSetObjectEffect(BglHandle objectHandle, BglHandle effectHandle);

    // bglBindMaterialTexture
    public static native int bglBindMaterialTexture(BglHandle materialHandle, BglHandle textureHandle);

    // bglGetMaterialTexture
    public static native int bglGetMaterialTexture(BglHandle materialHandle, BglHandle textureHandle);

    // bglMoveMaterialTexture
    public static native int bglMoveMaterialTexture(BglHandle materialHandle, int du, int dv);

    // bglSetObjectRenderFirst
    public static native int bglSetObjectRenderFirst(BglHandle objectHandle);

    // bglSetObjectRenderLast
    public static native int bglSetObjectRenderLast(BglHandle objectHandle);

    // bglDeleteObject
    public static native int bglDeleteObject(BglHandle objectHandle);

    // bglDuplicateObject 
    public static native int bglDuplicateObject(BglHandle objectHandle, BglHandle objectResult, int options);

    // bglSetObjectUniformData
    public static native int bglSetObjectUniformData(BglHandle objectHandle, BglHandle shaderHandle, BglUniformBase uniformBase);

    // bglTriggerEvent
    public static native int bglTriggerEvent(BglHandle objectHandle, int event);

    // bglRotateCameraFromQuat
    public static native int bglRotateCameraFromQuat(BglHandle camHandle, BglVector pVector, int axis);

    // bglDetectCollisionBetweenObjects
    public static native int bglDetectCollisionBetweenObjects(BglHandle object1, BglHandle object2, int flags);

    // bglRenderShadowWorld
    public static native int bglRenderShadowWorld(BglHandle worldHandle, BglHandle shaderHandle, int lightSource, BglHandle camHandle);

    // bglObjectBoundingBox
    public static native int bglObjectBoundingBox(BglHandle objectHandle);

    // bglSetCameraKeyFrame
    public static native int bglSetCameraKeyFrame(BglHandle camHandle, int keyFrame);

    // bglGetCameraKeyFrame
    public static native int bglGetCameraKeyFrame(BglHandle camHandle, BglInt result);

    // bglGetCameraKeyFrameLength
    public static native int bglGetCameraKeyFrameLength(BglHandle camHandle, BglInt result);

    // bglNextCameraKeyFrame
    public static native int bglNextCameraKeyFrame(BglHandle camHandle);

    // bglBackCameraKeyFrame
    public static native int bglBackCameraKeyFrame(BglHandle camHandle);

    /*********************************************/
    /*                                           */
    /*           Billboard API                   */
    /*                                           */
    /*********************************************/

    // bglSetBillboardVisibility
    public static native int bglSetBillboardVisibility(BglHandle billboardHandle, int Visible);

    // bglGetBillboardInfo
    public static native int bglGetBillboardInfo(BglHandle billboardHandle, BglBillboardInfo pInfo);

    // bglNewBillboard
    public static native int bglNewBillboard(String folderName, int l, BglHandle billboardWorld, BglHandle pBillboard);

    // bglGetBillboardFrame
    public static native int bglGetBillboardFrame(BglHandle billboard, BglInt result);
    
    /**
     * The frame goes in as a plain int because inputs travel by value. The matching getter above
     * needs a BglInt holder, because a Java int parameter cannot carry a value back out.
     */
    public static native int bglSetBillboardFrame(BglHandle billboard, int keyFrame);

    /**
     * Only the handle is passed, so the state this call can advance is reachable only through that
     * handle.
     */
    public static native int bglNextBillboardFrame(BglHandle billboard);

    /**
     * Steps the frame the other way and has the same single-handle signature as
     * bglNextBillboardFrame.
     */
    public static native int bglBackBillboardFrame(BglHandle billboard);

    // bglSetupBillboard
    public static native int bglSetupBillboard(BglHandle billboardHandle, BglBillboardInfo pBbi);

    /**
     * Visibility is read through a BglInt holder, while bglSetBillboardVisibility writes it as a
     * plain int.
     */
    public static native int bglGetBillboardVisibility(BglHandle billboardHandle, BglInt result);

    /**
     * Deleting through the handle does not free the Java BglHandle object, which stays with the
     * caller after the call.
     */
    public static native int bglDeleteBillboard(BglHandle billboardHandle);

    /**
     * The name lookup is scoped by a world handle and delivers its result in the last argument,
     * the same order as bglGetObjectFromWorldByName (name, scope, result).
     */
    public static native int bglGetBillboardByName(String name, BglHandle worldHandle, BglHandle bbHandle);
    
    /**
     * For the getter, the supplied BglVector is the only place a position can be returned, so the
     * caller must pass an allocated vector object.
     */
    public static native int bglGetBillboardPosition(BglHandle billboardHandle, BglVector position);
    
    /**
     * Uses the same BglVector type as the getter, so one vector object can be read, edited in Java
     * and written back.
     */
    public static native int bglSetBillboardPosition(BglHandle billboardHandle, BglVector position);
    
    /**
     * Source first and destination second, as in bglDuplicateObject, but with no options argument.
     */
    public static native int bglDuplicateBillboard(BglHandle billboardHandle, BglHandle destBillboardHandle);
    
	/**
	 * Alpha follows the object pattern: it is read through a BglInt, and bglSetBillboardAlpha
	 * writes it as a plain int.
	 */
	public static native int bglGetBillboardAlpha(BglHandle billboardHandle, BglInt result);
	
	/**
	 * Takes alpha by value; the valid range is not visible at this level.
	 */
	public static native int bglSetBillboardAlpha(BglHandle billboardHandle, int alpha);

    /**
     * The caller allocates meshArray, and its length is fixed before the call. The count comes
     * back separately through the BglInt, so the array length and the reported count are two
     * different numbers. `int meshArray[]` is the C-style spelling of int[].
     */
    public static native int bglGetSkeletonMeshs(BglHandle modelObj, int meshArray[], BglInt result);

    /**
     * Takes the skeleton mesh and the mesh object in the same order as bglUnBindSkeletonMesh.
     */
    public static native int bglBindSkeletonMesh(BglHandle skeletonMesh, BglHandle meshObject);

    /**
     * The undo counterpart of bglBindSkeletonMesh, with an identical argument order.
     */
    public static native int bglUnBindSkeletonMesh(BglHandle skeletonMesh, BglHandle meshObject);

    /**
     * Loads by name into a handle; bglUnLoadSkeletonMesh later takes that handle alone.
     */
    public static native int bglLoadSkeletonMesh(String name, BglHandle skeletonMesh);

    /**
     * Releases by handle only; the Java handle object is not freed by this call.
     */
    public static native int bglUnLoadSkeletonMesh(BglHandle skeletonMesh);

    /**
     * The material lookup is scoped to an object handle, unlike bglGetMaterialByName, which takes
     * only a name.
     */
    public static native int bglGetObjectMaterialByName(BglHandle sklObj, String matName, BglHandle material);

    /**
     * Writes a whole BglMaterial at once; bglGetMaterialInfo reads into the same type.
     */
    public static native int bglSetMaterialInfo(BglHandle materialHandle, BglMaterial info);

    /**
     * Source handle first and result handle second.
     */
    public static native int bglDuplicateMaterial(BglHandle material, BglHandle result);

    /**
     * One of three texture sources that share the trailing BglHandle result: a Bitmap here, raw
     * bytes in bglLoadTextureFromMemory, and a file name in bglLoadTexture.
     */
    public static native int bglLoadTextureFromBitmap(Bitmap bitmap, BglHandle tex);
  
	/**
	 * A byte[] carries no dimensions of its own, so width, height and format are the only
	 * description of how the rgba bytes are laid out.
	 */
	public static native int bglLoadTextureFromMemory(int width, int height, byte[] rgba, int format, BglHandle tex);
	
	/**
	 * Works on an existing texture handle, so a texture has to be loaded before this is called.
	 */
	public static native int bglGenTextureMipmap(BglHandle texture);

    /**
     * Restores into an existing handle instead of creating one. Unlike bglLoadTextureFromMemory,
     * it takes no width, height or format, so the layout can only come from the data or from what
     * the handle already holds.
     */
    public static native int bglRestoreTextureFromMemory(BglHandle textureHandle, byte[] data);

    /**
     * The Bitmap counterpart of bglRestoreTextureFromMemory, again on an existing handle.
     */
    public static native int bglRestoreTextureFromBitmap(BglHandle textureHandle, Bitmap bitmap);

    /**
     * Does for an image handle what bglRestoreTextureFromMemory does for a texture.
     */
    public static native int bglRestoreImageFromMemory(BglHandle imageHandle, byte[] data);

    /**
     * The Bitmap variant for image handles, matching bglRestoreTextureFromBitmap.
     */
    public static native int bglRestoreImageFromBitmap(BglHandle imageHandle, Bitmap bitmap);
    
    /**
     * Takes no arguments, so the only thing it reports to Java is its int result.
     */
    public static native int bglCaptureFrame();

    /**
     * Destination handle first, then the source rectangle.
     */
    public static native int bglCopyBufferTo(BglHandle pBmpBuf, BglRect pRect);

    /**
     * Takes a single BglOmniLight, not an array, and returns the new light through the handle.
     */
    public static native int bglNewOmniLight(BglOmniLight pLightDataArray, BglHandle pLightHandle);

    /**
     * Removes by handle only.
     */
    public static native int bglDeleteOmniLight(BglHandle lightHandle);

    /**
     * The getter and setter share the BglOmniLight type, so a light can be read, changed in Java
     * and written back.
     */
    public static native int bglGetOmniLight(BglHandle lightHandle, BglOmniLight pLightData);

    /**
     * Takes the same argument shape as bglGetOmniLight, but here the BglOmniLight is an input.
     */
    public static native int bglSetOmniLight(BglHandle lightHandle, BglOmniLight pLightData);

    /**
     * Deletes by handle only, like the other delete calls here.
     */
    public static native int bglDeleteMaterial(BglHandle materialHandle);

    /**
     * Looks up a material by name alone, with no object or world scope.
     */
    public static native int bglGetMaterialByName(String name, BglHandle materialResult);

    /**
     * Takes only the effect handle.
     */
    public static native int bglSetDefaultEffect(BglHandle effect);

    /**
     * Values 0, 1 and 3. Since 3 = 1 | 2, bit 0 is set in both DUPLICATE_GEOMETRY_OBJECT and
     * DUPLICATE_OBJECT, so a test (opts & 1) != 0 matches both, while REFERENCE_OBJECT sets no
     * bits.
     */
    public final static int REFERENCE_OBJECT            = 0;
    public final static int DUPLICATE_GEOMETRY_OBJECT   = 1;
    public final static int DUPLICATE_OBJECT            = 3;

    /**
     * The side is an int; SHADE_TWO_SIDES (1) is the only side-named constant declared below.
     */
    public static native int bglSetMaterialSide(BglHandle materialHandle, int side);

    /**
     * The shading constants declared below are FLAT_SHADING 0, GOURAUD_SHADING 8 and PHONG_SHADING
     * 32.
     */
    public static native int bglSetMaterialShading(BglHandle materialHandle, int shadingType);

    /**
     * Reads into a caller-supplied BglMaterial, the same type bglSetMaterialInfo writes from.
     */
    public static native int bglGetMaterialInfo(BglHandle materialHandle, BglMaterial pMatInfo);

    /**
     * The caller sizes the char[], and the callee cannot enlarge it.
     */
    public static native int bglGetMaterialName(BglHandle materialHandle, char[] buffer);

    /**
     * Self-illumination goes in as an int; bglGetMaterialSelfIllum reads it back through a BglInt.
     */
    public static native int bglSetMaterialSelfIllum(BglHandle materialHandle, int selfIllum);

    /**
     * Uses the same BglColorRGBA type as bglSetMaterialColor.
     */
    public static native int bglGetMaterialColor(BglHandle materialHandle, BglColorRGBA result);

    /**
     * The argument order is (handle, elementIndex, scale).
     */
    public static native int bglSetMaterialColorScale(BglHandle materialHandle, int elementIndex, int scale);

    /**
     * The parameter is named matInfo, but its type is BglColorRGBA, the same as in the getter.
     */
    public static native int bglSetMaterialColor(BglHandle materialHandle, BglColorRGBA matInfo);

    /**
     * The argument order differs from the setter: here the BglInt result comes before
     * elementIndex. Swapping them at a call site is a compile error, because one is a BglInt and
     * the other an int.
     */
    public static native int bglGetMaterialColorScale(BglHandle materialHandle, BglInt result, int elementIndex);

    /**
     * Reads through a BglInt, pairing with bglSetMaterialSelfIllum.
     */
    public static native int bglGetMaterialSelfIllum(BglHandle materialHandle, BglInt result);

    /**
     * Takes the same (target, effect) shape as bglSetObjectEffect, but on a mesh handle.
     */
    public static native int bglSetMeshEffect(BglHandle mesh, BglHandle effect);

    /**
     * Mesh, then effect, then uniform data, the same order as bglSetObjectUniformData.
     */
    public static native int bglSetMeshUniformData(BglHandle mesh, BglHandle effect, BglUniformBase uniformBase);

    /**
     * Visibility comes out through a BglInt and goes in as an int through bglSetMeshVisibility.
     */
    public static native int bglGetMeshVisibility(BglHandle mesh, BglInt visible);

    /**
     * Takes the visibility by value.
     */
    public static native int bglSetMeshVisibility(BglHandle mesh, int visible);

    /**
     * The material comes back through the second handle argument.
     */
    public static native int bglGetMeshMaterial(BglHandle mesh, BglHandle material);

    /**
     * Creates a material from a BglMaterial description and returns it in the handle.
     */
    public static native int bglCreateMaterial(BglMaterial materialInfo, BglHandle material);

    /**
     * The Bitmap path for new images takes flags but no format, unlike bglNewImageFromMemory.
     */
    public static native int bglNewImageFromBitmap(Bitmap bitmap, int flags, BglHandle image);

    /**
     * Width, height and colorFmt describe the pixelData bytes, because a byte[] has no layout of
     * its own.
     */
    public static native int bglNewImageFromMemory(int width, int height, int colorFmt, int flags, byte[] pixelData, BglHandle image);

	/**
	 * size is passed apart from srcTexData, so the array length and size are separate inputs.
	 */
	public static native int bglUpdateTextureData(BglHandle destTex, int x, int y, byte[] srcTexData, int size);

	/**
	 * The count holder comes before the array here, the reverse of bglGetSkeletonMeshs, which
	 * takes the array first.
	 */
	public static native int bglGetObjectMaterials(BglHandle objectHandle, BglInt materialCount, int materialArray[]);

	/**
	 * Target and mode are plain ints. The constants below reuse the values 0 and 1: BGL_FASTEST
	 * and BGL_NEAREST are both 0, and BGL_NICEST and BGL_LINEAR are both 1, so only the argument
	 * position tells them apart.
	 */
	public static native int bglHint(int target, int mode);
   /**
    * Takes no arguments and reports only its int result.
    */
   public static native int bglSetRenderBuffer();

	/**
	 * Takes no arguments and reports only its int result.
	 */
	public static native int bglRenderGeoPack();

	/**
	 * The Bitmap is the destination argument.
	 */
	public static native int bglGetRenderBuffer(Bitmap pBmpBuf);

	/**
	 * Screen coordinates sx and sy go in as ints with a camera, and the vector comes back in the
	 * BglVector.
	 */
	public static native int bglGetShootingVector(BglHandle cam, int sx, int sy, BglVector shootingVector);

	/**
	 * Takes the new width and height as plain ints.
	 */
	public static native int bglOrientationChange(int width, int height);

	// fixed-point math
	public static native int EGL_Abs(int value);

	/**
	 * The angle is an int. EGL_2PI below is 2π in 16.16 form.
	 */
	public static native int EGL_Cos(int angle);

	/**
	 * Both operands and the result are ints in the shared fixed-point convention.
	 */
	public static native int EGL_Div(int a, int b);

	/**
	 * This and the other conversion calls each cross JNI once per value.
	 */
	public static native int EGL_FixedFromFloat(float value);

	/**
	 * Takes a plain int and returns its fixed-point form as an int.
	 */
	public static native int EGL_FixedFromInt(int value);

	/**
	 * The only math binding here that returns a float.
	 */
	public static native float EGL_FloatFromFixed(int value);

	/**
	 * The reverse direction of EGL_FixedFromInt.
	 */
	public static native int EGL_IntFromFixed(int value);

	/**
	 * Takes and returns a single fixed-point int.
	 */
	public static native int EGL_InvSqrt(int value);

	/**
	 * Takes and returns a single fixed-point int.
	 */
	public static native int EGL_Inverse(int value);

	/**
	 * Takes two fixed-point ints and returns one.
	 */
	public static native int EGL_Mul(int a, int b);

	/**
	 * Has the same two-int signature as EGL_Mul.
	 */
	public static native int EGL_Mul2(int a, int b);

	/**
	 * Takes and returns an int.
	 */
	public static native int EGL_Round(int value);

	/**
	 * Has the same int-to-int signature as EGL_Round.
	 */
	public static native int EGL_Roundi(int value);

	/**
	 * Has the same int-angle signature as EGL_Cos.
	 */
	public static native int EGL_Sin(int angle);

	/**
	 * Takes and returns a single fixed-point int.
	 */
	public static native int EGL_Sqrt(int value);

	/**
	 * The h-prefixed calls sit beside EGL_HPRECISION (24) below.
	 */
	public static native int EGL_hInverse(int value);

	/**
	 * Has the same two-int signature as EGL_Mul.
	 */
	public static native int EGL_hMul(int a, int b);

	/**
	 * The F_ and I_ min/max pairs both take ints, so the prefix is not enforced by the types.
	 */
	public static native int F_MAX(int a, int b);

	/**
	 * Has the same signature as F_MAX.
	 */
	public static native int F_MIN(int a, int b);

	/**
	 * Has the same signature as F_MAX.
	 */
	public static native int I_MAX(int a, int b);

	/**
	 * Has the same signature as F_MAX.
	 */
	public static native int I_MIN(int a, int b);

	/**
	 * Takes and returns an int.
	 */
	public static native int I_RND(int value);

	// vector and coordinate system helpers
	public static native int GlobalBase(BglVector a, BglLocalWorld ucs, BglVector b);

	/**
	 * Same shape as GlobalBase: two vectors around a BglLocalWorld.
	 */
	public static native int GlobalDir(BglVector a, BglLocalWorld ucs, BglVector b);

	/**
	 * Three BglLocalWorld arguments and an int result.
	 */
	public static native int GlobalUCS(BglLocalWorld a, BglLocalWorld b, BglLocalWorld c);

	/**
	 * Has the same signature as GlobalBase.
	 */
	public static native int LocalBase(BglVector a, BglLocalWorld ucs, BglVector b);

	/**
	 * Has the same signature as GlobalDir.
	 */
	public static native int LocalDir(BglVector a, BglLocalWorld ucs, BglVector b);

	/**
	 * Has the same signature as GlobalUCS.
	 */
	public static native int LocalUCS(BglLocalWorld a, BglLocalWorld b, BglLocalWorld c);

	/**
	 * These calls return void, so any effect can only land in the BglVector passed in.
	 */
	public static native void IdentityX(BglVector vector);

	/**
	 * Void and has the same single-vector signature as IdentityX.
	 */
	public static native void IdentityY(BglVector vector);

	/**
	 * Void and has the same single-vector signature as IdentityX.
	 */
	public static native void IdentityZ(BglVector vector);

	/**
	 * Returns the dot product's value as an int.
	 */
	public static native int V2dot(BglVector2 a, BglVector2 b);

	/**
	 * Void with three BglVector2 arguments, so its result has to be written into one of them.
	 */
	public static native void V2mm(BglVector2 a, BglVector2 b, BglVector2 c);

	/**
	 * Void and works on the one BglVector2 passed.
	 */
	public static native void V2norm(BglVector2 vector);

	/**
	 * Has the same three-argument void shape as V2mm.
	 */
	public static native void V2pp(BglVector2 a, BglVector2 b, BglVector2 c);

	/**
	 * The scale comes first and the vector second.
	 */
	public static native void V2xx(int scale, BglVector2 vector);

	/**
	 * Void with three BglVector arguments; the result can only come back through one of them.
	 */
	public static native void Vcross(BglVector a, BglVector b, BglVector c);

	/**
	 * Returns its result as an int.
	 */
	public static native int Vdot(BglVector a, BglVector b);

	/**
	 * Returns its result as an int.
	 */
	public static native int Vlen(BglVector vector);

	/**
	 * Has the same void three-vector shape as Vcross.
	 */
	public static native void Vmm(BglVector a, BglVector b, BglVector c);

	/**
	 * Has the same void three-vector shape as Vcross.
	 */
	public static native void Vpp(BglVector a, BglVector b, BglVector c);

	/**
	 * The scale comes first, as in V2xx.
	 */
	public static native void Vxx(int scale, BglVector vector);

	/**
	 * Void and acts on the vector passed in.
	 */
	public static native void bglNormalize(BglVector vector);

	/**
	 * Returns an int, unlike the void normalize calls.
	 */
	public static native int invVlen(BglVector vector);

	/**
	 * Void and acts on the vector passed in, with the same shape as bglNormalize.
	 */
	public static native void sim_normalize(BglVector vector);

	/**
	 * Takes two BglLocalWorld objects and returns an int.
	 */
	public static native int ucs_invert(BglLocalWorld a, BglLocalWorld b);


	/**
	 * Value 5.
	 */
	public static final int BGL_CLEAR_BUFFERS = 5;

	/**
	 * Value 8, one of the shading values with FLAT_SHADING 0 and PHONG_SHADING 32.
	 */
	public static final int GOURAUD_SHADING = 8;

	/**
	 * 8192 is 1 << 13.
	 */
	public static final int BGL_CAMERA_VISIBLE = 8192;

	/**
	 * 16384 is 1 << 14, a separate bit from BGL_CAMERA_VISIBLE, so both ORed together give 24576.
	 */
	public static final int BGL_DISABLE_CAMERA_CULLING = 16384;

	/**
	 * Value 6.
	 */
	public static final int BGL_ALPHA_OBJECT_WRITE_DEPTH = 6;

	/**
	 * Value 1, shared with BGL_NICEST and BGL_VISIBLE.
	 */
	public static final int BGL_LINEAR = 1;

	/**
	 * 1024 is 1 << 10, the same number as ALPHA_IS_FROM_TEXTURE, so a raw value alone cannot tell
	 * which group it came from.
	 */
	public static final int BGL_DISABLE_KEYFRAME = 1024;

    /**
     * 0x7fffffff is Integer.MAX_VALUE (2147483647), about +32768.0 in 16.16 form.
     */
    public static final int EGL_PINF =  0x7fffffff;
    /**
     * The hex literal 0x80000000 is the int Integer.MIN_VALUE (-2147483648). Negating it overflows
     * back to itself, so -EGL_MINF != EGL_PINF.
     */
    public static final int EGL_MINF =  0x80000000;

    /**
     * Values 1 through 4 in sequence. BGL_Z_SORT (3) equals BGL_VISIBLE | BGL_ZBUFFER, so these
     * are not independent bits.
     */
    public static final int BGL_VISIBLE = 1;
    public static final int BGL_ZBUFFER = 2;
    public static final int BGL_Z_SORT  = 3;
    public static final int BGL_TEXTURE_FILTER  = 4;

    /**
     * BGL_NEAREST and BGL_FASTEST are both 0, and BGL_NICEST is 1 like BGL_LINEAR.
     */
    public static final int BGL_NEAREST = 0;
    public static final int BGL_FASTEST = 0;
    public static final int BGL_NICEST  = 1;
    /**
     * Value 2.
     */
    public static final int BGL_FSAA = 2;

    /**
     * 1 << 28 is 268435456.
     */
    public static final int BGL_INCLUDE_ALL = 0x10000000; // (1 << 28)

    /**
     * Sixteen fractional bits: EGL_ONE = 1 << 16 = 65536, so 1.5 is stored as 98304 and the int
     * range covers about ±32768.0.
     */
    public static final int EGL_PRECISION  = 16;
    /**
     * 16 + 8 = 24 fractional bits, where 1.0 is 16777216. That leaves 7 integer bits in a signed
     * int, about ±128.0.
     */
    public static final int EGL_HPRECISION  = (EGL_PRECISION+8);

    /**
     * 65536 × 6.283185 ≈ 411774.8, rounded to 411775.
     */
    public static final int EGL_2PI =   411775;        //  65536*(pi*2)
    /**
     * 65536 / 6.283185 ≈ 10430.38, stored as 10430.
     */
    public static final int EGL_R2PI =  10430;         //  1/(pi*2)
    public static final int EGL_ZERO =  0;
    /**
     * 0x8000 = 32768 = 0.5 in 16.16, the same value as EGL_0_5.
     */
    public static final int EGL_HALF   = 0x8000;
    /**
     * 0x10000 = 65536, so EGL_Mul-style products of two 16.16 values carry 32 fractional bits
     * before any shift.
     */
    public static final int EGL_ONE =   0x10000;    //  (1L << EGL_PRECISION)
    /**
     * Equal to EGL_HALF, since 1 << 15 = 32768.
     */
    public static final int EGL_0_5 =   0x8000;    //  (1L << (EGL_PRECISION-1))

    /**
     * Uniform type codes run 0 to 8 in sequence, so they are indices and cannot be ORed together.
     */
    public static final int INVALID_TYPE = 0;
    public static final int U_FLOAT   = 1;
    public static final int U_VEC2		= 2;
    public static final int U_VEC3		= 3;
    public static final int U_VEC4		= 4;
    public static final int U_MAT2    	= 5;
    public static final int U_MAT3		= 6;
    public static final int U_MAT4		= 7;
    /**
     * The last code, 8.
     */
    public static final int U_SAMPLER2D = 8;

    /**
     * 0x8001 = 32769.
     */
    public static final int BGL_REFLECTION_OBJECT		= 0x8001;

    /**
     * Values 0 and 1.
     */
    public static final int BGL_COLORBUFFER_AND_ZBUFFER = 0;
    public static final int BGL_COLORBUFFER     = 1;

    /**
     * The reversed variants are their base axis plus 3: X 0 → 3, Y 1 → 4, Z 2 → 5.
     */
    public static final int SIGHTING_BY_X       = 0;
    public static final int SIGHTING_BY_Y       = 1;
    public static final int SIGHTING_BY_Z		= 2;
    public static final int SIGHTING_BY_REVERSED_X = 3;
    public static final int SIGHTING_BY_REVERSED_Y = 4;
    public static final int SIGHTING_BY_REVERSED_Z = 5;

    /**
     * APPLY_TEXTURE 0, APPLY_REF_TEXTURE 2 and APPLY_COLOR 4 sit in the low bits.
     */
    public static final int APPLY_TEXTURE			= 0;
    public static final int APPLY_REF_TEXTURE	= 2;
    public static final int APPLY_COLOR			= 4;
    /**
     * 16 + 0 = 16.
     */
    public static final int TEXTURE_ADD_COLOR	= (16 + APPLY_TEXTURE);
    /**
     * 24 is 16 | 8.
     */
    public static final int TEXTURE_SUB_COLOR   = 24;
    /**
     * The four ALPHA_IS_FROM values are bits 8 to 11 (256, 512, 1024, 2048) and sit above every
     * low-group value (at most 24). So OR keeps both parts, for example TEXTURE_ADD_COLOR |
     * ALPHA_IS_FROM_TEXTURE = 16 + 1024 = 1040.
     */
    public static final int ALPHA_IS_FROM_AMB_COLOR   = 256;
    public static final int ALPHA_IS_FROM_DIF_COLOR   = 512;
    public static final int ALPHA_IS_FROM_TEXTURE	     = 1024;
    public static final int ALPHA_IS_FROM_VERTEXS      = 2048;
	
	/**
	 * Value 0, the same number as BGL_FASTEST and BGL_NEAREST.
	 */
	public static final int BGL_PERSPECTIVE_CORRECTION_HINT = 0;

	/**
	 * Query codes 0 to 5 in sequence, one per call.
	 */
	public static final int BGL_QUERY_SHADER_COMPILER			= 0;
	public static final int BGL_QUERY_SHADER_BINARY				= 1;
	public static final int BGL_QUERY_SHADER_BINARY_FORMATS	= 2;
	public static final int BGL_QUERY_DEPTH_TEXTURE				= 3;
	public static final int BGL_QUERY_TRUE_COLOR_RENDERBUFFER	= 4;
	public static final int BGL_QUERY_MAX_TEXUTRE_SIZE			= 5;
	
	/**
	 * Colour formats 0 to 5 are indices, not masks: RGB888 (2) | RGBA1555 (1) gives 3, which is
	 * RGBA8888.
	 */
	public static final int BGL_COLORFMT_RGB565 = 0;
	public static final int BGL_COLORFMT_RGBA1555= 1;
	public static final int BGL_COLORFMT_RGB888= 2;
	public static final int BGL_COLORFMT_RGBA8888= 3;
	public static final int BGL_COLORFMT_RGBA4444= 4;
	public static final int BGL_COLORFMT_S3TC_OES = 5;
	
	/**
	 * 0x100 = 256, 0x200 = 512 and 0x1000 = 4096 are separate bits. 256 and 512 also equal
	 * ALPHA_IS_FROM_AMB_COLOR and ALPHA_IS_FROM_DIF_COLOR.
	 */
	public static final int BGL_RENDER_BBOX = 0x100;
	public static final int BGL_RENDER_WIREFRAME = 0x200;
	public static final int BGL_RENDER_AXIS = 0x1000;

	/**
	 * 0 and 1.
	 */
	public static final int BGL_DISABLE = 0;
	public static final int BGL_ENABLE  = 1;
	
	/**
	 * Value 1.
	 */
	public static final int BGL_DEPTH_TEST = 0x0001;
	
	/**
	 * 0, with no bits set.
	 */
	public static final int FLAT_SHADING				= 0x0000;

	/**
	 * 1 and 256 are separate bits, so they can be ORed to 257.
	 */
	public static final int INTENSITY_ATTENUATE = 1;
	public static final int LIGHT_IS_DIRECTIONAL = 256;

	/**
	 * Value 1.
	 */
	public static final int SHADE_TWO_SIDES = 1;
	
	/**
	 * 32 is 1 << 5, a separate bit from GOURAUD_SHADING (8).
	 */
	public static final int PHONG_SHADING = 32;
}
