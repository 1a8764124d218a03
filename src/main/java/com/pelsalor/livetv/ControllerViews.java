/*
 * Plain holder grouping a media controller's buttons, time labels, seek bar and root view with a
 * few int state fields. VODMediaPlayer.createControllerViews returns a fresh, empty instance.
 */
package com.pelsalor.livetv;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ControllerViews {
	public ImageButton nextButton;
	public ImageButton previousButton;
	public ImageButton fullscreenButton;
	public ImageButton playButton;
	public ImageButton rewindButton;
	public ImageButton forwardButton;
	public TextView currentTimeView;
	public TextView endTimeView;
	public SeekBar seekBar;
	public View root;
	public int seekOffset;
	public int lastPlayState;
	public int rewindStep;
	public int forwardStep;
}
