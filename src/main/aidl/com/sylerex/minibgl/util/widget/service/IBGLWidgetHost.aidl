package com.sylerex.minibgl.util.widget.service;

import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.widget.BGLWidgetProviderInfo;

/**
 * The service's calls into a listening host (BGLWidgetHost.Callbacks).
 */
oneway interface IBGLWidgetHost {
    void updateBGLWidget(int bglwidgetId, in BGLRemoteObject views);
    void providerChanged(int bglwidgetId, in BGLWidgetProviderInfo info);
}
