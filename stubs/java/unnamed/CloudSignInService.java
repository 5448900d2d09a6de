package unnamed;

import android.content.Intent;

/**
 * STAND-IN for the cloud sign-in service that the game registers as Services.externalService.
 * That outside service is not part of this app and is not rebuilt here: this stand-in signs no
 * one in; it only follows the game activity, so the calls that reach it can be seen.
 */
public class CloudSignInService implements ExternalService {
	public boolean resumed = false;
	public int lastRequestCode = -1;
	public int lastResultCode = 0;

	@Override
	public void onPause() {
		resumed = false;
	}

	@Override
	public void onResume() {
		resumed = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
	}
}
