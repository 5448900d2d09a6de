package unnamed;

import android.view.MotionEvent;

import com.valvirio.ffportal.googleplay.game.TripleTriad.TripleTriadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene the game shows. Input is kept until the scene's next frame acts on it. This is the
 * engine's own scene: the back key ends the game.
 */
public class Scene {
	/** The input that reached the scene since its last frame. */
	public static class Input {
		public boolean backPressed;
		public boolean backReleased;
		public final List<MotionEvent> touches = new ArrayList<>();

		public void onBackPressed() {
			backPressed = true;
		}

		/** A release counts only after a press. */
		public void onBackReleased() {
			// A release without an earlier press leaves nothing to act on.
			backReleased = backPressed;
		}

		public void onTouchEvent(MotionEvent event) {
			// A copy is kept, since the sender may recycle its event after dispatch. update
			// recycles the copy.
			touches.add(MotionEvent.obtain(event));
		}
	}

	public final Input input = new Input();

	/** One frame: acts on the input kept since the last one. */
	public void update() {
		// The engine's own scene has no touch targets.
		for (MotionEvent event : input.touches) {
			event.recycle();
		}
		input.touches.clear();
		if (input.backReleased) {
			// The flags are cleared before shutting down, so one press ends the game only once.
			// The activity must be a TripleTriadActivity.
			input.backPressed = false;
			input.backReleased = false;
			((TripleTriadActivity) GameSystem.getInstance().getActivity()).shutDown();
		}
	}
}
