/*
 * Robolectric tests of the search results screen. searchScreen fills the local search table
 * through Tools.updateDatabase and opens SearchableActivity with an ACTION_SEARCH intent. Tests
 * then read the result grid, tap a cover or intro icon, and check what starts or pops up.
 * backend.answer makes an endpoint return an error page from then on, which shows that bad answers
 * leave the table and the screen as they were.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsalor.livetv.util.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchTest extends Host {

	/**
	 * Runs on every search, so a test that searches twice refreshes the table twice.
	 */
	private static ActivityController<SearchableActivity> searchScreen(String query) {
		// start-up fills the search table
		new Tools(RuntimeEnvironment.getApplication()).updateDatabase();
		return Robolectric.buildActivity(SearchableActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup();
	}

	private static SearchableActivity search(String query) {
		return searchScreen(query).get();
	}

	@Test
	public void matchingQueryShowsTheMatchingShows() {
		// The spaces around the query must be ignored. Two shows match, and the adapter's items
		// are their cover image URLs in this order.
		GridView grid = search(" 旅行 ").findViewById(R.id.gridview_searchresult);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("http://vod.example/imgs/2007UI/livetv/food11.png", grid.getAdapter().getItem(0));
		assertEquals("http://vod.example/imgs/2007UI/livetv/hike150.png", grid.getAdapter().getItem(1));
	}

	@Test
	public void searchTableIsKeptWhenItsRefreshGetsAnErrorPage() {
		// This first update fills the table from a good answer. searchScreen then updates again
		// against the error page, and both matches must still be there.
		new Tools(RuntimeEnvironment.getApplication()).updateDatabase();
		backend.answer("GetVODListForSearch.jsp", "<html><body>500 Internal Server Error</body></html>");
		GridView grid = search("旅行").findViewById(R.id.gridview_searchresult);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void leavingTheResultsStopsTheirProgressThread() throws Exception {
		ActivityController<SearchableActivity> results = searchScreen("旅行");
		// The thread is read before destroy. join waits at most 2 s, so a thread that outlives the
		// screen fails the test.
		Thread progress = ReflectionHelpers.getField(results.get(), "progressThread");
		results.pause().stop().destroy();
		progress.join(2000);
		assertFalse(progress.isAlive());
	}

	@Test
	public void queryWithoutMatchShowsNotFound() {
		// No show matches this query, so the grid gets no adapter at all and the not-found text is
		// shown.
		SearchableActivity results = search("新聞");
		TextView notFound = results.findViewById(R.id.text_notfound);
		assertEquals(View.VISIBLE, notFound.getVisibility());
		assertEquals("查無資料!!", notFound.getText().toString());
		assertNull(((GridView) results.findViewById(R.id.gridview_searchresult)).getAdapter());
	}

	@Test
	public void coverTapPlaysYouTubeCategoriesOnTheYouTubeScreenAndOthersInTheVodPlayer() throws Exception {
		// Each row is a query and the YouTube id expected in the embed link, and the first result
		// must open YouTubeActivity. The last query's show instead opens the VOD player with its
		// stream and showid.
		for (String[] show : new String[][] { { "藝術", "art13" }, { "棒球", "ball14" } }) {
			tapGridItem(search(show[0]), R.id.gridview_searchresult, 0, R.id.img_movie_cover);
			Intent youTube = nextIntent();
			assertEquals(YouTubeActivity.class.getName(), youTube.getComponent().getClassName());
			assertEquals("https://www.youtube.com/embed/" + show[1], youTube.getStringExtra("link"));
		}

		tapGridItem(search("小吃"), R.id.gridview_searchresult, 0, R.id.img_movie_cover);
		Intent vod = nextIntent();
		assertEquals(VODMediaPlayer.class.getName(), vod.getComponent().getClassName());
		assertEquals("http://vod.example/vod/food11.mp4", vod.getStringExtra("showsource"));
		assertEquals(11, vod.getIntExtra("showid", 0));
	}

	@Test
	public void coverTapDoesNothingWhenTheCategoryLookupGetsAnErrorPage() throws Exception {
		// The category answer is an error page. The test waits until the request is made, then
		// gives its answer 200 ms and a main-looper idle to be handled before expecting that no
		// screen started.
		backend.answer("getCategoryID.jsp", "<html><body>502 Bad Gateway</body></html>");
		tapGridItem(search("小吃"), R.id.gridview_searchresult, 0, R.id.img_movie_cover);
		await(() -> backend.lastRequest("getCategoryID.jsp"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Taps the first result's intro icon and returns the content view of the popup it opens. The
	 * popup open before the tap is remembered, so when a test calls this twice the second call
	 * waits for the new popup instead of returning the first.
	 */
	private static View popup(String query) throws Exception {
		PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapGridItem(search(query), R.id.gridview_searchresult, 0, R.id.grid_prog_movie);
		return await(() -> {
			PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return latest != previous ? latest.getContentView() : null;
		});
	}

	@Test
	public void introIconShowsTheDescriptionWithTheDateOnlyForIdsUpTo100() throws Exception {
		// By the rule in the test name, the date is shown only for ids up to 100, and this show's
		// date must stay hidden.
		View hike = popup("山林");
		assertEquals("山林小旅行", ((TextView) hike.findViewById(R.id.poptext_title)).getText().toString());
		assertEquals("郊山步道介紹", ((TextView) hike.findViewById(R.id.poptext_main)).getText().toString());
		assertEquals(View.INVISIBLE, hike.findViewById(R.id.poptext_date).getVisibility());

		// Show 11 is under 100, so its date is shown as today's date in yyyy-MM-dd.
		View food = popup("小吃");
		assertEquals("走訪各地夜市", ((TextView) food.findViewById(R.id.poptext_main)).getText().toString());
		TextView date = food.findViewById(R.id.poptext_date);
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
	}
}
