package unnamed;

import android.os.Messenger;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: the requests
 * an activity sends to the download service.
 */
public interface DownloadClient {
	/** Where the service sends its state from now on. */
	void onClientUpdated(Messenger clientMessenger);

	void setDownloadFlags(int flags);

	void requestContinueDownload();
}
