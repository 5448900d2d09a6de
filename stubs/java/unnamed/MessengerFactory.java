package unnamed;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: makes the
 * DownloadClient that sends an activity's requests to the download service's messenger.
 */
public final class MessengerFactory {
	public static DownloadClient createProxy(final Messenger service) {
		return new DownloadClient() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(Message.obtain(null, DownloaderService.MSG_CLIENT_UPDATED, clientMessenger));
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(Message.obtain(null, DownloaderService.MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			@Override
			public void requestContinueDownload() {
				send(Message.obtain(null, DownloaderService.MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			private void send(Message message) {
				try {
					service.send(message);
				} catch (RemoteException e) {
					Logger2.error("DownloadClient", e.toString());
				}
			}
		};
	}
}
