/*
 * Robolectric tests of the live and VOD player screens. Helpers build each screen through an
 * ActivityController with the intent extras it reads, give it a surface with createSurface and
 * wait until its engine plays; tests then drive buttons, touches or lifecycle steps. The live
 * screen's PLMediaPlayer and the VOD screen's MediaPlayer are read from the private fields
 * mMediaPlayer and player by reflection, so renaming either field in the activities breaks these
 * tests. Live tests check the stream through dataSource. VOD tests register a 90-second clip with
 * ShadowMediaPlayer, so the controller's times and seek bar have a known length.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.PLMediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class PlayerTest extends Host {

	/**
	 * Returns the controller rather than the activity so that lifecycle tests can pause, stop and
	 * restart it. setup() brings the screen up to resumed. The extras describe three channels with
	 * ids 1 to 3, and mSubscribedToInfiniteGas is the flag the swipe test switches. Once playback
	 * has started, the loading view must be gone.
	 */
	private static ActivityController<MediaPlayerActivity> liveScreen(int channel, boolean playSubscriber) throws Exception {
		ActivityController<MediaPlayerActivity> screen = Robolectric.buildActivity(MediaPlayerActivity.class, new Intent()
				.putExtra("showsource", "rtmp://live.example/tv/" + channel).putExtra("channelid", channel)
				.putExtra("cpid", new int[] { 1, 2, 3 }).putExtra("tvtitlelist", new String[] { "新聞台", "綜合台", "財經台" })
				.putExtra("mSubscribedToInfiniteGas", playSubscriber)).setup();
		MediaPlayerActivity player = screen.get();
		createSurface(player.findViewById(R.id.SurfaceView));
		await(() -> engine(player).isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.LoadingView).getVisibility());
		return screen;
	}

	private static MediaPlayerActivity livePlayer(int channel, boolean playSubscriber) throws Exception {
		return liveScreen(channel, playSubscriber).get();
	}

	/**
	 * The activity's private mMediaPlayer field. It is null after stop, which the stop test relies
	 * on.
	 */
	private static PLMediaPlayer engine(MediaPlayerActivity player) {
		return ReflectionHelpers.getField(player, "mMediaPlayer");
	}

	@Test
	public void livePlayerControlsPausePlayStopAndResume() throws Exception {
		MediaPlayerActivity player = livePlayer(2, false);
		PLMediaPlayer first = engine(player);
		player.findViewById(R.id.BtnPause).performClick();
		assertFalse(first.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.BtnPlay).getVisibility());
		player.findViewById(R.id.BtnPlay).performClick();
		assertTrue(first.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.ctrl_button).getVisibility());

		// Stop must release the engine, which sets its released field, and clear the activity's
		// reference to it. BtnPlay then has to build a new PLMediaPlayer on the same rtmp source
		// instead of resuming the old one.
		player.findViewById(R.id.BtnStop).performClick();
		assertFalse(first.isPlaying());
		assertTrue((Boolean) ReflectionHelpers.getField(first, "released"));
		assertNull(engine(player));
		player.findViewById(R.id.BtnPlay).performClick();
		PLMediaPlayer rebuilt = await(() -> engine(player));
		assertNotSame(first, rebuilt);
		await(() -> rebuilt.isPlaying());
		assertEquals("rtmp://live.example/tv/2", dataSource(player));

		// The engine is paused directly, not through BtnPause, so BtnResume alone must restart
		// playback.
		rebuilt.pause();
		player.findViewById(R.id.BtnResume).performClick();
		assertTrue(rebuilt.isPlaying());
	}

	@Test
	public void livePlayerPausesInTheBackgroundAndPlaysOnReturn() throws Exception {
		ActivityController<MediaPlayerActivity> screen = liveScreen(1, false);
		// The pause and stop steps the system runs on backgrounding must leave the engine paused.
		// The reverse steps must start it again, with no new surface made.
		screen.pause().stop();
		assertFalse(engine(screen.get()).isPlaying());
		screen.restart().start().resume();
		assertTrue(engine(screen.get()).isPlaying());
	}

	@Test
	public void changeChannelButtonShowsAndHidesTheChannelList() throws Exception {
		MediaPlayerActivity player = livePlayer(1, false);
		View list = player.findViewById(R.id.listview_cnllist);
		player.findViewById(R.id.img_changechannel).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		player.findViewById(R.id.img_changechannel).performClick();
		assertEquals(View.GONE, list.getVisibility());
	}

	/**
	 * A swipe made of only ACTION_DOWN at fromX and ACTION_UP at toX, both at y = 100, with no
	 * moves between. Only the change in x tells the direction: 300 to 100 is leftward and 100 to
	 * 300 is rightward.
	 */
	private static void swipe(View surface, float fromX, float toX) {
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void swipeMovesPlaySubscribersToTheNextOrPreviousChannelWrappingAtTheEnds() throws Exception {
		// Channel 3 is the last of cpid {1, 2, 3}. A leftward swipe must therefore wrap to the
		// first channel, and the rightward swipe must come back to channel 3. The expected URLs
		// are the streams answered by ChannelList.jsp, not the rtmp pattern used at launch.
		MediaPlayerActivity player = livePlayer(3, true);
		View surface = player.findViewById(R.id.SurfaceView);
		swipe(surface, 300, 100);
		await(() -> "rtmp://live.example/tv/news".equals(dataSource(player)));
		// A subscriber's channel request carries isUser=1.
		assertEquals("1", backend.lastRequest("ChannelList.jsp").get("isUser"));
		swipe(surface, 100, 300);
		await(() -> "rtmp://live.example/tv/finance".equals(dataSource(player)));

		MediaPlayerActivity unsubscribed = livePlayer(3, false);
		swipe(unsubscribed.findViewById(R.id.SurfaceView), 300, 100);
		// Nothing should change here, so there is no condition to await. The fixed sleep and a
		// main-looper idle give any channel request time to finish before the test checks the URL
		// is still channel 3's.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("rtmp://live.example/tv/3", dataSource(unsubscribed));
	}

	/**
	 * Also the key of the ShadowMediaPlayer media info, so the activity's data source must equal
	 * this string exactly.
	 */
	private static final String SHOW = "http://vod.example/vod/ball14.mp4";

	private static ActivityController<VODMediaPlayer> vodScreen() {
		// Registers a 90000 ms clip with no preparation delay. 90000 ms is what the controller
		// shows as 01:30 and uses as the seek bar maximum.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHOW), new ShadowMediaPlayer.MediaInfo(90000, 0));
		return Robolectric.buildActivity(VODMediaPlayer.class, new Intent().putExtra("showsource", SHOW).putExtra("showid", 14)).setup();
	}

	/**
	 * Gives the VOD screen its surface and waits until the MediaPlayer in the private field player
	 * plays. It is called again after a restart to wait for playback to resume.
	 */
	private static VODMediaPlayer play(VODMediaPlayer player) throws Exception {
		createSurface(player.findViewById(R.id.video_surface));
		MediaPlayer engine = ReflectionHelpers.getField(player, "player");
		await(() -> engine.isPlaying());
		return player;
	}

	private static VODMediaPlayer vodPlayer() throws Exception {
		return play(vodScreen().get());
	}

	@Test
	public void vodPlayerPausesInTheBackgroundPlaysOnReturnAndIsReleasedWhenLeftEarly() throws Exception {
		ActivityController<VODMediaPlayer> screen = vodScreen();
		VODMediaPlayer player = play(screen.get());
		screen.pause().stop();
		assertFalse(player.isPlaying());
		screen.restart().start().resume();
		play(player);

		// This screen never gets a surface. With ASSERT as the invalid-state behaviour, any
		// MediaPlayer call that is illegal in the shadow's current state fails the test, so
		// destroy must release the player without such a call. END is the state release() leaves.
		ActivityController<VODMediaPlayer> leftEarly = vodScreen();
		MediaPlayer engine = ReflectionHelpers.getField(leftEarly.get(), "player");
		shadowOf(engine).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		leftEarly.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(engine).getState());
	}

	/**
	 * The resource id the button's drawable was created from, so play and pause icons can be
	 * compared with android.R.drawable ids.
	 */
	private static int icon(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void vodControllerShowsTimesAndHidesAgain() throws Exception {
		VODMediaPlayer player = vodPlayer();
		MediaController controller = player.controller;
		// The controller must hang from the surface container, and a touch on the activity must
		// show it.
		assertSame(player.findViewById(R.id.video_surface_container), controller.getParent());
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, controller.getVisibility());
		// 90000 ms is 90 s, shown as 01:30.
		assertEquals("01:30", ((TextView) controller.findViewById(R.id.mc_end)).getText().toString());
		assertEquals(90000, ((SeekBar) controller.findViewById(R.id.mc_seek)).getMax());
		assertEquals(android.R.drawable.ic_media_pause, icon(controller.findViewById(R.id.mc_play)));
		// Moving the main looper's clock on by 4 s runs the controller's delayed hide, so the hide
		// must be scheduled no later than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, controller.getVisibility());
	}

	@Test
	public void vodControllerButtonsAndSeekBarDriveThePlayer() throws Exception {
		VODMediaPlayer player = vodPlayer();
		ViewGroup controller = player.controller;
		ImageButton play = controller.findViewById(R.id.mc_play);
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(android.R.drawable.ic_media_play, icon(play));

		SeekBar seekBar = controller.findViewById(R.id.mc_seek);
		// Calls the listener directly with fromUser true, as a drag would. The player must then
		// seek to 30000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		await(() -> player.getCurrentPosition() == 30000);
		// Fast-forward adds 15000 ms, taking the position from 30000 to 45000.
		controller.findViewById(R.id.mc_ff).performClick();
		await(() -> player.getCurrentPosition() == 45000);
		// the VOD player can't seek backward
		controller.findViewById(R.id.mc_rew).performClick();
		// The idle lets anything queued by the rewind click run before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45000, player.getCurrentPosition());
		// The 45000 ms position is shown as 00:45.
		assertEquals("00:45", ((TextView) controller.findViewById(R.id.mc_time)).getText().toString());

		// A second click on the same button resumes, so mc_play toggles and swaps its icon on each
		// click.
		play.performClick();
		assertTrue(player.isPlaying());
		assertEquals(android.R.drawable.ic_media_pause, icon(play));
	}
}
