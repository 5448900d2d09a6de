/*
 * Tests the resource download screen from start to finish. An HttpServer bound to the host and
 * port of the app's resource_server_url string serves a 200000-byte pattern under the expansion
 * file's name. The activity is built with Robolectric and its surface view is sized by hand. Each
 * test then polls shared state until the activity finishes or the overlay shows an error. Setup
 * clears the shared AppConstants instance and deletes the expansion file so no test sees another's
 * download, and teardown stops the server.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.valvirio.ffportal_w.googleplay.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConstants;
import unnamed.ExpansionFiles;

/** The resource download screen and the download it polls, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadActivityTest {
	/**
	 * Payload served as the expansion file. clean fills it with i cast to a byte, so the values
	 * run 0..127 then -128..-1 and repeat, and bytes in the wrong order fail the array comparison.
	 */
	private final byte[] data = new byte[200000];
	private HttpServer server;
	private ActivityController<ResourceDownloadActivity> controller;
	private ResourceDownloadActivity.ResourceDownloadView view;
	private File expansionFile;

	@Before
	public void clean() {
		// Clears the shared AppConstants instance so the download state of an earlier test is not
		// carried into this one.
		AppConstants.instance = null;
		// Path where the screen saves the main expansion file. Deleting it first means each test
		// starts with no file, which the download and failure tests assert on.
		expansionFile = new File(ExpansionFiles.generateSaveFileName(RuntimeEnvironment.getApplication(),
				ResourceActivity.getMainFileName(RuntimeEnvironment.getApplication())));
		expansionFile.delete();
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
	}

	@After
	public void stop() {
		// server stays null in tests that never call serve, such as backAsksBeforeClosing.
		// controller is always set, because every test calls startScreen.
		if (server != null) {
			server.stop(0);
		}
		controller.get().finished = true;
	}

	/** Serves the main expansion file at the setting's address; a status other than 200 sends no file. */
	private void serve(final int status, final long pauseMillis) throws Exception {
		Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.resource_server_url));
		// Binds to exactly the host and port of the app's resource_server_url setting, so the
		// screen's own request lands here without changing the app.
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/" + expansionFile.getName(), exchange -> {
			// For 200 the exact length is sent, which becomes the view's totalSize. With -1 no
			// body is allowed, so the writes below fail into the catch and a non-200 answer
			// carries no file.
			exchange.sendResponseHeaders(status, status == 200 ? data.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				// The first 1000 bytes are flushed before the pause, so the client sees a nonzero
				// downloaded size while the rest waits pauseMillis.
				// leavingDuringTheDownloadCancelsIt uses 3000 ms as its window.
				out.write(data, 0, 1000);
				out.flush();
				Thread.sleep(pauseMillis);
				out.write(data, 1000, data.length - 1000);
			} catch (Exception e) {
				// the client left
			}
		});
		server.start();
	}

	private void startScreen() {
		controller = Robolectric.buildActivity(ResourceDownloadActivity.class).setup();
		view = controller.get().resourceView;
		// The surface callbacks are called by hand because Robolectric creates no real surface.
		// The 1920x1080 size is what the view's scale and offsets, read by tap, are based on.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 1920, 1080);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms for up to 20 s, then asserts once more, so a timeout fails the test
		// instead of returning quietly.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A tap on the overlay's button centred at (x, y) in the screen's 480x320 units. */
	private void tap(float x, float y) {
		// Maps design units to view pixels as offset plus unit times scale, with X using scale and
		// Y using scaleY. For example, offsetX 240 and scale 3 turn x=310 into 1170.
		float sx = view.offsetX + x * view.scale;
		float sy = view.offsetY + y * view.scaleY;
		// A down then an up at the same point, both sent through the activity's onTouchEvent.
		controller.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
		controller.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sx, sy, 0));
	}

	@Test
	public void servedFileIsDownloadedThenTheGameStarts() throws Exception {
		serve(200, 0);
		startScreen();
		assertEquals(0, view.state);
		// Finishing marks the end of the download and the hand-off to MainActivity, which the
		// asserts below confirm.
		waitFor(() -> controller.get().isFinishing());
		assertArrayEquals(data, Files.readAllBytes(expansionFile.toPath()));
		// Progress is a fraction that is full at 1.0, and totalSize equals the Content-Length the
		// server sent.
		assertEquals(1.0f, view.progress, 0f);
		assertEquals(data.length, view.totalSize);
		assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ResourceActivity.isExpansionPresent(controller.get()));
	}

	@Test
	public void serverDownShowsTheConnectionErrorAndRetryDownloads() throws Exception {
		startScreen();
		// No server is listening yet, so the connection fails. The test also waits for
		// overlayFrame to reach 255 before it taps.
		waitFor(() -> view.state == -1 && view.overlayFrame == 255);
		// assertSame checks which string object was chosen, telling the connection error apart
		// from the generic errorStr tested below.
		assertSame(view.connectErrorStr, view.currentErrorStr);
		// The server comes up only now, so the retry succeeds and the first attempt does not.
		serve(200, 0);
		// (310, 216) is the overlay's retry button. (170, 216) in the next test is the one that
		// closes the screen.
		tap(310, 216);
		waitFor(() -> controller.get().isFinishing());
		assertTrue(expansionFile.exists());
	}

	@Test
	public void serverErrorShowsTheGenericErrorAndFinishCloses() throws Exception {
		// A 404 reaches the server but returns no file, which gives the generic error and not the
		// connection one.
		serve(404, 0);
		startScreen();
		waitFor(() -> view.state == -1 && view.overlayFrame == 255);
		assertSame(view.errorStr, view.currentErrorStr);
		tap(170, 216);
		waitFor(() -> controller.get().isFinishing());
		assertFalse(expansionFile.exists());
	}

	@Test
	public void backAsksBeforeClosing() {
		startScreen();
		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the screen open. The second round checks that the positive
		// button finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(controller.get().isFinishing());

		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void leavingDuringTheDownloadCancelsIt() throws Exception {
		serve(200, 3000);
		startScreen();
		AppConstants download = AppConstants.getInstance(controller.get());
		waitFor(() -> download.getDownloadedSize() > 0);
		// State is 1 while bytes arrive. After destroy the test waits for it to return to 0.
		assertEquals(1, download.getState());
		controller.pause().stop().destroy();
		waitFor(() -> download.getState() == 0);
		// The download writes to a .part file beside the target. Leaving the screen must remove
		// that file and never produce the final one.
		waitFor(() -> !new File(expansionFile.getPath() + ".part").exists());
		assertFalse(expansionFile.exists());
	}
}
