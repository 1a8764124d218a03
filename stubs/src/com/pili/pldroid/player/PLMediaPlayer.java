// Stand-in for the live player engine (PLDroidPlayer, a renderer with native libraries that no registry
// serves). It renders nothing: it keeps the data source, which it takes only while idle (new or reset),
// and the play state, reports onPrepared on the main thread after prepareAsync, and reports info 3 (rendering started) when playback starts.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Renders nothing and keeps only a data source and a play flag: setDataSource throws unless no
 * source is set and release was never called, and reset clears the source. prepareAsync posts
 * onPrepared to the main looper with the elapsed milliseconds, start calls onInfo with 3 at once,
 * and the other setters ignore their arguments.
 */
public class PLMediaPlayer {
	private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

	public interface OnPreparedListener {
		void onPrepared(PLMediaPlayer mp, int preparedTime);
	}

	public interface OnCompletionListener {
		void onCompletion(PLMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(PLMediaPlayer mp, int errorCode);
	}

	public interface OnInfoListener {
		boolean onInfo(PLMediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(PLMediaPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String dataSource;
	private boolean playing;
	private boolean released;
	private OnPreparedListener onPreparedListener;
	private OnInfoListener onInfoListener;

	public PLMediaPlayer(Context context, AVOptions options) {
	}

	public void setDebugLoggingEnabled(boolean enabled) {
	}

	public void setLooping(boolean looping) {
	}

	public void setWakeMode(Context context, int mode) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setDataSource(String path) throws IOException {
		if (dataSource != null || released) {
			throw new IllegalStateException("setDataSource is only allowed in the idle state");
		}
		dataSource = path;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void prepareAsync() {
		final long started = SystemClock.uptimeMillis();
		mainHandler.post(new Runnable() {
			public void run() {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(PLMediaPlayer.this, (int) (SystemClock.uptimeMillis() - started));
				}
			}
		});
	}

	public void start() {
		playing = true;
		if (onInfoListener != null) {
			onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
		}
	}

	public void pause() {
		playing = false;
	}

	public void stop() {
		playing = false;
	}

	public void reset() {
		playing = false;
		dataSource = null;
	}

	public void release() {
		reset();
		released = true;
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getVideoBitrate() {
		return 0;
	}

	public int getVideoFps() {
		return 0;
	}
}
