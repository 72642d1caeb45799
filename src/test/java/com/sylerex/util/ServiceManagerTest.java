/*
 * Checks that ServiceManager finds a system service's binder by name, returns the same binder from
 * getService and checkService, and returns null for a name with no service.
 */
package com.sylerex.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	@Test
	public void findsSystemServicesByName() {
		IBinder power = ServiceManager.getService(Context.POWER_SERVICE);
		assertNotNull(power);
		assertSame(power, ServiceManager.checkService(Context.POWER_SERVICE));
		assertNull(ServiceManager.getService("bglwidget"));
	}
}
