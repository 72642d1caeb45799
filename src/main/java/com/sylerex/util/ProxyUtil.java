package com.sylerex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds proxies that run interface calls on a given Looper's thread. The proxy only implements
 * interfaces declared directly by the target's class.
 */
public class ProxyUtil {
	
	public static final Object createMainThreadProxy(Object target){
		return createLooperThreadProxy(target, Looper.getMainLooper());
	}

	
	/**
	 * Makes asynchronous calls: off the looper thread, the call is queued and returns null (zero or
	 * false for a primitive type) at once.
	 */
	public static final Object createLooperThreadProxy(Object target, Looper looper){
		Class<? extends Object> clazz = target.getClass();
		return Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), 
										new LooperInvocationHandler(looper, target, false));
	}

	public static final Object createLooperThreadProxy(Object target, Looper looper, boolean sync){
		Class<? extends Object> clazz = target.getClass();
		return Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), 
										new LooperInvocationHandler(looper, target, sync));
	}
	
	private static class LooperInvocationHandler extends Handler implements InvocationHandler{
		private Object mTarget;
		private boolean mSync = false;
		private InvocationPool mPool = new InvocationPool();
		
		public LooperInvocationHandler(Looper looper, Object target, boolean sync) {
			super(looper);
			this.mTarget = target;
			this.mSync = sync;
			
			if(mTarget == null){
				throw new IllegalArgumentException("target should not be null!");
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
						throws Throwable {
			Object result = null;
			// On the looper thread itself, the call runs directly. Waiting here would deadlock.
			if(getLooper() == Looper.myLooper()){
				result = method.invoke(mTarget, args);
			}else{
				
				Invocation i = mPool.obtain(); 
				i.method = method;
				i.args = args;
				
				if(mSync){
					// send while holding the lock so the handler's notify() cannot run before wait()
					synchronized(i) {
						obtainMessage(0, i).sendToTarget();
						while(!i.done){
							i.wait();
						}
					}
					// Each call waits on its own Invocation, which carries its result or the
					// target's exception back, as a call on the looper thread would give them.
					result = i.value;
					Throwable error = i.error;
					mPool.recycle(i);
					if(error != null){
						throw error;
					}
				}else{
					obtainMessage(0, i).sendToTarget();
					if(method.getReturnType().isPrimitive() && method.getReturnType() != void.class){
						result = Array.get(Array.newInstance(method.getReturnType(), 1), 0);
					}
				}
			}
			return result;
		}

		@Override
		public void handleMessage(Message msg) {
			Invocation i = (Invocation) msg.obj;
			try {
				i.value = i.method.invoke(mTarget, i.args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				i.error = e;
				e.printStackTrace();
			}
			
			if(mSync){
				// The waiting caller reads the Invocation and recycles it.
				synchronized(i) {
					i.done = true;
					i.notify();
				}
			}else{
				// The pool clears the method and args so that a recycled Invocation holds no
				// references.
				mPool.recycle(i);
			}
		}
		
		private class Invocation{
			Method method;
			Object[] args;
			Object value;
			Throwable error;
			boolean done;
		}
		
		private class InvocationPool extends RecyclePool<Invocation>{

			@Override
			protected void clearForRecycle(Invocation o) {
				o.args = null;
				o.method = null;
				o.value = null;
				o.error = null;
				o.done = false;
			}

			@Override
			protected Invocation initValue() {
				return new Invocation();
			}
			
		}
	}
}
