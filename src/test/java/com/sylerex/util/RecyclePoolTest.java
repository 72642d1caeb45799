/*
 * Checks RecyclePool through a subclass that pools lists: obtain hands back recycled objects
 * cleared, the most recently recycled first, no more than ten are kept, and dumpPool empties the
 * pool.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RecyclePoolTest {

	/**
	 * Makes a new list when the pool is empty and clears a list as it is recycled.
	 */
	private static class ListPool extends RecyclePool<List<String>> {
		@Override
		protected List<String> initValue() {
			return new ArrayList<>();
		}

		@Override
		protected void clearForRecycle(List<String> o) {
			o.clear();
		}
	}

	@Test
	public void reusesRecycledObjectsCleared() {
		ListPool pool = new ListPool();
		List<String> a = pool.obtain();
		a.add("x");
		pool.recycle(a);
		List<String> b = pool.obtain();
		assertSame(a, b);
		assertEquals(0, b.size());
		// The pool is empty again, so obtain makes a new list.
		assertNotSame(b, pool.obtain());
	}

	@Test
	public void keepsAtMostTenAndNothingAfterDump() {
		ListPool pool = new ListPool();
		List<List<String>> given = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			given.add(new ArrayList<>());
			// Eleven lists go in, but only ten are kept.
			pool.recycle(given.get(i));
		}
		// They come back last in, first out, from index 9 down to 0; the eleventh (index 10) was
		// never kept, so the next obtain makes a new list.
		for (int i = 9; i >= 0; i--) {
			assertSame(given.get(i), pool.obtain());
		}
		assertNotSame(given.get(10), pool.obtain());

		pool.recycle(given.get(0));
		pool.dumpPool();
		// dumpPool dropped the list recycled just before it.
		assertNotSame(given.get(0), pool.obtain());
	}
}
