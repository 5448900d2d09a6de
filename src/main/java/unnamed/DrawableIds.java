package unnamed;

import com.valvirio.ffportal_w.googleplay.R;

/**
 * The app's drawable resource ids, under the names the game hosts use.
 */
public final class DrawableIds {
	public static final int icon_ff2 = R.drawable.icon_ff2;
}
