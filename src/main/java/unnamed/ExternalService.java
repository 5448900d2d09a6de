package unnamed;

import android.content.Intent;

/**
 * An outside service the game registers in Services (the cloud sign-in): it follows the game
 * activity's pause, resume and activity results.
 */
public interface ExternalService {
	/**
	 * Each method is called with, and mirrors, the activity callback of the same name.
	 */
	void onPause();

	void onResume();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
