/*
 * Keeps three lists cross-linked through WidgetId records: providers, read once by initService
 * from the receivers of the update broadcast; hosts, made on first use of their id; and the widget
 * ids themselves. A host allocates an id, bindBGLWidgetId ties it to a provider and broadcasts an
 * update request to that provider, and the provider's reply through updateBGLWidgetIds or
 * updateBGLWidgetProvider is stored on the id and pushed to the host while it listens.
 * startListening replays the stored objects, and deleting a host cascades to its ids, with a
 * deleted broadcast to each bound provider. Every public method is synchronized on the service,
 * and each lookup is a linear scan returning the first match.
 */
package com.sylerex.minibgl.util.widget.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.RemoteException;
import android.util.Log;

import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.widget.BGLWidgetManager;
import com.sylerex.minibgl.util.widget.BGLWidgetProviderInfo;
import com.sylerex.util.ServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The widget broker: keeps the installed providers, the hosts and the widget ids bound between
 * them with each id's last object, and pushes updates to listening hosts.
 */
public class BGLWidgetService extends IBGLWidgetService.Stub {

	private static final String TAG = "BGLWidgetService";

	/**
	 * A provider from initService; instances holds the ids bound to it, in bind order.
	 */
	static class Provider {
		BGLWidgetProviderInfo info;
		ArrayList<WidgetId> instances = new ArrayList<WidgetId>();
	}

	/**
	 * callbacks is null until startListening, after stopListening, and after a call to it throws
	 * RemoteException.
	 */
	static class Host {
		int hostId;
		IBGLWidgetHost callbacks;
		ArrayList<WidgetId> instances = new ArrayList<WidgetId>();
	}

	/**
	 * provider stays null until bindBGLWidgetId; object is the last update stored for the id, null
	 * before any.
	 */
	static class WidgetId {
		int id;
		Host host;
		Provider provider;
		BGLRemoteObject object;
	}

	private final Context mContext;
	private final ArrayList<Provider> mProviders = new ArrayList<Provider>();
	private final ArrayList<Host> mHosts = new ArrayList<Host>();
	private final ArrayList<WidgetId> mWidgetIds = new ArrayList<WidgetId>();
	/**
	 * Ids start one above the invalid id and only grow, so an id is never handed out twice in this
	 * service's life.
	 */
	private int mNextWidgetId = BGLWidgetManager.INVALID_BGLWIDGET_ID + 1;

	public BGLWidgetService(Context context) {
		mContext = context;
	}

