package com.sylerex.minibgl.util.widget.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.sylerex.minibgl.util.BGLRemoteObject;

public class BGLService extends Service {

	// ---------
	// Constant definition
	// ---------
    public static final String ACTION_ACTIVATE_WIDGET_SERVICE = "sylerex.intent.action.ACTIVATE_WIDGET_SERVICE";
	/**
	 * Intent action indicating that widget components should be
	 * updated. Provide these bundle fields with this intent to update specific
	 * component(s):
	 *
	 * EXTRA_WIDGET_IDS<br>
	 * or<br>
	 * {EXTRA_WIDGET_ID, EXTRA_WIDGET_COMPONENT_NAME, EXTRA_WIDGET_REMOTE_OBJECT}
	 */
	public static final String ACTION_UPDATE_WIDGET = "sylerex.intent.action.SERVICE_UPDATE_WIDGET";

	/**
	 * The remote object to apply to the widgets to update.
	 */
	public static final String EXTRA_WIDGET_REMOTE_OBJECT = "remoteObject";

	/**
	 * Widgets to update
	 *
	 * intArray of widget ids
	 */
	public static final String EXTRA_WIDGET_IDS = "widgetIds";

	/**
	 * A BGLWidgetId used by an {@link #ACTION_UPDATE_WIDGET} intent.
	 */
	public static final String EXTRA_WIDGET_ID = "widgetId";

	/**
	 * Which component name to update. This is used with {@link #ACTION_UPDATE_WIDGET}
	 * intents.
	 *
	 * ComponentName of attached widget
	 */
	public static final String EXTRA_WIDGET_COMPONENT_NAME = "componentName";
	// ---------
	// Member definition
	// ---------
	/**
	 * Binder between service and widgets.
	 */
	private BGLWidgetService mService;

	@Override
	public IBinder onBind(Intent intent) {
		return mService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_UPDATE_WIDGET.equals(intent.getAction())) {
			BGLRemoteObject remoteObject = intent.getParcelableExtra(EXTRA_WIDGET_REMOTE_OBJECT);
			if (remoteObject != null) {
				int[] ids = intent.getIntArrayExtra(EXTRA_WIDGET_IDS);
				if (ids != null) {
					mService.updateBGLWidgetIds(ids, remoteObject);
				}
				
				int id = intent.getIntExtra(EXTRA_WIDGET_ID, 0);
				if (id != 0) {
					mService.updateBGLWidgetIds(new int[] { id }, remoteObject);
				}

				ComponentName name = intent.getParcelableExtra(EXTRA_WIDGET_COMPONENT_NAME);
				if (name != null) {
					mService.updateBGLWidgetProvider(name, remoteObject);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	 @Override
	public void onCreate() {
	        super.onCreate();
	        mService = new BGLWidgetService(this);
	        mService.initService(true);
	    }
}
