package unnamed;

/**
 * Debug log output of the portal.
 */
public final class DebugLog {
	public static final String TAG = "DebugLog";

	/**
	 * Logs at debug level under the fixed tag DebugLog.
	 */
	public static void debug(String message) {
		Logger2.debug(TAG, message);
	}
}
