package unnamed;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: what the
 * download service tells the activity, through its DownloaderStub.
 */
public interface DownloadCallback {
	/** The service is bound: its messenger, to send it requests through a DownloadClient. */
	void onServiceConnected(Messenger messenger);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
