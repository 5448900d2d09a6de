package unnamed;

import com.valvirio.ffportal_w.googleplay.R;

/**
 * The app's raw resource ids, under the names the game hosts use.
 */
public final class RawIds {
	/** One byte: the game's language. */
	public static final int language = R.raw.language;
}
