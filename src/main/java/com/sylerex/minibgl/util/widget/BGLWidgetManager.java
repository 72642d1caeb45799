/*
 * Gives code in one process access to the widget service in one of two ways and caches a manager
 * per Context. getSystemInstance finds the service through ServiceManager and returns null when it
 * is not registered. getAppInstance binds to BGLService in the app's own package, queues callbacks
 * while the bind is pending and, once connected, broadcastServicePrepared hands each of them a
 * manager. When no service can be reached, getReceiverInstance gives a manager that turns updates
 * into startService intents and throws on queries. The service proxy, the bind flag, the bound
 * Context and both Context-keyed maps are statics guarded by the sManagerCache monitor.
 */
package com.sylerex.minibgl.util.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.widget.service.BGLService;
import com.sylerex.minibgl.util.widget.service.IBGLWidgetService;
import com.sylerex.util.ServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class BGLWidgetManager {
    static final String TAG = "BGLSystemWidgetManager";
    
    /**
     * Broadcast actions and extra keys; BGLWidgetProvider.onReceive dispatches on the update,
     * deleted, enabled and disabled actions and reads the id and ids extras.
     */
    public static final String ACTION_BGLWIDGET_UPDATE
            = "sylerex.bglwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_BGLWIDGET_DELETED
            = "sylerex.bglwidget.action.APPWIDGET_DELETED";
    public static final String ACTION_BGLWIDGET_ENABLED
            = "sylerex.bglwidget.action.APPWIDGET_ENABLED";
    public static final String ACTION_BGLWIDGET_DISABLED
            = "sylerex.bglwidget.action.APPWIDGET_DISABLED";
    public static final String ACTION_BGLWIDGET_CONFIGURE
            = "sylerex.bglwidget.action.APPWIDGET_CONFIGURE";
    public static final String ACTION_BGLWIDGET_PICK
            = "sylerex.bglwidget.action.APPWIDGET_PICK";
    public static final String EXTRA_BGLWIDGET_ID =
            "widgetId";
    public static final String EXTRA_BGLWIDGET_IDS =
            "widgetIds";
    public static final String EXTRA_CUSTOM_INFO
            = "customInfo";
    public static final String EXTRA_CUSTOM_EXTRAS
            = "customExtras";
    public static final String META_DATA_BGLWIDGET_PROVIDER
            = "sylerex.bglwidget.provider";
    public static final String META_DATA_BGLRESOURCE_PROVIDER
    = "sylerex.resource.provider";
    /**
     * Name under which getSystemInstance and BGLWidgetHost.init look the service up in
     * ServiceManager.
     */
    public static final String BGLWIDGET_SERVICE = "bglwidget";

    public static final int INVALID_BGLWIDGET_ID = 0;
    
    /**
     * The single proxy used by every full manager instance; the receiver-mode subclass overrides
     * the update methods so they never touch it.
     */
    static IBGLWidgetService sService;
    /**
     * Keys are held weakly, and values are weak references too, so a cleared reference is treated
     * the same as a missing entry and replaced.
     */
    static WeakHashMap<Context,WeakReference<BGLWidgetManager>> sManagerCache = new WeakHashMap();
    static ServiceConnection sConnectionCallback = new ServiceConnection() {
        // A disconnect leaves sService, isConnecting and the queued callbacks as they are.
        public void onServiceDisconnected(ComponentName name) { }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("debug", "service connected!");
            synchronized (sManagerCache) {
                // The proxy is set before the broadcast, so a callback that calls getAppInstance
                // on the same thread gets a manager instead of being queued again.
                sService = IBGLWidgetService.Stub.asInterface(service);
                BGLWidgetManager.broadcastServicePrepared();
            }
        }
    };
    /**
     * Set when bindService succeeds so only one bind is started; only destroyInstance resets it.
     */
    private static boolean isConnecting = false;
    /**
     * The Context whose bind succeeded; destroyInstance unbinds through it.
     */
    private static Context sBindContext;
    
    Context mContext;
    
    /**
     * Does not bind; the static proxy comes either from an earlier lookup or bind or from this
     * ServiceManager lookup.
     */
    public static BGLWidgetManager getSystemInstance(Context context) {
        synchronized (sManagerCache) {
            if (sService == null) {
                IBinder b = ServiceManager.getService(BGLWidgetManager.BGLWIDGET_SERVICE);
                if (b != null) {
                    sService = IBGLWidgetService.Stub.asInterface(b);
                }
            }
            if (sService == null) {
                return null;
            }
            WeakReference<BGLWidgetManager> ref = sManagerCache.get(context);
            BGLWidgetManager result = null;
            if (ref != null) {
                result = ref.get();
            }
            // A cached receiver-mode manager is swapped for a full one once the service is
            // reachable, so a Context that first got a receiver manager later gets working
            // queries.
            if (result == null || result instanceof ReceiverWidgetManager) {
                result = new BGLWidgetManager(context);
                sManagerCache.put(context, new WeakReference<BGLWidgetManager>(result));
            }
            return result;
        }
    }
    
    static WeakHashMap<Context,ArrayList<Callback>> sCallbacks = new WeakHashMap();
    public static BGLWidgetManager getAppInstance(Context context, Callback callback) {
        synchronized (sManagerCache) {
            if (sService == null) {
                if (!isConnecting) {
                    // The intent is limited to the caller's own package; if bindService returns
                    // false, nothing is queued and the next call tries the bind again.
                    isConnecting = context.bindService(new Intent(BGLService.ACTION_ACTIVATE_WIDGET_SERVICE).setPackage(context.getPackageName()), sConnectionCallback, Context.BIND_AUTO_CREATE);
                    sBindContext = isConnecting ? context : null;
                    Log.e("debug", "connecting : " + isConnecting);
                }
                if (isConnecting) {
                    // Callbacks are queued per Context and a callback already queued (by equals)
                    // is not added twice; this call still returns null.
                    ArrayList<Callback> cbs = sCallbacks.get(context);
                    if (cbs == null) {
                        cbs = new ArrayList();
                        sCallbacks.put(context, cbs);
                    }
                    if (!cbs.contains(callback)) {
                        cbs.add(callback);
                    }
                }
                // Null means the manager arrives later through Callback.onManagerPrepared.
                return null;
            }
            WeakReference<BGLWidgetManager> ref = sManagerCache.get(context);
            BGLWidgetManager result = null;
            if (ref != null) {
                result = ref.get();
            }
            if (result == null || result instanceof ReceiverWidgetManager) {
                result = new BGLWidgetManager(context);
                sManagerCache.put(context, new WeakReference<BGLWidgetManager>(result));
            }
            return result;
        }
    }
    
    /**
     * Unbinds (through the Context that bound, if one did) and clears the static service only if a
     * live manager is cached for this Context; otherwise it does nothing.
     */
    public static void destroyInstance(Context context) {
        synchronized (sManagerCache) {
            WeakReference<BGLWidgetManager> ref = sManagerCache.get(context);
            if (ref != null) {
                BGLWidgetManager result = ref.get();
                if (result != null) {
                    // The Context that bound may differ from the one passed in; unbinding always
                    // goes through the one recorded by getAppInstance.
                    if (sBindContext != null) {
                        sBindContext.unbindService(sConnectionCallback);
                        sBindContext = null;
                    }
                    // Clearing the proxy and the flag lets a later getAppInstance start a new
                    // bind.
                    sService = null;
                    isConnecting = false;
                    sManagerCache.remove(context);
                }
            }
        }
    }
    
    /**
     * Returns any live cached manager, including a full one, and creates a receiver-mode manager
     * only when none is cached.
     */
    public static BGLWidgetManager getReceiverInstance(Context context) {
        synchronized (sManagerCache) {
            WeakReference<BGLWidgetManager> ref = sManagerCache.get(context);
            BGLWidgetManager result = null;
            if (ref != null) {
                result = ref.get();
            }
            if (result == null) {
                result = new ReceiverWidgetManager(context);
                sManagerCache.put(context, new WeakReference<BGLWidgetManager>(result));
            }
            return result;
        }
    }
    
    /**
     * Called with sManagerCache held. Each queued callback is told once and then dropped.
     */
    static void broadcastServicePrepared() {
        // Every Context with queued callbacks gets a full manager, reusing a cached one unless it
        // is missing or receiver-mode, and each of its callbacks receives that same manager.
        for (Context c : sCallbacks.keySet()) {
            ArrayList<Callback> cbs = sCallbacks.get(c);
            
            WeakReference<BGLWidgetManager> ref = sManagerCache.get(c);
            BGLWidgetManager result = null;
            if (ref != null) {
                result = ref.get();
            }
            if (result == null || result instanceof ReceiverWidgetManager) {
                result = new BGLWidgetManager(c);
                sManagerCache.put(c, new WeakReference<BGLWidgetManager>(result));
            }
            for (Callback cb : cbs) {
                cb.onManagerPrepared(result);
        }
    }
        // Cleared after the loop so no callback is notified twice; callbacks run while the lock is
        // held.
        sCallbacks.clear();
    }
    
    BGLWidgetManager(Context context) {
        mContext = context;
    }
    
    /**
     * Push the given remote object as the update for the given BGLWidget ids.
     */
    public void updateBGLWidget(int[] bglwidgetIds, BGLRemoteObject views) {
        try {
            sService.updateBGLWidgetIds(bglwidgetIds, views);
        }
        catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }

    /**
     * Push the given remote object as the update for a single BGLWidget id.
     */
    public void updateBGLWidget(int bglwidgetId, BGLRemoteObject views) {
        // Wraps the id in a one-element array, so the full manager sends it through
        // updateBGLWidgetIds.
        updateBGLWidget(new int[] { bglwidgetId }, views);
    }

    /**
     * Update all BGLWidgets provided by the given BGLWidget provider.
     * 
     * @param provider The {@link android.content.ComponentName component name} of the
     *            BGLWidget provider to be updated.
     * @param views The remote object to push as the update.
     */
    public void updateBGLWidget(ComponentName provider, BGLRemoteObject views) {
        try {
            sService.updateBGLWidgetProvider(provider, views);
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }

    /**
     * Return a list of the BGLWidget providers that are currently installed.
     */
    public List<BGLWidgetProviderInfo> getInstalledProviders() {
        try {
            return sService.getInstalledProviders();
        } catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    /**
     * Return the BGLWidget provider info associated with the given id.
     */
    public BGLWidgetProviderInfo getBGLWidgetInfo(int bglwidgetId) {
        try {
            return sService.getBGLWidgetInfo(bglwidgetId);
        }
        catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    /**
     * Bind the BGLWidget id to the given provider.
     */
    public void bindBGLWidgetId(int bglwidgetId, ComponentName provider) {
        try {
            sService.bindBGLWidgetId(bglwidgetId, provider);
        }
        catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    /**
     * Get the list of BGLWidget ids to which the provider is bound
     */
    public int[] getBGLWidgetIds(ComponentName provider) {
        try {
            return sService.getBGLWidgetIds(provider);
        }
        catch (RemoteException e) {
            throw new RuntimeException("system server dead?", e);
        }
    }
    
    public static interface Callback{
        void onManagerPrepared(BGLWidgetManager manager);
    }
    
    /**
     * Used when no service proxy is available: update calls become startService intents to
     * BGLService in the app's own package, and each query method throws
     * UnsupportedOperationException.
     */
    private static class ReceiverWidgetManager extends BGLWidgetManager {
        
        ReceiverWidgetManager(Context context) {
            super(context);
        }
        
        public void updateBGLWidget(int[] bglwidgetIds, BGLRemoteObject views) {
            // The ids and the remote object go as intent extras, so BGLService applies the update
            // in its own process.
            Intent i = new Intent(BGLService.ACTION_UPDATE_WIDGET).setPackage(mContext.getPackageName());
            i.putExtra(BGLService.EXTRA_WIDGET_IDS, bglwidgetIds);
            i.putExtra(BGLService.EXTRA_WIDGET_REMOTE_OBJECT, views);
            mContext.startService(i);
        }
        public void updateBGLWidget(int bglwidgetId, BGLRemoteObject views) {
            Intent i = new Intent(BGLService.ACTION_UPDATE_WIDGET).setPackage(mContext.getPackageName());
            // The single id travels under its own extra key instead of being wrapped into an array
            // as in the parent class.
            i.putExtra(BGLService.EXTRA_WIDGET_ID, bglwidgetId);
            i.putExtra(BGLService.EXTRA_WIDGET_REMOTE_OBJECT, views);
            mContext.startService(i);
        }
        public void updateBGLWidget(ComponentName provider, BGLRemoteObject views) {
            Intent i = new Intent(BGLService.ACTION_UPDATE_WIDGET).setPackage(mContext.getPackageName());
            // Provider-wide updates pass the component name, so the service decides which widget
            // ids it covers.
            i.putExtra(BGLService.EXTRA_WIDGET_COMPONENT_NAME, provider);
            i.putExtra(BGLService.EXTRA_WIDGET_REMOTE_OBJECT, views);
            mContext.startService(i);
        }
        
        public List<BGLWidgetProviderInfo> getInstalledProviders() {
            throw new UnsupportedOperationException(
                    "getInstalledProviders() is not supported in application mode bgl widget environment");
        }
        
        public BGLWidgetProviderInfo getBGLWidgetInfo(int bglwidgetId) {
            throw new UnsupportedOperationException(
                    "getBGLWidgetInfo() is not supported in application mode bgl widget environment");
        }
        
        public void bindBGLWidgetId(int bglwidgetId, ComponentName provider) {
            throw new UnsupportedOperationException(
                    "bindBGLWidgetId() is not supported in application mode bgl widget environment");
        }
        
        public int[] getBGLWidgetIds(ComponentName provider) {
            throw new UnsupportedOperationException(
                    "getBGLWidgetIds() is not supported in application mode bgl widget environment");
        }
    }
}
