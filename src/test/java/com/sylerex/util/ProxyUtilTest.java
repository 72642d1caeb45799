/*
 * Checks the proxies from ProxyUtil that move a call onto the main thread or onto a given looper's
 * thread. An async call from another thread is posted and returns null, or zero for a primitive
 * result, at once. A sync call blocks until it gets its own result or the target's exception, and
 * a call made on the target thread itself runs at once.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilTest {

	/** Answers with the thread it was called on. */
	private static class Target implements Callable<Thread> {
		/**
		 * Records every thread the call ran on, so both where and how often it ran can be checked.
		 */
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
		// Starts as "unset", so a null afterwards shows the proxy really returned null.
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
		// Even after the calling thread ended, the target has not run: the call was only posted.
		assertEquals(0, target.calls.size());

		// Robolectric's main looper runs posted work only when idled; the call then runs once, on
		// the test thread, which owns the main looper.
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
		// With true the call blocks and returns the target's answer: the looper thread it ran on.
		assertSame(thread, proxy.call());

		Callable<Thread> main = (Callable<Thread>) ProxyUtil.createMainThreadProxy(target);
		// Called on the main thread, the main-thread proxy answers with the result without the
		// looper being idled, so the call ran inline.
		assertSame(Thread.currentThread(), main.call());
		thread.quit();
	}

	@Test
	public void asyncCallsOfAPrimitiveMethodAnswerZero() throws Exception {
		IntSupplier proxy = (IntSupplier) ProxyUtil.createMainThreadProxy((IntSupplier) () -> 7);
		Object[] result = { "unset" };
		Thread gl = new Thread(() -> result[0] = proxy.getAsInt());
		gl.start();
		gl.join();
		// getAsInt cannot return null, so the async call answers 0 rather than the target's 7.
		assertEquals(0, result[0]);
	}

	/** A sync call waits for its own result through a stray wakeup, and gets the target's exception. */
	@SuppressWarnings("unchecked")
	@Test
	public void syncCallsGetTheirOwnResultOrException() throws Exception {
		HandlerThread thread = new HandlerThread("looper");
		thread.start();
		CountDownLatch release = new CountDownLatch(1);
		Callable<String> proxy = (Callable<String>) ProxyUtil.createLooperThreadProxy((Callable<String>) () -> {
			release.await();
			return "done";
		}, thread.getLooper(), true);
		Object[] result = { "unset" };
		Thread caller = new Thread(() -> {
			try {
				result[0] = proxy.call();
			} catch (Exception e) {
				result[0] = e;
			}
		});
		caller.start();
		// Spins until the caller is parked waiting; the target is itself blocked on the latch, so
		// no result exists yet.
		while (caller.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		Object handler = Proxy.getInvocationHandler(proxy);
		synchronized (handler) {
			// Wakes the caller with no result ready, on the handler's monitor, which the proxy is
			// taken to wait on; the call must keep waiting instead of returning early.
			handler.notifyAll();
		}
		// Gives a wrongly woken caller time to return before the target finishes, so a stray early
		// return would be seen.
		Thread.sleep(50);
		release.countDown();
		caller.join();
		assertEquals("done", result[0]);

		Exception failure = new Exception("target failed");
		Callable<String> failing = (Callable<String>) ProxyUtil.createLooperThreadProxy((Callable<String>) () -> {
			throw failure;
		}, thread.getLooper(), true);
		caller = new Thread(() -> {
			try {
				result[0] = failing.call();
			} catch (Exception e) {
				// The target's exception arrives as the cause of the exception the proxy throws.
				result[0] = e.getCause();
			}
		});
		caller.start();
		// A timed join, so a caller that is never woken fails the test instead of hanging it.
		caller.join(5000);
		assertFalse(caller.isAlive());
		assertSame(failure, result[0]);
		thread.quit();
	}
}
