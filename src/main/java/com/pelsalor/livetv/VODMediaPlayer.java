/*
 * Full-screen landscape player for the stream URL passed as showsource. onCreate creates the
 * MediaPlayer and registers for surface callbacks. surfaceCreated attaches the display and
 * prepares the source asynchronously. onPrepared then wires the MediaController to this activity,
 * starts playback and seeks to the saved position. As MediaPlayerControl, the activity delegates
 * to the player and treats a released, null player as position 0 and not playing.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelsalor.livetv.util.AppManager;

/**
 * This activity plays video with native API: MediaPlayer.
 * 
 */
public class VODMediaPlayer extends Activity implements MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaController.ControlsProvider {

	protected MediaController controller;
	private SurfaceHolder holder;
	private SurfaceView surface;
	private MediaPlayer player;

	/**
	 * Resume offset in milliseconds: captured in onPause, saved as videoPosition, and restored in
	 * onCreate with a default of 0.
	 */
	private int position;

	private FrameLayout container;
	private String sourceUrl;
	private int showid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_native_activity);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		AppManager.getAppManager();
		AppManager.addActivity(this);
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("videoPosition", 0);
		}
		Bundle bundle = getIntent().getExtras();
		sourceUrl = bundle.getString("showsource");
		showid = bundle.getInt("showid");
		container = (FrameLayout) findViewById(R.id.video_surface_container);
		surface = (SurfaceView) findViewById(R.id.video_surface);

		holder = surface.getHolder();
		holder.addCallback(this);
		controller = new MediaController(this);
		controller.setControlsProvider(this);

		player = new MediaPlayer();

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.d("VODMediaPlayer", "surfaceCreated");

		// The listener and display are set on each surface creation, so a recreated surface after
		// returning to the activity is reattached.
		player.setOnPreparedListener(this);
		player.setDisplay(holder);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// reset() returns the player to the idle state, which setDataSource requires
					// even when the player was already prepared. If any call here throws,
					// onPrepared never fires and the controller never appears.
					player.reset();
					player.setDataSource(sourceUrl);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Captured before onStop pauses playback; it reads 0 once releasePlayer has cleared the
		// player.
		position = getCurrentPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// on return surfaceCreated prepares the show again from the saved position
		if (isPlaying()) {
			pause();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d("VODMediaPlayer", "onPrepared");
		// The controller is only bound to this activity once preparation has finished, so its
		// calls reach a prepared player.
		controller.setMediaPlayer(this);
		controller.setAnchorView(container);
		controller.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				player.start();
			}
		}).start();
		// Seeks to the offset from onPause or the saved bundle, which is 0 on first launch.
		this.seekTo(position);
		controller.updatePausePlay();
	}

	@Override
	public ControllerViews createControllerViews() {
		return new ControllerViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("videoPosition", position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		controller.show();
		// Any touch shows the controller; returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Nulling the field after release makes every control method below fall back to its default
	 * instead of touching a released player.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	@Override
	public void seekTo(int i) {
		if (player != null) {
			player.seekTo(i);
		}
	}

	@Override
	public void start() {
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// No buffering progress is reported; the controller always receives 0.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		// Only forward seeking is advertised to the controller.
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean getAudioSessionId() {
		return false;
	}

	@Override
	public void onControllerShown() {
	}

}
