package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The runner's frame loop on the main thread: it runs while the game activity is resumed.
 */
public class LifecycleModule implements Runnable {
	public static final long FRAME_MILLIS = 16;

	/**
	 * Runs on the main looper, so frames run on the UI thread alongside the views.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final GameRunner runner;
	public boolean running = false;

	public LifecycleModule(GameRunner runner) {
		this.runner = runner;
	}

	public void onResume() {
		// The guard keeps a second resume from posting a second chain of frames.
		if (!running) {
			running = true;
			handler.post(this);
		}
	}

	public void onPause() {
		running = false;
		// Removing the callback drops the pending frame. The cleared flag stops a frame that is
		// already running from posting another.
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		runner.frame();
		if (running) {
			// This is about 60 frames a second, plus the time each frame takes.
			handler.postDelayed(this, FRAME_MILLIS);
		}
	}
}
