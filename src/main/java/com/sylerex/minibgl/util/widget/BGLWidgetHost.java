/*
 * Connects a rendering scene to the shared widget service as one numbered host and keeps a layer
 * per widget id up to date. A caller first calls init and, if that returns false, waits for its
 * callback before startListening. startListening registers the Callbacks binder and applies the
 * service's pending objects. Pushes from the service later arrive on binder threads and are posted
 * to UpdateHandler on the GL looper. The handler then finds the matching layer in mLayers and
 * applies the remote object to it. The service proxy is a static shared by every host in the
 * process, and each service call wraps RemoteException in a RuntimeException except in
 * refreshLayer.
 */
package com.sylerex.minibgl.util.widget;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.scene.BGLLayer;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.minibgl.util.widget.service.IBGLWidgetHost;
import com.sylerex.minibgl.util.widget.service.IBGLWidgetService;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.util.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BGLWidgetHost implements BGLWidgetManager.Callback {
    static final int HANDLE_UPDATE = 1;
    static final int HANDLE_PROVIDER_CHANGED = 2;
    
    /**
     * Held only while init looks up or binds the service; the other methods read sService without
     * it.
     */
    static final Object sServiceLock = new Object();
    /**
     * A single proxy shared by every host in the process, filled by init or onManagerPrepared;
     * every service call below needs it set first.
     */
    static IBGLWidgetService sService;
    
    Context mContext;
    String mPackageName;
    Handler mHandler;
    /**
     * Identifies this host to the service on startListening, stopListening, allocateBGLWidgetId
     * and deleteHost.
     */
    int mHostId;
    Callbacks mCallbacks = new Callbacks();
    /**
     * Widget id to layer, read on the GL looper thread and changed on caller threads, so every
     * access synchronizes on the map itself.
     */
    final HashMap<Integer,BGLWidgetHostLayer> mLayers = new HashMap();
    BGLWidgetManager.Callback mServiceCallback;
    
    public BGLWidgetHost(BGLScenesConductor conductor, int hostId) {
        mContext = conductor.getContext();
        mHostId = hostId;
        // Pushed updates are handled on the GL looper so layer changes happen on the rendering
        // thread, not on binder threads.
        mHandler = new UpdateHandler(GLLooper.getLooper());
    }
    
    /**
     * Returns true when the shared service is already reachable. Otherwise it starts an
     * asynchronous bind, keeps the callback and returns false; the caller must wait for
     * onManagerPrepared before calling startListening. If the app-level bind has already
     * connected, onManagerPrepared runs before init returns.
     */
    public boolean init(BGLWidgetManager.Callback callback) {
        synchronized (sServiceLock) {
            if (sService == null) {
                IBinder b = ServiceManager.getService(BGLWidgetManager.BGLWIDGET_SERVICE);
                if (b != null) {
                    sService = IBGLWidgetService.Stub.asInterface(b);
                }
            }
            if (sService == null) {
                // Returns null while the app-level bind is still in progress and queues this host,
                // whose onManagerPrepared later runs from
                // BGLWidgetManager.broadcastServicePrepared.
                BGLWidgetManager manager = BGLWidgetManager.getAppInstance(mContext, this);
                mServiceCallback = callback;
                if (manager != null) {
                    onManagerPrepared(manager);
                }
                return false;
            }
            return true;
        }
    }
    
    public void onManagerPrepared(BGLWidgetManager manager) {
        // Copies the proxy that the manager obtained so the later service calls of every host use
        // it, then hands the manager to the callback that init stored.
        sService = BGLWidgetManager.sService;
        mServiceCallback.onManagerPrepared(manager);
    }
    
    public void startListening() {
        int[] updatedIds;
        ArrayList<BGLRemoteObject> updatedObjects = new ArrayList<BGLRemoteObject>();
        try {
            if (mPackageName == null) {
                mPackageName = mContext.getPackageName();
            }
            // The service fills updatedObjects in the same order as the returned ids, so index i
            // of each belongs to the same widget.
            updatedIds = sService.startListening(mCallbacks, mPackageName, mHostId, updatedObjects);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
        // Applied on the calling thread, not through the handler; for ids {4, 7} with objects [a,
        // b], where only 7 has a layer, only b is applied and 4 is skipped.
        final int N = updatedIds.length;
        for (int i = 0; i < N; i++) {
            updateBGLWidgetObject(updatedIds[i], updatedObjects.get(i));
        }
    }
    
    public void stopListening() {
        try {
            // The static service and the binding are shared by every host in the process, so they
            // stay for the other hosts and for this host's next startListening.
            if (sService != null) {
                sService.stopListening(mHostId);
            }
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    public int allocateBGLWidgetId() {
        try {
            if (mPackageName == null) {
            mPackageName = mContext.getPackageName();
            }
            // The package name is read lazily and cached, as in startListening.
            return sService.allocateBGLWidgetId(mPackageName, mHostId);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    public void deleteBGLWidgetId(int bglwidgetId) {
        synchronized (mLayers) {
            // Removing the layer first means any update for this id still queued on the handler
            // finds no layer and is dropped.
            mLayers.remove(Integer.valueOf(bglwidgetId));
        try {
                sService.deleteBGLWidgetId(bglwidgetId);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    }
    
    public void deleteHost() {
        try {
            sService.deleteHost(mHostId);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    public static void deleteAllHosts() {
        try {
            sService.deleteAllHosts();
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    public final BGLWidgetHostLayer createLayer(BGLLayer parent, int bglwidgetId,
            BGLWidgetProviderInfo info) {
        
        Log.e("debug", "create widget layer, id : " + bglwidgetId);
        // Subclasses can supply their own layer type through this hook.
        BGLWidgetHostLayer layer = onCreateLayer(parent, bglwidgetId, info);
        layer.setBGLWidget(bglwidgetId, info);
        synchronized (mLayers) {
            // Replaces any layer already stored for the same id, and is registered before the
            // first fetch so a pushed update arriving afterwards reaches it.
            mLayers.put(bglwidgetId, layer);
        }
        BGLRemoteObject views;
        try {
            // The initial content is fetched synchronously; a null result makes the layer show its
            // default object.
            views = sService.getBGLWidgetObject(bglwidgetId);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
        layer.updateBGLWidget(views);
        
        return layer;
    }
    
    public final void refreshLayer(int bglwidgetId) {
        BGLWidgetHostLayer layer;
        synchronized (mLayers) {
            layer = mLayers.get(bglwidgetId);
        }
        
        if (layer != null) {
            try {
                BGLRemoteObject views = sService.getBGLWidgetObject(bglwidgetId);
                layer.updateBGLWidget(views);
            } catch (RemoteException e) {
                // Unlike the other service calls, a failure here is only printed and the layer
                // keeps what it shows.
                e.printStackTrace();
            }
        }
    }
    
    protected BGLWidgetHostLayer onCreateLayer(BGLLayer parent, int bglwidgetId,
            BGLWidgetProviderInfo info) {
        
        return new BGLWidgetHostLayer(parent);
    }
    
    /**
     * No-op hook, run on the GL looper thread when the service reports a provider change for a
     * widget id.
     */
    protected void onProviderChanged(int bglwidgetId, BGLWidgetProviderInfo info) {
        
    }
    
    /**
     * Does nothing for ids without a layer; null views make the layer fall back to its default
     * object.
     */
    void updateBGLWidgetObject(int bglwidgetId, BGLRemoteObject views) {
        BGLWidgetHostLayer layer;
        synchronized (mLayers) {
            layer = mLayers.get(bglwidgetId);
        }
        
        if (layer != null) {
            layer.updateBGLWidget(views);
        }
    }

    /**
     * Binder stub that the service calls on binder threads; each method only posts a message, with
     * the widget id in arg1 and the payload in obj.
     */
    class Callbacks extends IBGLWidgetHost.Stub {
        public void updateBGLWidget(int bglwidgetId, BGLRemoteObject views) {
            Message msg = mHandler.obtainMessage(HANDLE_UPDATE);
            msg.arg1 = bglwidgetId;
            msg.obj = views;
            msg.sendToTarget();
        }
        
        public void providerChanged(int bglwidgetId, BGLWidgetProviderInfo info) {
            Message msg = mHandler.obtainMessage(HANDLE_PROVIDER_CHANGED);
            msg.arg1 = bglwidgetId;
            msg.obj = info;
            msg.sendToTarget();
        }
    }
    
    class UpdateHandler extends Handler
    {
        public UpdateHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * Messages with any other what value are ignored.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE: {
                    updateBGLWidgetObject(msg.arg1, (BGLRemoteObject)msg.obj);
                    break;
                }
                
                case HANDLE_PROVIDER_CHANGED: {
                    onProviderChanged(msg.arg1, (BGLWidgetProviderInfo)msg.obj);
                    break;
                }
                }
            }
        }
}
