package unnamed;

import android.content.Context;

import com.valvirio.android_googleplay.finalfantasy2.ResourceActivity;
import com.valvirio.ffportal_w.googleplay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's constants, and the download of its main expansion file from the game's resource
 * server (the setting R.string.resource_server_url) into the place where ResourceActivity looks
 * for it. The download runs in the background; the resource screen polls its state and sizes.
 */
public class AppConstants {
	/** The main expansion file's version: the app's versionCode. */
	public static final int MAIN_VERSION = 1;

	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DONE = 2;
	/** The server answered with an error. */
	public static final int ERROR_SERVER = -1;
	/** The server could not be reached. */
	public static final int ERROR_CONNECTION = -2;
	/** The file could not be stored. */
	public static final int ERROR_STORAGE = -3;
	/** The connection broke off during the transfer. */
	public static final int ERROR_TRANSFER = -4;

	public static final int TIMEOUT_MILLIS = 15000;

	public static AppConstants instance = null;

	/**
	 * The download thread writes these fields while the resource screen reads them from the UI
	 * thread, so they are volatile.
	 */
	public final Context context;
	public volatile int state = STATE_NOT_STARTED;
	public volatile int downloadedSize = 0;
	public volatile int totalSize = 0;
	/** The thread of the current download; a cancelled one is no longer it and stops. */
	public volatile Thread thread = null;

	public AppConstants(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context, so the singleton never holds on to the activity that first
	 * asked for it.
	 */
	public static synchronized AppConstants getInstance(Context context) {
		if (instance == null) {
			instance = new AppConstants(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void startDownload() {
		// A second start while one runs does nothing. After an error or a finished download, a new
		// start begins again from zero.
		if (state == STATE_DOWNLOADING) {
			return;
		}
		state = STATE_DOWNLOADING;
		downloadedSize = 0;
		totalSize = 0;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		thread.start();
	}

	public int getState() {
		return state;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	/** @return the file's size, or 0 or less while it is not known */
	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * Clearing thread makes the running download stop at its next chunk and turns its finish into
	 * a no-op. Only a running download goes back to STATE_NOT_STARTED; a finished or failed state
	 * stays.
	 */
	public synchronized void cancel() {
		thread = null;
		if (state == STATE_DOWNLOADING) {
			state = STATE_NOT_STARTED;
		}
	}

	public void download() {
		String name = ResourceActivity.getMainFileName(context);
		File target = new File(ExpansionFiles.generateSaveFileName(context, name));
		// The bytes go to a side file that is renamed only when complete, so the target name only
		// ever holds a whole file.
		File part = new File(target.getPath() + ".part");
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(context.getString(R.string.resource_server_url) + name).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				finish(ERROR_SERVER);
				return;
			}
		} catch (IOException e) {
			Logger2.error("AppConstants", "download " + e);
			finish(ERROR_CONNECTION);
			return;
		}
		// This is -1 when the server sends no length, and the length check below is then skipped.
		totalSize = connection.getContentLength();
		// Names the step that can throw next. It starts as storage, because opening the side file
		// comes first.
		int failure = ERROR_STORAGE;
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(part); InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			while (thread == Thread.currentThread()) {
				failure = ERROR_TRANSFER;
				int n = in.read(buffer);
				if (n < 0) {
					break;
				}
				failure = ERROR_STORAGE;
				out.write(buffer, 0, n);
				downloadedSize += n;
			}
		} catch (IOException e) {
			Logger2.error("AppConstants", "download " + e);
			part.delete();
			finish(failure);
			return;
		} finally {
			connection.disconnect();
		}
		// On cancel the partial file is removed and the state is left as cancel set it.
		if (thread != Thread.currentThread()) {
			part.delete();
		} else if (totalSize >= 0 && downloadedSize != totalSize) {
			part.delete();
			finish(ERROR_TRANSFER);
		} else {
			finish(part.renameTo(target) ? STATE_DONE : ERROR_STORAGE);
		}
	}

	/** Sets the state a download ends in, unless it was cancelled. */
	public synchronized void finish(int result) {
		if (thread == Thread.currentThread()) {
			state = result;
		}
	}
}
