package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilTest {

	/** Answers with the thread it was called on. */
	private static class Target implements Callable<Thread> {
		final List<Thread> calls = new ArrayList<>();

		@Override
		public Thread call() {
			calls.add(Thread.currentThread());
			return Thread.currentThread();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void callsFromAnotherThreadRunOnTheMainThread() throws Exception {
		Target target = new Target();
		Callable<Thread> proxy = (Callable<Thread>) ProxyUtil.createMainThreadProxy(target);
		Object[] result = { "unset" };
		Thread gl = new Thread(() -> {
			try {
				result[0] = proxy.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		gl.start();
		gl.join();
		assertNull(result[0]);
		assertEquals(0, target.calls.size());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Thread.currentThread()), target.calls);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void syncCallsWaitForTheResultAndLooperThreadCallsRunAtOnce() throws Exception {
		HandlerThread thread = new HandlerThread("looper");
		thread.start();
		Target target = new Target();
		Callable<Thread> proxy = (Callable<Thread>) ProxyUtil.createLooperThreadProxy(target, thread.getLooper(), true);
		assertSame(thread, proxy.call());

		Callable<Thread> main = (Callable<Thread>) ProxyUtil.createMainThreadProxy(target);
		assertSame(Thread.currentThread(), main.call());
		thread.quit();
	}
}
