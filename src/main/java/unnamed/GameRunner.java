package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Runs the game in its activity: the game's view, its scene, the services it registers and the
 * frame loop.
 */
public class GameRunner {
	public TextView view = null;
	public LifecycleModule loop = null;

	/** Gives the engine its activity and puts the game's view on screen. */
	public void attach(Activity activity) {
		// Set first, so the scenes can reach the activity through GameSystem.
		GameSystem.getInstance().activity = activity;
		view = new TextView(activity);
		view.setBackgroundColor(Color.rgb(0x10, 0x30, 0x20));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		activity.setContentView(view);
	}

	public void start(Activity activity, String playerId, String language) {
		// Registered before the game starts and cleared in release, so Services is non-null only
		// while a game runs.
		Services.externalService = new CloudSignInService();
		Services.activityResultService = new BillingService();
		loop = new LifecycleModule(this);
		GameSystem.start(playerId, language, new Scene(), loop);
		view.setText("Player " + playerId + "\nLanguage " + language);
		// The loop starts last, after GameSystem holds the scene, so the first frame already has a
		// scene to update.
		loop.onResume();
	}

	/** One frame of the running game; a paused game does not move. */
	public void frame() {
		Scene scene = GameSystem.scene;
		if (scene != null && !GameSystem.paused) {
			scene.update();
		}
	}

	public void release() {
		if (loop != null) {
			// Frames stop before the services go, so no frame runs against cleared services.
			loop.onPause();
			loop = null;
		}
		Services.externalService = null;
		Services.activityResultService = null;
	}
}
