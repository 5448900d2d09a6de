package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: starts the
 * download service where the app's main expansion file is missing.
 */
public final class DownloaderHelper {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * @param notificationClient the activity to show when the user taps the service's notification
	 * @return NO_DOWNLOAD_REQUIRED where the main expansion file is in place, else DOWNLOAD_REQUIRED
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		// Only checks that the main file exists; the library also checks recorded file sizes.
		String name = ExpansionFiles.getExpansionFileName(context, true, AppConstants.MAIN_VERSION);
		if (new File(ExpansionFiles.generateSaveFileName(context, name)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	public static DownloaderStub createStub(DownloadCallback callback, Class<?> serviceClass) {
		return new DownloaderStub(callback, serviceClass);
	}
}
