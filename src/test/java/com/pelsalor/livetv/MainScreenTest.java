/*
 * Robolectric tests that start the app logged in through startUp and check the main screen against
 * the server's data. They cover the channel and show grids, category switching, the messages menu,
 * and what play does for paid and unpaid accounts. Screens are followed by taking the next started
 * intent and launching it. await() polls the main looper because grids and titles fill in after
 * asynchronous loads. The helpers open a channel or show from a fresh start each time.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends Host {
	private static final String IMAGES = "http://vod.example/imgs/2007UI/livetv/";

	/**
	 * Returns the show grid's adapter once the spinner's first selection has set one; await throws
	 * if none appears.
	 */
	private static ListAdapter vodGrid(MainActivity main) throws Exception {
		return await(() -> ((GridView) main.findViewById(R.id.gridview_vod)).getAdapter());
	}

	@Test
	public void mainScreenShowsTheChannelsAndShowsOfTheServer() throws Exception {
		MainActivity main = startUp();
		ListAdapter channels = ((GridView) main.findViewById(R.id.gridview_tv)).getAdapter();
		// Three channels and three featured shows come from the server's lists.
		assertEquals(3, channels.getCount());
		assertEquals("http://vod3.tvservice.example/imgs/tv/variety.png", channels.getItem(1));
		ListAdapter shows = vodGrid(main);
		assertEquals(3, shows.getCount());
		assertEquals(IMAGES + "ball14.png", shows.getItem(2));
	}

	@Test
	public void chosenCategoryReplacesTheShows() throws Exception {
		MainActivity main = startUp();
		ListAdapter first = vodGrid(main);
		Spinner categories = (Spinner) main.findViewById(R.id.spinner_vod);
		categories.setSelection(3);
		// showVodList always sets a new adapter, so a different object shows the switch took
		// place; comparing with first avoids reading the old list.
		ListAdapter art = await(() -> vodGrid(main) != first ? vodGrid(main) : null);
		assertEquals(1, art.getCount());
		assertEquals(IMAGES + "art13.png", art.getItem(0));
		categories.setSelection(6);
		// Position 6 has no lists here, so the grid ends up empty; the count is read only after
		// the adapter has changed.
		assertEquals(0, (int) await(() -> vodGrid(main) != art ? vodGrid(main).getCount() : null));
	}

	@Test
	public void messagesItemOpensTheChosenMessagesLink() throws Exception {
		MainActivity main = startUp();
		// Item id 3 is MENU_MESSAGES.
		assertTrue(shadowOf(main).clickMenuItem(3));
		ShadowAlertDialog messages = shadowOf(dialog());
		assertEquals("系統維護通知", messages.getItems()[1]);
		// Index 1 picks the second title and, through the parallel link array, the second link.
		messages.clickOnItem(1);
		WebActivity web = next();
		assertTrue(loadedUrl(web).startsWith("http://vod3.tvservice.example/news/show.jsp?id=8&subno="));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.vod_content_title)).getText().toString();
	}

	private static CNLActivity openChannel(int position, int view) throws Exception {
		MainActivity main = startUp();
		tapGridItem(main, R.id.gridview_tv, position, view);
		return next();
	}

	private static void assertSubscribeScreenOpensFrom(AlertDialog dialog) throws Exception {
		confirm(dialog);
		Intent subscribe = nextIntent();
		assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
		assertEquals(USER, subscribe.getStringExtra("username"));
	}

	@Test
	public void unpaidChannelPlayAsksToSubscribe() throws Exception {
		// Position 0, tapped on its cover image, opens the first channel.
		CNLActivity channel = openChannel(0, R.id.grid_img_tv);
		assertEquals("整點新聞", await(() -> title(channel).isEmpty() ? null : title(channel)));
		channel.findViewById(R.id.vod_content_play_btn).performClick();
		AlertDialog dialog = dialog();
		// Play for an unpaid account asks CheckClick.jsp with cpid 1 before showing the nohamipass
		// warning.
		assertEquals("1", backend.lastRequest("CheckClick.jsp").get("cpid"));
		assertEquals(channel.getString(R.string.nohamipass), message(dialog));
		// Confirming the dialog starts SubscribeActivity with the username.
		assertSubscribeScreenOpensFrom(dialog);
	}

	@Test
	public void paidChannelPlayOpensTheLivePlayerOnItsStream() throws Exception {
		// A paid account skips CheckClick entirely, as the assertNull below checks.
		backend.markPaid(USER);
		CNLActivity channel = openChannel(1, R.id.grid_prog_tv);
		channel.findViewById(R.id.vod_content_play_btn).performClick();
		MediaPlayerActivity player = next();
		// The surface is created by hand before dataSource is read, in the order a device would
		// create it.
		createSurface(player.findViewById(R.id.SurfaceView));
		assertEquals("rtmp://live.example/tv/variety", dataSource(player));
		assertNull(backend.lastRequest("CheckClick.jsp"));

		ListView list = player.findViewById(R.id.listview_cnllist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("財經台", list.getAdapter().getItem(2));
		// Tapping row 2 of the channel list switches the stream; await polls until the engine
		// holds the finance stream.
		list.getAdapter().getView(2, null, list).performClick();
		await(() -> "rtmp://live.example/tv/finance".equals(dataSource(player)));
	}

	private static VODContentActivity openShow(int category, int position) throws Exception {
		MainActivity main = startUp();
		ListAdapter first = vodGrid(main);
		((Spinner) main.findViewById(R.id.spinner_vod)).setSelection(category);
		// Category 0 is the spinner's starting selection and brings no new adapter, so waiting for
		// a change there would time out.
		if (category > 0)
			await(() -> vodGrid(main) != first);
		tapGridItem(main, R.id.gridview_vod, position, R.id.img_movie_cover);
		VODContentActivity show = next();
		// Play is tapped at once; callers then check the dialog or the next screen.
		show.findViewById(R.id.vod_content_play_btn).performClick();
		return show;
	}

	@Test
	public void unpaidShowPlayAsksToSubscribe() throws Exception {
		openShow(0, 0);
		AlertDialog dialog = dialog();
		assertTrue(message(dialog).contains("您尚未申裝本服務"));
		assertSubscribeScreenOpensFrom(dialog);
	}

	@Test
	public void paidShowPlayOpensTheVodPlayerOnItsStream() throws Exception {
		backend.markPaid(USER);
		VODContentActivity show = openShow(0, 2);
		assertEquals("棒球精華", await(() -> title(show).isEmpty() ? null : title(show)));
		Intent player = nextIntent();
		assertEquals(VODMediaPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("http://vod.example/vod/ball14.mp4", player.getStringExtra("showsource"));
		// The click log records show 14 under the cpid field.
		assertEquals("14", backend.lastRequest("ClickLog.jsp").get("cpid"));
	}

	@Test
	public void artShowOpensTheYouTubeScreenOnItsLink() throws Exception {
		// The first show of category 3 opens YouTubeActivity instead of the VOD player.
		openShow(3, 0);
		YouTubeActivity youTube = next();
		assertEquals("https://www.youtube.com/embed/art13", loadedUrl(youTube));
		assertTrue(((android.webkit.WebView) youTube.findViewById(R.id.web_View)).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void channelAndShowScreensOpenWithoutNetworkOrServerData() throws Exception {
		// With no network and the server stopped, both screens must still open: the channel
		// screen's play image appears and both titles stay empty.
		disconnect();
		backend.stop();
		CNLActivity channel = launch(CNLActivity.class, new Intent().putExtra("cpid", 1));
		VODContentActivity show = launch(VODContentActivity.class, new Intent().putExtra("showid", 11));
		await(() -> ((ImageView) channel.findViewById(R.id.vod_content_play)).getDrawable());
		assertEquals("", title(channel));
		assertEquals("", title(show));
	}
}
