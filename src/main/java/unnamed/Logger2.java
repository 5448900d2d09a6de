package unnamed;

import android.util.Log;

/**
 * Log output of the game hosts, tagged by the caller.
 */
public final class Logger2 {
	public static void debug(String tag, String message) {
		// The tag is passed to android.util.Log exactly as the caller gives it.
		Log.d(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
