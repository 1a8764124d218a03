package com.pelsalor.livetv;

public interface PlayerStateListener {
	void onPlayerStateChanged(int playerState);

	void onProgressUpdated(int progress);

	void onBufferUpdated(int bufferPercentage);

	void onSeekCompleted(int time);
}
