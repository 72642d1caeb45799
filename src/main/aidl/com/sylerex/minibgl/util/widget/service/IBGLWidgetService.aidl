package com.sylerex.minibgl.util.widget.service;

import android.content.ComponentName;
import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.widget.BGLWidgetProviderInfo;
import com.sylerex.minibgl.util.widget.service.IBGLWidgetHost;

/**
 * The widget broker, as BGLWidgetHost and BGLWidgetManager call it.
 */
interface IBGLWidgetService {
    // for hosts
    int[] startListening(IBGLWidgetHost host, String packageName, int hostId,
            out List<BGLRemoteObject> updatedViews);
    void stopListening(int hostId);
    int allocateBGLWidgetId(String packageName, int hostId);
    void deleteBGLWidgetId(int bglwidgetId);
    void deleteHost(int hostId);
    void deleteAllHosts();
    BGLRemoteObject getBGLWidgetObject(int bglwidgetId);

    // for providers and the manager
    void updateBGLWidgetIds(in int[] bglwidgetIds, in BGLRemoteObject views);
    void updateBGLWidgetProvider(in ComponentName provider, in BGLRemoteObject views);
    List<BGLWidgetProviderInfo> getInstalledProviders();
    BGLWidgetProviderInfo getBGLWidgetInfo(int bglwidgetId);
    void bindBGLWidgetId(int bglwidgetId, in ComponentName provider);
    int[] getBGLWidgetIds(in ComponentName provider);
}
