/*
 * Robolectric tests that call app helpers directly, with no screen: the JSON list parsing in
 * Tools, the sample-size calculation in three adapters, ApiException's fields, and two small
 * classes from com.qiniu.a.a.c. Each test builds its own inputs, so the tests share nothing.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.pelsalor.livetv.util.ApiException;
import com.pelsalor.livetv.util.ImageGridAdapter;
import com.pelsalor.livetv.util.SearchResultAdapter;
import com.pelsalor.livetv.util.Tools;
import com.pelsalor.livetv.util.VODGridViewAdapter;
import com.qiniu.a.a.c.a;
import com.qiniu.a.a.c.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void jsonListsAreReadOrNullForBadJson() {
		Tools tools = new Tools();
		// showid is a number in the first item and a string in the second. Both must come out as
		// "11" and "12", and as 11 and 12.
		String json = "{\"VOD\":[{\"showid\":11,\"title\":\"a\"},{\"showid\":\"12\",\"title\":\"b\"}]}";
		assertArrayEquals(new String[] { "11", "12" }, tools.parseJsonStrings(json, "VOD", "showid"));
		assertArrayEquals(new int[] { 11, 12 }, tools.parseJsonInts(json, "VOD", "showid"));
		// An empty string, truncated JSON and a missing top-level key each give null, not an empty
		// array.
		assertNull(tools.parseJsonStrings("", "VOD", "title"));
		assertNull(tools.parseJsonInts("{\"VOD\":", "VOD", "showid"));
		assertNull(tools.parseJsonStrings(json, "TV", "title"));
	}

	/**
	 * Only outWidth and outHeight are set, as a bounds-only decode leaves them.
	 */
	private static BitmapFactory.Options size(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void sampleSizeIsTheLargestPowerOfTwoKeepingTheImageAboveTheRequest() {
		// Each row is width, height, requested size and expected sample. For 1000x800 at 260, a
		// sample of 2 gives 500x400, with both sides still at least 260, while 4 gives 250x200, so
		// the answer is 2. 2000x2000 gives 4, because 8 would give 250. 240x240 is already under
		// 260, so 1. For 600x500, a sample of 2 gives a height of 250, so it stays 1.
		for (int[] c : new int[][] { { 1000, 800, 260, 2 }, { 2000, 2000, 260, 4 }, { 240, 240, 260, 1 }, { 600, 500, 260, 1 } }) {
			assertEquals(c[3], ImageGridAdapter.calculateInSampleSize(size(c[0], c[1]), c[2], c[2]));
			assertEquals(c[3], VODGridViewAdapter.calculateInSampleSize(size(c[0], c[1]), c[2], c[2]));
			assertEquals(c[3], SearchResultAdapter.calculateSampleSize(size(c[0], c[1]), c[2], c[2]));
		}
	}

	@Test
	public void apiExceptionCarriesItsCodeAndMessage() {
		ApiException e = new ApiException(404, "not found", new IllegalStateException());
		assertEquals("not found", e.getMessage());
		assertEquals(404, e.getErrorInfo().getCode());
		assertTrue(e.getCause() instanceof IllegalStateException);
	}

	@Test
	public void flagsSetBitsAndTheCacheDropsItsLeastRecentlyUsedEntry() {
		// The expected 0b1001 (9) has bits 0 and 3 set, so calling a(3) twice must give the same
		// result as calling it once.
		assertEquals(0b1001, new a().a(0).a(3).a(3).a());
		// Capacity is 2. Reading x makes y the least recently used, so adding z must drop y, and
		// keySet must list x before z.
		b<String, Integer> cache = new b<String, Integer>(2);
		cache.put("x", 1);
		cache.put("y", 2);
		cache.get("x");
		cache.put("z", 3);
		assertEquals(Arrays.asList("x", "z"), Arrays.asList(cache.keySet().toArray()));
	}
}
