/*
 * Binds to the service class given and hands the callback both the service's messenger on
 * connection and each download-state message sent to this stub's messenger, ignoring other
 * messages.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: binds an
 * activity to the download service and hands the service's messages to its DownloadCallback.
 */
public class DownloaderStub {
	public final DownloadCallback callback;
	public final Class<?> serviceClass;
	public boolean bound = false;

	public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == DownloaderService.MSG_DOWNLOAD_STATE_CHANGED) {
				callback.onDownloadStateChanged(message.arg1);
			}
		}
	});

	public final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			callback.onServiceConnected(new Messenger(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public DownloaderStub(DownloadCallback callback, Class<?> serviceClass) {
		this.callback = callback;
		this.serviceClass = serviceClass;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public void connect(Context context) {
		if (!bound) {
			bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void disconnect(Context context) {
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
	}
}
