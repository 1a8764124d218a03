/*
 * A FrameLayout overlay that must be wired in order: setControlsProvider and setMediaPlayer first,
 * then setAnchorView. setAnchorView asks the provider for a ControllerViews holder, inflates the
 * layout into it, hooks the buttons and seek bar to the MediaPlayerControl, and attaches the
 * overlay to the bottom of the anchor. show() refreshes the seek bar and times from the player,
 * tells the provider, and restarts a hide timer. Each control action calls show() again, so the
 * overlay stays up while it is in use. It starts hidden and hides again by going GONE.
 */
package com.pelsalor.livetv;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The VOD player's controller: play/pause, rewind, forward, a seek bar and the times. It is put into an
 * anchor view, shows on show() and hides again after a few seconds.
 */
public class MediaController extends FrameLayout {

	/**
	 * Calls the controller makes on the player; positions, durations and steps are in
	 * milliseconds, as formatTime and the default steps assume.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean getAudioSessionId();
	}

	/**
	 * Creates the views holder, where it may preset rewindStep and forwardStep, and is told each
	 * time the overlay is shown.
	 */
	public interface ControlsProvider {
		ControllerViews createControllerViews();

		void onControllerShown();
	}

	/**
	 * Milliseconds after the latest show() before hideRunnable runs.
	 */
	private static final int SHOW_TIMEOUT = 3000;
	/**
	 * Step sizes used when the provider leaves a step at 0.
	 */
	private static final int DEFAULT_REWIND_STEP = 5000;
	private static final int DEFAULT_FORWARD_STEP = 15000;

	private MediaPlayerControl player;
	private ControlsProvider provider;
	private ControllerViews views;

	private final Runnable hideRunnable = new Runnable() {
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public MediaController(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setControlsProvider(ControlsProvider provider) {
		this.provider = provider;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	public void setAnchorView(ViewGroup anchor) {
		// the player prepares again each time its surface comes back; the controls stay anchored
		if (getParent() == anchor)
			return;
		// provider must be set before this call, since the holder comes from it.
		views = provider.createControllerViews();
		// Inflated with attachToRoot false and then added explicitly, so views.root holds the
		// layout's own root rather than this frame.
		views.root = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, false);
		views.playButton = (ImageButton) views.root.findViewById(R.id.mc_play);
		views.rewindButton = (ImageButton) views.root.findViewById(R.id.mc_rew);
		views.forwardButton = (ImageButton) views.root.findViewById(R.id.mc_ff);
		views.seekBar = (SeekBar) views.root.findViewById(R.id.mc_seek);
		views.currentTimeView = (TextView) views.root.findViewById(R.id.mc_time);
		views.endTimeView = (TextView) views.root.findViewById(R.id.mc_end);
		// A step left at 0 falls back to the default: 5000 ms back, 15000 ms forward.
		if (views.rewindStep == 0)
			views.rewindStep = DEFAULT_REWIND_STEP;
		if (views.forwardStep == 0)
			views.forwardStep = DEFAULT_FORWARD_STEP;
		addView(views.root);

		views.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player.isPlaying())
					player.pause();
				else
					player.start();
				show();
			}
		});
		views.rewindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player.canSeekBackward())
					player.seekTo(Math.max(0, player.getCurrentPosition() - views.rewindStep));
				show();
			}
		});
		views.forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player.canSeekForward())
					player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + views.forwardStep));
				show();
			}
		});
		views.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek; the setProgress calls in show() also reach this
				// listener, but with fromUser false.
				if (fromUser)
					player.seekTo(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				show();
			}
		});

		anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void show() {
		// There are no views before setAnchorView, so show() does nothing until then.
		if (views == null)
			return;
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		views.seekBar.setMax(duration);
		views.seekBar.setProgress(position);
		// Buffered part in the same units as max: 60000 ms at 50% gives 30000.
		views.seekBar.setSecondaryProgress(duration * player.getBufferPercentage() / 100);
		views.currentTimeView.setText(formatTime(position));
		views.endTimeView.setText(formatTime(duration));
		updatePausePlay();
		setVisibility(View.VISIBLE);
		provider.onControllerShown();
		// Dropping the pending hide means only the last call counts: the overlay hides 3000 ms
		// after the latest show().
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, SHOW_TIMEOUT);
	}

	public void updatePausePlay() {
		views.playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private static String formatTime(int millis) {
		// Minutes are not wrapped into hours: 3725000 ms gives 62:05.
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