	/**
	 * Loads the providers: receivers of the update broadcast with the provider meta-data. With
	 * publish set, the service is also offered under BGLWidgetManager.BGLWIDGET_SERVICE, which
	 * only a system process is allowed to do.
	 */
	public synchronized void initService(boolean publish) {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
				new Intent(BGLWidgetManager.ACTION_BGLWIDGET_UPDATE), PackageManager.GET_META_DATA);
		// Receivers whose provider meta-data is missing or fails to parse are left out, because
		// parseProvider gives null for them.
		for (ResolveInfo ri : receivers) {
			Provider p = parseProvider(pm, ri.activityInfo);
			if (p != null) {
				mProviders.add(p);
			}
		}
		if (publish) {
			ServiceManager.addService(BGLWidgetManager.BGLWIDGET_SERVICE, this);
		}
	}

	/**
	 * The provider meta-data names an XML whose root element gives initialObject,
	 * updatePeriodMillis and configure; the resource meta-data gives the resource pack.
	 */
	private Provider parseProvider(PackageManager pm, ActivityInfo ai) {
		XmlResourceParser parser = ai.loadXmlMetaData(pm, BGLWidgetManager.META_DATA_BGLWIDGET_PROVIDER);
		if (parser == null) {
			return null;
		}
		try {
			int type;
			// Attributes are read from the first start tag, the XML's root element.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			BGLWidgetProviderInfo info = new BGLWidgetProviderInfo();
			info.provider = new ComponentName(ai.packageName, ai.name);
			info.label = ai.loadLabel(pm).toString();
			info.icon = ai.getIconResource();
			// Missing attributes give 0, and configure stays null; a configure value is a class
			// name inside the provider's own package.
			info.initialObject = parser.getAttributeResourceValue(null, "initialObject", 0);
			info.updatePeriodMillis = parser.getAttributeIntValue(null, "updatePeriodMillis", 0);
			String configure = parser.getAttributeValue(null, "configure");
			if (configure != null) {
				info.configure = new ComponentName(ai.packageName, configure);
			}
			// metaData is not null here, since loadXmlMetaData found the provider entry in it; a
			// missing resource key gives 0.
			info.resourceXmlId = ai.metaData.getInt(BGLWidgetManager.META_DATA_BGLRESOURCE_PROVIDER);
			Provider p = new Provider();
			p.info = info;
			return p;
		} catch (XmlPullParserException e) {
			Log.w(TAG, "XML parsing failed for BGLWidget provider " + ai.name, e);
		} catch (IOException e) {
			Log.w(TAG, "XML parsing failed for BGLWidget provider " + ai.name, e);
		} finally {
			parser.close();
		}
		return null;
	}

	@Override
	public synchronized int[] startListening(IBGLWidgetHost callbacks, String packageName, int hostId,
			List<BGLRemoteObject> updatedViews) {
		// An unknown hostId registers a new host. updatedIds[i] pairs with the i-th object this
		// call appends to updatedViews; ids never updated add null.
		Host host = lookupOrAddHost(hostId);
		host.callbacks = callbacks;
		final int N = host.instances.size();
		int[] updatedIds = new int[N];
		for (int i = 0; i < N; i++) {
			WidgetId id = host.instances.get(i);
			updatedIds[i] = id.id;
			updatedViews.add(id.object);
		}
		return updatedIds;
	}

	@Override
	public synchronized void stopListening(int hostId) {
		Host host = lookupHost(hostId);
		if (host != null) {
			// The host and its ids stay; only pushes stop, while updates are still stored on the
			// ids. An unknown host is ignored.
			host.callbacks = null;
		}
	}

	@Override
	public synchronized int allocateBGLWidgetId(String packageName, int hostId) {
		WidgetId id = new WidgetId();
		// The id belongs to the host at once but has no provider, so updates skip it until it is
		// bound.
		id.id = mNextWidgetId++;
		id.host = lookupOrAddHost(hostId);
		id.host.instances.add(id);
		mWidgetIds.add(id);
		return id.id;
	}

	@Override
	public synchronized void deleteBGLWidgetId(int bglwidgetId) {
		WidgetId id = lookupWidgetId(bglwidgetId);
		if (id != null) {
			deleteWidgetId(id);
		}
	}

	@Override
	public synchronized void deleteHost(int hostId) {
		Host host = lookupHost(hostId);
		if (host != null) {
			deleteHost(host);
		}
	}

	@Override
	public synchronized void deleteAllHosts() {
		while (!mHosts.isEmpty()) {
			// deleteHost(Host) removes the host from mHosts, so index 0 moves on each turn until
			// the list is empty.
			deleteHost(mHosts.get(0));
		}
	}

	@Override
	public synchronized BGLRemoteObject getBGLWidgetObject(int bglwidgetId) {
		WidgetId id = lookupWidgetId(bglwidgetId);
		return id != null ? id.object : null;
	}

	/**
	 * Ids that are unknown or held by no provider are passed over.
	 */
	@Override
	public synchronized void updateBGLWidgetIds(int[] bglwidgetIds, BGLRemoteObject views) {
		for (int bglwidgetId : bglwidgetIds) {
			WidgetId id = lookupWidgetId(bglwidgetId);
			if (id != null && id.provider != null) {
				updateWidgetId(id, views);
			}
		}
	}

	@Override
	public synchronized void updateBGLWidgetProvider(ComponentName provider, BGLRemoteObject views) {
		Provider p = lookupProvider(provider);
		if (p != null) {
			// Every id bound to the provider gets the same object; an unknown provider changes
			// nothing.
			for (WidgetId id : p.instances) {
				updateWidgetId(id, views);
			}
		}
	}

	@Override
	public synchronized List<BGLWidgetProviderInfo> getInstalledProviders() {
		ArrayList<BGLWidgetProviderInfo> result = new ArrayList<BGLWidgetProviderInfo>();
		for (Provider p : mProviders) {
			result.add(p.info);
		}
		return result;
	}

	@Override
	public synchronized BGLWidgetProviderInfo getBGLWidgetInfo(int bglwidgetId) {
		WidgetId id = lookupWidgetId(bglwidgetId);
		return id != null && id.provider != null ? id.provider.info : null;
	}

	/**
	 * Binds the id to the provider, tells a listening host, and asks the provider for its first
	 * update.
	 */
	@Override
	public synchronized void bindBGLWidgetId(int bglwidgetId, ComponentName provider) {
		WidgetId id = lookupWidgetId(bglwidgetId);
		Provider p = lookupProvider(provider);
		// Checked before any change, so a bad id or provider leaves all lists as they were.
		if (id == null || p == null) {
			throw new IllegalArgumentException("bad widget id " + bglwidgetId + " or provider " + provider);
		}
		id.provider = p;
		p.instances.add(id);
		if (id.host.callbacks != null) {
			try {
				id.host.callbacks.providerChanged(bglwidgetId, p.info);
			} catch (RemoteException e) {
				// A host that cannot be reached is marked not listening; binding still goes on.
				id.host.callbacks = null;
			}
		}
		// The update request targets only this provider's component and names just the new id.
		Intent intent = new Intent(BGLWidgetManager.ACTION_BGLWIDGET_UPDATE);
		intent.setComponent(provider);
		intent.putExtra(BGLWidgetManager.EXTRA_BGLWIDGET_IDS, new int[] { bglwidgetId });
		mContext.sendBroadcast(intent);
	}

	@Override
	public synchronized int[] getBGLWidgetIds(ComponentName provider) {
		Provider p = lookupProvider(provider);
		if (p == null) {
			// An unknown provider gives an empty array rather than null.
			return new int[0];
		}
		int[] ids = new int[p.instances.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = p.instances.get(i).id;
		}
		return ids;
	}

	/**
	 * Keeps the object for the id and pushes it to the id's host if that host listens; a host
	 * that cannot be reached stops listening.
	 */
	private void updateWidgetId(WidgetId id, BGLRemoteObject views) {
		id.object = views;
		if (id.host.callbacks != null) {
			try {
				id.host.callbacks.updateBGLWidget(id.id, views);
			} catch (RemoteException e) {
				id.host.callbacks = null;
			}
		}
	}

	private void deleteWidgetId(WidgetId id) {
		// The id leaves the global, host and provider lists; only a bound id's provider hears of
		// the deletion.
		mWidgetIds.remove(id);
		id.host.instances.remove(id);
		if (id.provider != null) {
			id.provider.instances.remove(id);
			Intent intent = new Intent(BGLWidgetManager.ACTION_BGLWIDGET_DELETED);
			intent.setComponent(id.provider.info.provider);
			intent.putExtra(BGLWidgetManager.EXTRA_BGLWIDGET_ID, id.id);
			mContext.sendBroadcast(intent);
		}
	}

	private void deleteHost(Host host) {
		while (!host.instances.isEmpty()) {
			// Always index 0: deleteWidgetId removes that id from host.instances, so a for-each
			// here would throw ConcurrentModificationException.
			deleteWidgetId(host.instances.get(0));
		}
		mHosts.remove(host);
	}

	private Host lookupHost(int hostId) {
		for (Host h : mHosts) {
			if (h.hostId == hostId) {
				return h;
			}
		}
		return null;
	}

	private Host lookupOrAddHost(int hostId) {
		Host host = lookupHost(hostId);
		if (host == null) {
			host = new Host();
			host.hostId = hostId;
			mHosts.add(host);
		}
		return host;
	}

	private WidgetId lookupWidgetId(int bglwidgetId) {
		for (WidgetId id : mWidgetIds) {
			if (id.id == bglwidgetId) {
				return id;
			}
		}
		return null;
	}

	private Provider lookupProvider(ComponentName provider) {
		for (Provider p : mProviders) {
			if (p.info.provider.equals(provider)) {
				return p;
			}
		}
		return null;
	}
}
