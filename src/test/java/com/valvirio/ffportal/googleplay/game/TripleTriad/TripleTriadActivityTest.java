/*
 * Follows the path from the launcher into the card game and back. SplashActivity creates the
 * notification channel and starts GameActivity. GameActivity launches TripleTriadActivity for a
 * result, with the player and game ids carried into its extras. The game activity registers with
 * GameSystem and forwards lifecycle, results, touches and keys to it. GameSystem, Services and the
 * ready and exit flags are static, so reset clears them before each test.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.valvirio.ffportal.googleplay.ui.activity.GameActivity;
import com.valvirio.ffportal.googleplay.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import unnamed.BillingService;
import unnamed.CloudSignInService;
import unnamed.GameSystem;
import unnamed.Screen;
import unnamed.Services;

/** The portal's start, GameActivity and the card game's host. */
@RunWith(RobolectricTestRunner.class)
public class TripleTriadActivityTest {
	@Before
	public void reset() {
		// Static flags outlive a test in the same JVM. A ready left true would let
		// gameWithoutSetReadyFinishesAtOnce start a game.
		TripleTriadActivity.ready = false;
		GameActivity.exitByOutOfSession = false;
		// Releases GameSystem's shared instance, so getInstance later returns the activity built
		// in this test.
		GameSystem.release();
	}

	@Test
	public void launcherLeadsIntoTheGameAndBackReturnsToThePortal() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen finishes as soon as it has started GameActivity.
		assertTrue(splash.isFinishing());
		NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(manager.getNotificationChannel("notification_id"));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

		next.putExtra("GameActivity:PlayerId", "p1").putExtra("GameActivity:GameId", "g1").putExtra("playerID", "caller");
		ActivityController<GameActivity> portal = Robolectric.buildActivity(GameActivity.class, next).setup();
		ShadowActivity.IntentForResult forResult = shadowOf(portal.get()).getNextStartedActivityForResult();
		assertEquals(TripleTriadActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// The value is p1 and not caller, so the game's playerID comes from GameActivity:PlayerId
		// and not from the incoming playerID extra.
		assertEquals("p1", forResult.intent.getStringExtra("playerID"));
		assertEquals("en", forResult.intent.getStringExtra("language"));
		assertEquals("g1", forResult.intent.getStringExtra("GameActivity:GameId"));

		TripleTriadActivity game = Robolectric.buildActivity(TripleTriadActivity.class, forResult.intent).setup().get();
		assertSame(game, GameSystem.getInstance().getActivity());
		assertEquals("p1", GameSystem.playerId);
		assertEquals("en", GameSystem.language);
		// On create the game requests both Bluetooth connect and scan. containsAll still passes if
		// other permissions are asked for in the same request.
		assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)));

		// Back acts on release: the down is consumed, and the up finishes the game once the looper
		// has run for 20 ms.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(game.isFinishing());
		// Ending the game terminates GameSystem and clears Services.externalService.
		assertTrue(GameSystem.isTerminated());
		assertNull(Services.externalService);

		// With the flag set, the portal answers a cancelled result by finishing with RESULT_OK and
		// ExitByOutOfSession true. A later finishWithResult reports false.
		GameActivity.setExitByOutOfSession(true);
		shadowOf(portal.get()).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
		assertTrue(portal.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(portal.get()).getResultCode());
		assertTrue(shadowOf(portal.get()).getResultIntent().getBooleanExtra("GameActivity:ExitByOutOfSession", false));
		portal.get().finishWithResult();
		assertFalse(shadowOf(portal.get()).getResultIntent().getBooleanExtra("GameActivity:ExitByOutOfSession", true));
	}

	@Test
	public void gameForwardsLifecycleResultsAndInput() {
		TripleTriadActivity.setReady();
		ActivityController<TripleTriadActivity> controller = Robolectric.buildActivity(TripleTriadActivity.class,
				new Intent().putExtra("playerID", "p1").putExtra("language", "en")).setup();
		TripleTriadActivity game = controller.get();
		CloudSignInService cloud = (CloudSignInService) Services.externalService;
		BillingService billing = (BillingService) Services.activityResultService;

		// One pause or resume reaches GameSystem's paused flag, its lifecycle module and the cloud
		// service together.
		controller.pause();
		assertTrue(GameSystem.paused);
		assertFalse(GameSystem.lifecycleModule.running);
		assertFalse(cloud.resumed);
		controller.resume();
		assertFalse(GameSystem.paused);
		assertTrue(GameSystem.lifecycleModule.running);
		assertTrue(cloud.resumed);

		// One activity result reaches GameSystem, the billing service and the cloud service with
		// the same request code, 7.
		game.onActivityResult(7, Activity.RESULT_OK, new Intent());
		assertEquals(7, GameSystem.requestCode);
		assertEquals(7, billing.lastRequestCode);
		assertEquals(7, cloud.lastRequestCode);

		// The touch is queued in the scene's input with its coordinates and is gone once the
		// looper has run for 20 ms.
		assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertEquals(1, GameSystem.scene.input.touches.size());
		assertEquals(10f, GameSystem.scene.input.touches.get(0).getX(), 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(0, GameSystem.scene.input.touches.size());

		// a release without a press does not end the game
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertFalse(game.isFinishing());

		// Destroy terminates GameSystem, drops the game reference and clears ready, so each new
		// game needs a fresh setReady.
		controller.pause().stop().destroy();
		assertTrue(GameSystem.isTerminated());
		assertNull(game.game);
		assertFalse(TripleTriadActivity.ready);
	}

	@Test
	public void gameWithoutSetReadyFinishesAtOnce() {
		TripleTriadActivity game = Robolectric.buildActivity(TripleTriadActivity.class).setup().get();
		assertTrue(game.isFinishing());
		assertNull(game.game);
		assertTrue(GameSystem.isTerminated());
	}

	@Test
	public void orientationFollowsRotationAndSize() {
		TripleTriadActivity.setReady();
		TripleTriadActivity game = Robolectric.buildActivity(TripleTriadActivity.class, new Intent()).setup().get();
		ShadowDisplay display = shadowOf(((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		display.setWidth(1920);
		display.setHeight(1080);
		display.setRotation(Surface.ROTATION_0);
		// Rotation 0 on a 1920x1080 display gives TOP, 90 gives LEFT and 270 gives RIGHT. A null
		// configuration works too, so the orientation comes from the display.
		game.onConfigurationChanged(null);
		assertEquals(Screen.Orientation.TOP, GameSystem.orientation);
		display.setRotation(Surface.ROTATION_90);
		game.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(Screen.Orientation.LEFT, GameSystem.orientation);
		display.setRotation(Surface.ROTATION_270);
		game.onConfigurationChanged(null);
		assertEquals(Screen.Orientation.RIGHT, GameSystem.orientation);
	}
}
