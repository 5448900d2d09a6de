package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * STAND-IN for the expansion-file downloader library's service, which no registry here serves.
 * The library downloads only what its licence check allows, and that check asks a licence server
 * that is not here: this stand-in's check always refuses, so the service reports
 * STATE_FAILED_UNLICENSED to its client and downloads nothing. An app declares its own subclass.
 */
public abstract class DownloaderService extends Service {
	public static final int STATE_IDLE = 1;
	public static final int STATE_FAILED_UNLICENSED = 15;

	/** Client to service: arg1 the flags, obj the client's messenger. */
	public static final int MSG_CLIENT_UPDATED = 1;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 2;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
	/** Service to client: arg1 the new state. */
	public static final int MSG_DOWNLOAD_STATE_CHANGED = 10;

	public int state = STATE_IDLE;
	public int flags = 0;
	public Messenger client = null;

	public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_CLIENT_UPDATED:
				client = (Messenger) message.obj;
				sendState();
				break;
			case MSG_SET_DOWNLOAD_FLAGS:
				// Stored but never read in this stub; the library acts on them, for example
				// allowing downloads over cellular.
				flags = message.arg1;
				break;
			case MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		return START_NOT_STICKY;
	}

	/** The licence server is not here: the check always refuses. */
	public void checkLicense() {
		state = STATE_FAILED_UNLICENSED;
		sendState();
	}

	public void sendState() {
		if (client == null) {
			return;
		}
		try {
			client.send(Message.obtain(null, MSG_DOWNLOAD_STATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			Logger2.error("DownloaderService", e.toString());
		}
	}
}
