package com.valvirio.ffportal.googleplay.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valvirio.ffportal.googleplay.game.TripleTriad.Lib.Notification.LocalNotificationReceiver;
import com.valvirio.ffportal.googleplay.game.TripleTriad.TripleTriadActivity;

/**
 * The launcher: prepares the notification channel and the game, then hands over to GameActivity.
 */
public class SplashActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalNotificationReceiver.createChannel(this);
		TripleTriadActivity.setReady();
		startActivity(new Intent(this, GameActivity.class));
		// Finishing takes the splash off the back stack, so going back from the game does not
		// return here.
		finish();
	}
}
