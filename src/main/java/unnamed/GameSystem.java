/*
 * Keeps the running game's state for the game activity and its scenes. Everything is static except
 * the activity, which sits on the one instance. start fills in the player, language, scene and
 * loop and clears paused and terminated. release marks the game terminated and drops the scene,
 * loop and activity. pause and resume only set the flag that GameRunner.frame checks before it
 * updates the scene.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The running game's state, reached from the game activity and its scenes.
 */
public final class GameSystem {
	public static final GameSystem instance = new GameSystem();

	public static Scene scene = null;
	public static LifecycleModule lifecycleModule = null;
	public static Screen.Orientation orientation = Screen.Orientation.TOP;
	public static boolean paused = false;
	/** True while no game runs: before the first start and after release. */
	public static boolean terminated = true;
	public static String playerId = null;
	public static String language = null;

	/** The last activity result, for the scenes to act on. */
	public static int requestCode = -1;
	public static int resultCode = 0;
	public static Intent resultData = null;

	public Activity activity = null;

	public static GameSystem getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public static void start(String playerId, String language, Scene scene, LifecycleModule lifecycleModule) {
		GameSystem.playerId = playerId;
		GameSystem.language = language;
		GameSystem.scene = scene;
		GameSystem.lifecycleModule = lifecycleModule;
		// Cleared here so that a pause left over from a previous game does not freeze the new
		// scene.
		paused = false;
		terminated = false;
	}

	public static void setOrientation(Screen.Orientation orientation) {
		GameSystem.orientation = orientation;
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	public static boolean isTerminated() {
		return terminated;
	}

	public static void release() {
		terminated = true;
		scene = null;
		lifecycleModule = null;
		instance.activity = null;
	}

	/**
	 * Each result overwrites the last one, and neither start nor release clears them.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameSystem.requestCode = requestCode;
		GameSystem.resultCode = resultCode;
		GameSystem.resultData = data;
	}
}
