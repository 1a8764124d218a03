// Stand-in for Google Play's in-app billing and the carrier's telepay billing (billing services, not
// rebuilt). It answers unpaid: a purchase goes through only where a test's own call to setPaid allowed
// it, and a purchase made through Google Play is the Play subscription state.
package billing;

import java.util.HashSet;
import java.util.Set;

public final class Billing {
	public static final String PLAY = "play";
	public static final String TELEPAY = "telepay";

	private static final Set<String> paid = new HashSet<String>();
	private static final Set<String> owned = new HashSet<String>();

	private Billing() {
	}

	/** For tests only: lets the next purchase of this user through this channel go through. */
	public static synchronized void setPaid(String channel, String username) {
		paid.add(channel + "/" + username);
	}

	/** Buys the subscription for the user; true when it was bought. */
	public static synchronized boolean purchase(String channel, String username) {
		String key = channel + "/" + username;
		if (paid.remove(key)) {
			owned.add(key);
		}
		return owned.contains(key);
	}

	/** Whether the user holds the Google Play subscription. */
	public static synchronized boolean isSubscribed(String username) {
		return owned.contains(PLAY + "/" + username);
	}
}
