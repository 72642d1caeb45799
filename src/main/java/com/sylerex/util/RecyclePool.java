/*
 * Keeps up to ten recycled objects on a linked stack guarded by one lock. obtain pops an object or
 * builds a new one through initValue. recycle clears an object and pushes it unless the stack is
 * full. The stack's nodes are reused through a separate free list.
 */
package com.sylerex.util;

public abstract class RecyclePool<T> {
	private int mPoolSize = 0;
	private static final int MAX_POOL_SIZE = 10;
	private Node mPool;
	private Object mPoolSync = new Object();
	private NodePool mNodePool = new NodePool();
	
	public T obtain() {
		synchronized(mPoolSync) {
			if (mPool != null) {
				Node n = mPool;
				mPool = n.next;
				n.next = null;
				mPoolSize--;
				@SuppressWarnings("unchecked")
				T obj = (T) n.obj;
				mNodePool.recycle(n);
				return obj;
			}
		}
		// Reached only when the stack is empty, so a fresh object is built outside the lock.
		return initValue();
	}
	
	protected abstract T initValue();
	
	public void recycle(T o) {
		if(o != null){
			synchronized(mPoolSync) {
				// Once ten objects are held, further recycled objects are dropped without being
				// cleared.
				if (mPoolSize < MAX_POOL_SIZE) {
					clearForRecycle(o);
					Node n = mNodePool.obtain();
					n.obj = o;
					n.next = mPool;
					mPool = n;
					mPoolSize++;
				}
			}
		}
	}
	
	protected abstract void clearForRecycle(T o);
	
	public final void dumpPool(){
		synchronized(mPoolSync) {
			this.mPool = null;
			mPoolSize = 0;
			this.mNodePool.dumpPool();
		}
	}
	
	/**
	 * Has no lock of its own. It is called only inside the outer class's mPoolSync blocks.
	 */
	private static class NodePool{
		private Node mPool;
		
		public Node obtain(){
			Node node;
			if(mPool != null){
				node = mPool;
				mPool = node.next;
				node.next = null;
			}else{
				node = initValue();
			}
			return node;
		}
		
		public void recycle(Node node){
			if(node != null){
				node.next =  mPool;
				mPool = node;
			}
		}
		
		protected Node initValue(){
			return new Node();
		}
		
		public final void dumpPool(){
			mPool = null;
		}
	}

	private static class Node {
		Object obj;
		Node next;
	}
}
