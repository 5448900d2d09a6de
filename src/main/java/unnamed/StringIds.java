package unnamed;

import com.valvirio.ffportal_w.googleplay.R;

/**
 * The app's string resource ids, under the names the game hosts use.
 */
public final class StringIds {
	public static final int DIG_TITLE = R.string.DIG_TITLE;
	public static final int DIG_MESSAGE = R.string.DIG_MESSAGE;
	public static final int DIG_POSITIVE = R.string.DIG_POSITIVE;
	public static final int DIG_NEGATIVE = R.string.DIG_NEGATIVE;

	public static final int DOWNLOAD_TITLE = R.string.DOWNLOAD_TITLE;
	public static final int DOWNLOAD_START = R.string.DOWNLOAD_START;
	public static final int DOWNLOAD_DATA = R.string.DOWNLOAD_DATA;
	public static final int DOWNLOAD_ERROR = R.string.DOWNLOAD_ERROR;
	public static final int SAVE_ERROR = R.string.SAVE_ERROR;
	public static final int OK = R.string.OK;
	public static final int YES = R.string.YES;
	public static final int NO = R.string.NO;

	public static final int res_download_downloading = R.string.res_download_downloading;
	public static final int res_download_error = R.string.res_download_error;
	public static final int res_download_connection_error = R.string.res_download_connection_error;
	public static final int res_download_retry = R.string.res_download_retry;
	public static final int res_download_finish = R.string.res_download_finish;
}
