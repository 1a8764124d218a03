/*
 * Callbacks for channel, guide, show and intro clicks, each given an int id.
 */
package com.pelsalor.livetv;

public interface PlayerStateListener {
	void onChannelGuideClick(int cpId);

	void onShowIntroClick(int showId);

	void onChannelClick(int channel);

	void onShowClick(int showId);
}
