// Stand-in for the live player engine's options (PLDroidPlayer, a renderer with native libraries that
// no registry serves): it takes the options that the app sets; the stand-in engine uses none of them.
package com.pili.pldroid.player;

public class AVOptions {
	public void setInteger(String key, int value) {
	}

	public void setString(String key, String value) {
	}
}
