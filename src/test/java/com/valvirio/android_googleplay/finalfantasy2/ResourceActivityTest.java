/*
 * Robolectric tests of ResourceActivity with a real CustomDownloaderService. The service is
 * created once per test and registered with the shadow application, so the activity's binding
 * reaches it. Each test starts with the static downloadInProgress flag cleared and the expansion
 * file deleted. dialog() runs the main looper before it takes the latest dialog, which is null
 * where none has been shown.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ExpansionFiles;

/** Asking for and downloading the expansion file through the downloader service. */
@RunWith(RobolectricTestRunner.class)
public class ResourceActivityTest {
	private Application app;
	private ServiceController<CustomDownloaderService> service;

	@Before
	public void bindService() {
		// Static, so a download marked as running by an earlier test would otherwise carry over.
		ResourceActivity.downloadInProgress = false;
		app = RuntimeEnvironment.getApplication();
		expansionFile().delete();
		service = Robolectric.buildService(CustomDownloaderService.class).create();
		// Any bindService for this component is answered with the binder of the service created
		// above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomDownloaderService.class),
				service.get().onBind(new Intent()));
	}

	private File expansionFile() {
		return new File(ExpansionFiles.generateSaveFileName(app, ResourceActivity.getMainFileName(app)));
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void presentFileGoesToTheGame() throws IOException {
		expansionFile().getParentFile().mkdirs();
		expansionFile().createNewFile();
		ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		// With the file present, the activity finishes at once without asking and starts
		// MainActivity.
		assertTrue(activity.isFinishing());
		assertNull(dialog());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ResourceActivity.startNextActivity(activity, true);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingFileAsksAndNoCloses() {
		ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		assertEquals("The game data must be downloaded. Download it now?", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// With the file still missing, the next activity is ResourceActivity again rather than the
		// game.
		ResourceActivity.startNextActivity(activity, true);
		assertEquals(ResourceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void yesStartsTheServiceWhoseRefusedLicenceAsksToRetry() throws InterruptedException {
		ActivityController<ResourceActivity> controller = Robolectric.buildActivity(ResourceActivity.class).setup();
		ResourceActivity activity = controller.get();
		click(AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = activity.progressDialog;
		assertTrue(progress.isShowing());
		// The test waits in real time and then runs the main looper, so work timed or posted in
		// the meantime is done before the message is read.
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(progress).getMessage().toString().endsWith("Downloading the game data."));

		Intent started;
		// Services started without extras are skipped; the first one with extras is the download
		// request.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started.getExtras() == null);
		assertEquals(CustomDownloaderService.class.getName(), started.getComponent().getClassName());
		// Handing that intent to the service ends in a failure, which the activity answers by
		// offering a retry. Yes shows a new dialog, and No finishes the activity.
		service.withIntent(started).startCommand(0, 1);
		assertEquals("The download failed. Try again?", shadowOf(dialog()).getMessage().toString());
		AlertDialog refused = dialog();
		click(AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = dialog();
		assertTrue(again != refused && again.isShowing());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		// After destroy, the dot count stays still across 1.2 seconds, so the activity's repeating
		// update ends with it.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int dots = activity.dotIndex;
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dots, activity.dotIndex);
	}

	@Test
	public void downloadStatesActAsTheServiceReports() {
		ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		click(AlertDialog.BUTTON_POSITIVE);
		activity.onDownloadStateChanged(4);
		// Progress of 400 out of 1000 makes the dialog determinate, with those values as its
		// progress and maximum.
		activity.onDownloadProgress(new DownloadProgressInfo(1000, 400));
		assertFalse(activity.progressDialog.isIndeterminate());
		assertEquals(1000, activity.progressDialog.getMax());
		assertEquals(400, activity.progressDialog.getProgress());

		activity.onDownloadStateChanged(8);
		// The main looper is run before the service's flags are read, so work queued by the state
		// change is done first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.get().flags);

		activity.onDownloadStateChanged(14);
		// Unlike the retry question, this message has only an acknowledgement, and the activity
		// finishes after it.
		assertEquals("The game data cannot be stored. Check the storage and start again.", shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// A fresh activity, with the file missing, finishes and starts the game once it is told of
		// state 5.
		ResourceActivity done = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		done.onDownloadStateChanged(5);
		assertTrue(done.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}
}
