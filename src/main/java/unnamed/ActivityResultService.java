package unnamed;

import android.content.Intent;

/**
 * A service the game registers in Services (billing) that is answered through the game
 * activity's results.
 */
public interface ActivityResultService {
	/**
	 * Takes the same arguments as Activity.onActivityResult: the request code, the result code and
	 * the result's data.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
