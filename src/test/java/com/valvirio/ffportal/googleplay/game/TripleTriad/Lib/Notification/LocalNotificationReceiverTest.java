/*
 * Checks the receiver that turns a broadcast into a local notification. A broadcast without the
 * GAMEDO_NotificationMessage extra posts nothing. Two broadcasts with messages leave a single
 * notification holding the later text, titled FF Portal, on the notification_id channel. Tapping
 * it opens SplashActivity.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad.Lib.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valvirio.ffportal.googleplay.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
	@Test
	public void broadcastPostsOneNotificationThatOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created up front, because the posted notification names notification_id
		// and Android 8 and later drop posts to a channel that does not exist.
		LocalNotificationReceiver.createChannel(app);

		app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class));
		// Broadcasts are delivered on the main looper, so it is idled before the manager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class).putExtra("GAMEDO_NotificationMessage", "Your turn"));
		app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class).putExtra("GAMEDO_NotificationMessage", "A new card"));
		shadowOf(Looper.getMainLooper()).idle();
		// Two posts but one entry: the second message replaces the first, which the EXTRA_TEXT
		// check confirms.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("notification_id", notification.getChannelId());
		assertEquals("FF Portal", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new card", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the intent wrapped in the PendingIntent, which is what a tap on the
		// notification would launch.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
	}
}
