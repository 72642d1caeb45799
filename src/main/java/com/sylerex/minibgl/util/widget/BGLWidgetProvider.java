package com.sylerex.minibgl.util.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Dispatches widget broadcasts to the overridable hooks; other actions are ignored.
 */
public class BGLWidgetProvider extends BroadcastReceiver {
    /**
     * {@inheritDoc}
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BGLWidgetManager.ACTION_BGLWIDGET_UPDATE.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] bglwidgetIds = extras.getIntArray(BGLWidgetManager.EXTRA_BGLWIDGET_IDS);
                // Updates with no extras, no ids or an empty array never reach onUpdate.
                if (bglwidgetIds != null && bglwidgetIds.length > 0) {
                    BGLWidgetManager gm = BGLWidgetManager.getSystemInstance(context);
                    if (gm == null) {
                        // The receiver-mode manager only forwards updates through intents, so
                        // onUpdate must not rely on the query methods.
                        gm = BGLWidgetManager.getReceiverInstance(context);
                    }
                    this.onUpdate(context, gm, bglwidgetIds);
                    
                }
            }
        }
        else if (BGLWidgetManager.ACTION_BGLWIDGET_DELETED.equals(action)) {
            Bundle extras = intent.getExtras();
            // The delete broadcast carries a single id under the singular key and is wrapped into
            // a one-element array for onDeleted.
            if (extras != null && extras.containsKey(BGLWidgetManager.EXTRA_BGLWIDGET_ID)) {
                final int appWidgetId = extras.getInt(BGLWidgetManager.EXTRA_BGLWIDGET_ID);
                this.onDeleted(context, new int[] { appWidgetId });
            }
        }
        else if (BGLWidgetManager.ACTION_BGLWIDGET_ENABLED.equals(action)) {
            this.onEnabled(context);
        }
        else if (BGLWidgetManager.ACTION_BGLWIDGET_DISABLED.equals(action)) {
            this.onDisabled(context);
        }
    }
    
    /**
     * Called in response to the {@link BGLWidgetManager#ACTION_BGLWIDGET_UPDATE} broadcast
     * with a non-empty set of BGLWidget ids.
     *
     * @param context The Context in which this receiver is running.
     * @param appWidgetManager The system manager if available, otherwise a receiver-mode manager.
     * @param bglwidgetIds The BGLWidget ids for which an update is needed.
     *
     * @see BGLWidgetManager#ACTION_BGLWIDGET_UPDATE 
     */
    public void onUpdate(Context context, BGLWidgetManager appWidgetManager, int[] bglwidgetIds) {
    }

    /**
     * Called in response to the {@link BGLWidgetManager#ACTION_BGLWIDGET_DELETED} broadcast
     * carrying a BGLWidget id.
     * 
     * @see BGLWidgetManager#ACTION_BGLWIDGET_DELETED 
     */
    public void onDeleted(Context context, int[] bglwidgetIds) {
    }

    /**
     * Called in response to the {@link BGLWidgetManager#ACTION_BGLWIDGET_ENABLED} broadcast.
     *
     * @see BGLWidgetManager#ACTION_BGLWIDGET_ENABLED 
     */
    public void onEnabled(Context context) {
    }

    /**
     * Called in response to the {@link BGLWidgetManager#ACTION_BGLWIDGET_DISABLED} broadcast.
     * 
     * @see BGLWidgetManager#ACTION_BGLWIDGET_DISABLED 
     */
    public void onDisabled(Context context) {
    }
}
