// Stand-in for the live player engine's options (PLDroidPlayer, a renderer with native libraries that
// no registry serves): it keeps the options that the app sets.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
	private final Map<String, Object> options = new HashMap<String, Object>();

	public void setInteger(String key, int value) {
		options.put(key, value);
	}

	public void setString(String key, String value) {
		options.put(key, value);
	}
}
