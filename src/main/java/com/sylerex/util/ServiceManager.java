/*
 * Reaches the hidden android.os.ServiceManager class through reflection and forwards each static
 * call to the method with the same name and parameter types. Reflection errors and exceptions
 * thrown by the hidden methods are swallowed. Lookups then return null and the void calls do
 * nothing. The one exception is listServices, which rethrows a RemoteException.
 */
package com.sylerex.util;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ServiceManager {

	private static final String TAG = "ServiceManager" ;
	private static Class<?> mClazz;
	static{
		try {
			// If loading fails, mClazz stays null. Every later call then throws
			// NullPointerException, which none of the catch clauses handle.
			mClazz = ServiceManager.class.getClassLoader().loadClass("android.os.ServiceManager");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static IBinder getService(String name){
		IBinder binder = null;
		try {
			// The Method is looked up again on every call.
			Method method = mClazz.getMethod("getService", String.class);
			// Passes a null receiver because the hidden method is static. Any exception it throws
			// arrives wrapped in InvocationTargetException and is dropped.
			binder = (IBinder) method.invoke(null, name);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return binder;
		
	}
	
	public static void addService(String name, IBinder binder){
		try {
			Method method = mClazz.getMethod("addService", String.class, IBinder.class);
			method.invoke(null, name, binder);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		
	}
	
	public static IBinder checkService(String name){
		IBinder binder = null;
		try {
			Method method = mClazz.getMethod("checkService", String.class);
			binder = (IBinder) method.invoke(null, name);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return binder;
	}
	
	/**
	 * Returns null on any reflection failure. A RemoteException of the hidden call is thrown on.
	 */
	public static String[] listServices() throws RemoteException{
		String[] list = null;
		try {
			Method method = mClazz.getMethod("listServices");
			list = (String[]) method.invoke(null);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the hidden call's RemoteException
			// itself. Other causes are dropped and null is returned.
			if (e.getCause() instanceof RemoteException) {
				throw (RemoteException) e.getCause();
			}
		}
		return list;
	}
	
	
	public static void initServiceCache(Map<String, IBinder> cache){
		try {
			// Hands the caller's map to the hidden method. Any failure is silent.
			Method method = mClazz.getMethod("initServiceCache", Map.class);
			method.invoke(null, cache);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		
		
	}
}
