package unnamed;

import android.content.Intent;

/**
 * STAND-IN for the billing service that the game registers as Services.activityResultService.
 * No store is here: no purchase flow runs, and whatever result comes back, nothing is paid.
 */
public class BillingService implements ActivityResultService {
	public int lastRequestCode = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
	}
}
