package com.sylerex.minibgl.util.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import com.sylerex.bglwallpaper.clock.R;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLRemoteObject;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.minibgl.util.scene.BGLScenesWallpaperService;
import com.sylerex.minibgl.util.scene.BGLWallpaperScene;
import com.sylerex.minibgl.util.scene.BGLWallpaperScenesRender;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengl.renderer.MiniBGLWallpaperService;
import com.sylerex.opengles.ShadowMiniBgl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The widget example: this test plays a provider app and a host app (a wallpaper whose scene shows
 * a widget); Robolectric plays Android, which binds BGLService and delivers the broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BGLWidgetTest {

	/** The provider app's widget: it publishes the example cube for the ids it is asked about. */
	public static class ExampleProvider extends BGLWidgetProvider {
		static final List<Integer> sDeleted = new ArrayList<Integer>();

		@Override
		public void onUpdate(Context context, BGLWidgetManager manager, int[] ids) {
			manager.updateBGLWidget(ids, new BGLRemoteObject(context.getPackageName(), R.xml.example_widget));
		}

		@Override
		public void onDeleted(Context context, int[] ids) {
			sDeleted.add(ids[0]);
		}
	}

	/** The host app: a wallpaper whose root scene holds a widget host. */
	public static class HostWallpaper extends BGLScenesWallpaperService {
		static BGLWallpaperScenesRender sRender;

		@Override
		public void onRendererCreated(BGLWallpaperScenesRender renderer) {
			sRender = renderer;
			renderer.setRootController(HostScene.class);
		}
	}

	public static class HostScene extends BGLWallpaperScene {
		static HostScene sScene;
		BGLWidgetHost mHost;

		public HostScene(BGLScenesConductor conductor) {
			super(conductor);
		}

		@Override
		public void onCreated() {
			BGLScenesConductor c = getConductor();
			c.initCamera("example.b3z", "EXAMPLE_CUBE.B3D", "EXAMPLE_CAM", c.getWindowWidth(), c.getWindowHeight());
			mHost = new BGLWidgetHost(c, 1024);
			sScene = this;
		}

		BGLWidgetHostLayer show(int id, BGLWidgetProviderInfo info) {
			BGLWidgetHostLayer layer = mHost.createLayer(this, id, info);
			addLayerController(layer, 1);
			// The layer puts the widget's object in the world _WidgetWorld, which the scene shows.
			getConductor().setWorldCameraBinding("_WidgetWorld", "EXAMPLE_CAM");
			return layer;
		}

		@Override
		public void onReleaseResources() {
		}

		@Override
		public void onRestoreResources() {
		}
	}

	Application app;
	MiniBGLWallpaperService.MiniBGLEngine engine;
	ComponentName provider;
	BGLWidgetHost host;
	BGLWidgetManager manager;
	int prepared;

	@Before
	public void setUp() throws InterruptedException {
		System.setProperty("robolectric.bindRealServices", "true");
		app = RuntimeEnvironment.getApplication();
		ExampleProvider.sDeleted.clear();

		// The provider app as installed: its receiver with the update action and the meta-data.
		provider = new ComponentName(app, ExampleProvider.class);
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = provider.getPackageName();
		receiver.name = provider.getClassName();
		receiver.applicationInfo = app.getApplicationInfo();
		receiver.metaData = new Bundle();
		receiver.metaData.putInt(BGLWidgetManager.META_DATA_BGLWIDGET_PROVIDER, R.xml.example_widget_provider);
		receiver.metaData.putInt(BGLWidgetManager.META_DATA_BGLRESOURCE_PROVIDER, R.xml.resource_split);
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		IntentFilter filter = new IntentFilter(BGLWidgetManager.ACTION_BGLWIDGET_UPDATE);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(provider, filter);
		filter.addAction(BGLWidgetManager.ACTION_BGLWIDGET_DELETED);
		app.registerReceiver(new ExampleProvider(), filter);

		// The host app's wallpaper, shown on a surface; its root scene starts on the GL thread.
		HostScene.sScene = null;
		engine = (MiniBGLWallpaperService.MiniBGLEngine) Robolectric.setupService(HostWallpaper.class)
				.onCreateEngine();
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		engine.onVisibilityChanged(true);
		final CountDownLatch started = new CountDownLatch(1);
		engine.queueEvent(new Runnable() {
			public void run() {
				started.countDown();
			}
		});
		assertTrue(started.await(10, TimeUnit.SECONDS));
		host = HostScene.sScene.mHost;

		// The host binds the broker service and is told when it is there.
		assertFalse(host.init(new BGLWidgetManager.Callback() {
			public void onManagerPrepared(BGLWidgetManager m) {
				manager = m;
				prepared++;
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws InterruptedException {
		host.stopListening();
		// Robolectric keeps statics between tests: release the process-wide binding, as a host app
		// does at its end, and the service the hosts share.
		BGLWidgetManager.destroyInstance(host.mContext);
		BGLWidgetHost.sService = null;
		Looper gl = GLLooper.getLooper();
		engine.onDestroy();
		gl.getThread().join(10000);
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Runs r on the host's GL thread, where its scene code runs, and waits for it. */
	void onGL(Runnable r) {
		HostWallpaper.sRender.runOnRenderThread(r);
		shadowOf(GLLooper.getLooper()).idle();
	}

	@Test
	public void providerPublishesAndHostShowsTheWidget() {
		assertEquals(provider, manager.getInstalledProviders().get(0).provider);
		final int id = host.allocateBGLWidgetId();
		manager.bindBGLWidgetId(id, provider);
		host.startListening();
		final BGLWidgetHostLayer[] layer = new BGLWidgetHostLayer[1];
		onGL(new Runnable() {
			public void run() {
				layer[0] = HostScene.sScene.show(id, manager.getBGLWidgetInfo(id));
			}
		});
		// Before the provider's first update, the provider's initial object.
		BGLObject initial = layer[0].getObject();
		assertEquals("EXAMPLE_CUBE.B3D", initial.getName());

		// Android delivers the update broadcast; the provider's object reaches the layer.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(GLLooper.getLooper()).idle();
		BGLObject published = layer[0].getObject();
		assertNotSame(initial, published);
		assertEquals("EXAMPLE_CUBE.B3D", published.getName());
		assertEquals("_WidgetWorld", published.getWorld().getName());
		// The next frame draws it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final ShadowMiniBgl.Frame[] frame = new ShadowMiniBgl.Frame[1];
		onGL(new Runnable() {
			public void run() {
				frame[0] = ShadowMiniBgl.frame();
			}
		});
		assertTrue(frame[0].toString(), frame[0].renders.stream().anyMatch(r -> r.objects().contains("EXAMPLE_CUBE.B3D")));

		// A later update for all of the provider's widgets.
		manager.updateBGLWidget(provider, new BGLRemoteObject(app.getPackageName(), R.xml.example_object));
		shadowOf(GLLooper.getLooper()).idle();
		assertEquals(R.id.example_cube, layer[0].getObject().getId());

		host.deleteBGLWidgetId(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(id), ExampleProvider.sDeleted);
	}

	@Test
	public void updatesForIdsNoProviderHoldsAreDropped() throws RemoteException {
		final int unbound = host.allocateBGLWidgetId();
		int deleted = host.allocateBGLWidgetId();
		manager.bindBGLWidgetId(deleted, provider);
		shadowOf(Looper.getMainLooper()).idle();
		host.deleteBGLWidgetId(deleted);

		manager.updateBGLWidget(new int[] { unbound, deleted },
				new BGLRemoteObject(app.getPackageName(), R.xml.example_widget));
		assertNull(BGLWidgetHost.sService.getBGLWidgetObject(unbound));
		assertNull(BGLWidgetHost.sService.getBGLWidgetObject(deleted));
		assertNull(manager.getBGLWidgetInfo(deleted));
		assertArrayEquals(new int[0], manager.getBGLWidgetIds(provider));

		// With neither object nor provider, a layer shows the error object.
		final BGLWidgetHostLayer[] layer = new BGLWidgetHostLayer[1];
		onGL(new Runnable() {
			public void run() {
				layer[0] = HostScene.sScene.show(unbound, null);
			}
		});
		assertEquals("BGLWidgetHostView", layer[0].getObject().getName());
	}

	@Test
	public void aHostThatStopsListeningLeavesTheOtherHostWorking() {
		BGLWidgetHost other = new BGLWidgetHost(HostScene.sScene.getConductor(), 2048);
		assertTrue(other.init(null));
		other.stopListening();
		int id = host.allocateBGLWidgetId();
		manager.bindBGLWidgetId(id, provider);
		assertArrayEquals(new int[] { id }, manager.getBGLWidgetIds(provider));
	}

	@Test
	public void aHostInitedAfterTheAppsBindConnectedIsToldAtOnce() {
		// As in a process where the app got its manager before any host was inited.
		BGLWidgetHost.sService = null;
		final BGLWidgetManager[] told = new BGLWidgetManager[1];
		BGLWidgetHost other = new BGLWidgetHost(HostScene.sScene.getConductor(), 2048);
		assertFalse(other.init(m -> told[0] = m));
		assertEquals(provider, told[0].getInstalledProviders().get(0).provider);
		other.startListening();
	}

	@Test
	public void aToldCallbackIsNotToldAgainByALaterBind() {
		BGLWidgetManager.destroyInstance(host.mContext);
		final BGLWidgetManager[] later = new BGLWidgetManager[1];
		assertNull(BGLWidgetManager.getAppInstance(host.mContext, m -> later[0] = m));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prepared);
		manager = later[0]; // held for tearDown's destroyInstance
	}

	@Test
	public void destroyInstanceUnbindsThroughTheContextThatBound() {
		// Android refuses to unbind a connection through a Context that never bound it.
		Context receiver = new ContextWrapper(app) {
			@Override
			public void unbindService(ServiceConnection conn) {
				throw new IllegalArgumentException("Service not registered: " + conn);
			}
		};
		manager = BGLWidgetManager.getSystemInstance(receiver);
		BGLWidgetManager.destroyInstance(receiver);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void receiverUpdatesStartTheServiceOfTheirPackage() {
		BGLWidgetManager.getReceiverInstance(new ContextWrapper(app)).updateBGLWidget(1,
				new BGLRemoteObject(app.getPackageName(), R.xml.example_widget));
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getPackage());
	}
}
