/*
 * Robolectric tests of MainActivity as host of the native engine. Each test resets the static
 * language, builds the activity through its whole setup, and then drives its lifecycle, its
 * surface and touch handlers and its static callbacks. What reaches the engine is seen only as log
 * messages under the tag MainActivity. Sound tests register a duration for a file path with
 * Robolectric's ShadowMediaPlayer, so that a player can be prepared from that path.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ExpansionFiles;

/** The second game's host and the native engine's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void start() {
		// The field is static, so it is set back before each setup;
		// startPreparesLanguageFilesAndEngine expects setup to have changed it to 1.
		MainActivity.language = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	/**
	 * A call counts only when a logged message equals it exactly, so an expected text must match
	 * every field, with each number written to three decimals.
	 */
	private static boolean engineGot(String call) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
			if (item.msg.equals(call)) {
				return true;
			}
		}
		return false;
	}

	private static File write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** A sound file in the documents folder that Robolectric's media player can play. */
	private void sound(String name, int millis) throws IOException {
		// The sixteen bytes only make the file exist; the media info added next gives the shadow
		// player its duration for this path.
		File sound = write(new File(game.getFilesDir(), name), new byte[16]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	@Test
	public void startPreparesLanguageFilesAndEngine() {
		assertEquals(1, MainActivity.language);
		assertTrue(new File(game.getFilesDir(), "save0.dat").exists());
		assertTrue(engineGot("engine init"));
		assertFalse(game.isFinishing());
	}

	@Test
	public void surfaceIsSizedAsThreeToTwo() {
		// Each expected view is 3:2 and centred, and each offset is half the space left over. For
		// example, 1920 by 1080 gives 1608 by 1072, with (1920-1608)/2 = 156 and (1080-1072)/2 =
		// 4. The last case shows the view need not be the largest 3:2 that fits, since 640 by 400
		// gets only 480 by 320.
		game.onSurfaceChanged(null, 800, 480);
		assertArrayEquals(new int[] {720, 480, 40, 0, 1}, new int[] {MainActivity.getViewWidth(), MainActivity.getViewHeight(), MainActivity.getViewOfsX(), MainActivity.getViewOfsY(), MainActivity.getScale()});
		game.onSurfaceChanged(null, 1280, 720);
		assertArrayEquals(new int[] {1080, 720, 100, 0, 2}, new int[] {MainActivity.getViewWidth(), MainActivity.getViewHeight(), MainActivity.getViewOfsX(), MainActivity.getViewOfsY(), MainActivity.getScale()});
		game.onSurfaceChanged(null, 1920, 1080);
		assertArrayEquals(new int[] {1608, 1072, 156, 4, 2}, new int[] {MainActivity.getViewWidth(), MainActivity.getViewHeight(), MainActivity.getViewOfsX(), MainActivity.getViewOfsY(), MainActivity.getScale()});
		game.onSurfaceChanged(null, 640, 400);
		assertArrayEquals(new int[] {480, 320, 80, 40, 0}, new int[] {MainActivity.getViewWidth(), MainActivity.getViewHeight(), MainActivity.getViewOfsX(), MainActivity.getViewOfsY(), MainActivity.getScale()});
	}

	@Test
	public void touchesReachTheEngineNormalised() {
		game.onSurfaceChanged(null, 1920, 1080);
		// Touches are taken relative to the view and divided by its size. Here x = 156 + 804 gives
		// 804/1608 = 0.5 and y = 4 + 268 gives 268/1072 = 0.25, and the leading 0 is the value of
		// ACTION_DOWN.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 156 + 804, 4 + 268, 0));
		assertTrue(engineGot("engine touch 0 1 0.500 0.250 0.000 0.000"));
	}

	@Test
	public void edgeSwipesOnLargeScreensAreIgnored() {
		// With a smallest width of 600dp, a touch that starts 10 pixels from the top is expected
		// to be dropped, its move included, while a touch that starts mid-view still arrives.
		RuntimeEnvironment.setQualifiers("sw600dp");
		game.onSurfaceChanged(null, 1920, 1080);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 960, 10, 0));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 960, 540, 0));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 960, 540, 0));
		assertFalse(engineGot("engine touch 2 1 0.500 0.500 0.000 0.000"));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 960, 540, 0));
		assertTrue(engineGot("engine touch 0 1 0.500 0.500 0.000 0.000"));
	}

	@Test
	public void pauseHoldsEngineAndSoundUntilTheNextFrame() throws IOException {
		sound("bgm.ogg", 60000);
		MainActivity.playSound(3, "bgm.a.ogg", true);
		// Here 1, 2 and 0 are the values of SoundManager's STATE_PLAYING, STATE_PAUSED and
		// STATE_NONE.
		assertEquals(1, MainActivity.getSoundState(3));

		controller.pause();
		assertTrue(engineGot("engine pause"));
		assertEquals(2, MainActivity.getSoundState(3));
		// Resuming the activity alone does not resume the engine; only the next drawn frame does,
		// and the held sound is expected to play again then.
		controller.resume();
		assertFalse(engineGot("engine resume"));
		game.onDrawFrame(null);
		assertTrue(engineGot("engine resume"));
		assertEquals(1, MainActivity.getSoundState(3));
	}

	@Test
	public void exitAsksFirst() {
		game.finish();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		// The looper is run after each click, so anything the click posted is done before the
		// check. No keeps the activity, while Yes quits the engine and finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		game.finish();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engineGot("engine quit"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void filesAreReadFromDocumentsAndData() throws IOException {
		write(new File(game.getFilesDir(), "maps/town.bin"), new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
		int handle = MainActivity.openFile("maps/town.bin");
		assertTrue(handle >= 0);
		assertEquals(10, MainActivity.getFileSize(handle));
		// Seek types 0, 1 and 2 are FileManager's SEEK_SET, SEEK_CUR and SEEK_END on the ten-byte
		// file. They give 4, then 4 + 2 = 6, then, after two bytes are read, 10 - 3 = 7, where a
		// read of five gets only the three bytes left.
		assertEquals(4, MainActivity.seekFile(handle, 4, 0));
		assertEquals(6, MainActivity.seekFile(handle, 2, 1));
		assertArrayEquals(new byte[] {6, 7}, MainActivity.loadFile(handle, 2));
		assertEquals(7, MainActivity.seekFile(handle, -3, 2));
		assertArrayEquals(new byte[] {7, 8, 9}, MainActivity.loadFile(handle, 5));
		assertTrue(MainActivity.seekFile(handle, -1, 0) < 0);
		MainActivity.closeFile(handle);
		assertTrue(MainActivity.getFileSize(handle) < 0);
		assertTrue(MainActivity.seekFile(handle, 0, 0) < 0);
		assertTrue(MainActivity.openFile("maps/missing.bin") < 0);

		String data = ResourceActivity.getMainFileName(game);
		// The main file's name is not in the documents folder, so it is found in the expansion
		// file's folder, where this single byte was written.
		write(new File(ExpansionFiles.generateSaveFileName(game, data)), new byte[] {42});
		handle = MainActivity.openFile(data);
		assertArrayEquals(new byte[] {42}, MainActivity.loadFile(handle, 1));

		byte[] asset = MainActivity.loadFileAsset("bar1.png");
		assertEquals(asset.length, MainActivity.getFileSizeAsset("bar1.png"));
		assertNull(MainActivity.loadFileAsset("missing.png"));
		assertTrue(MainActivity.getFileSizeAsset("missing.png") < 0);
	}

	@Test
	public void soundsPlayPauseAndStopById() throws IOException {
		sound("se01.ogg", 1000);
		MainActivity.playSound(1, "se01.ogg", false);
		assertEquals(1, MainActivity.getSoundState(1));
		MainActivity.setSoundVolume(1, 0.5f, 0.25f);
		MainActivity.pauseSound(1, true);
		assertEquals(2, MainActivity.getSoundState(1));
		MainActivity.pauseSound(1, false);
		assertEquals(1, MainActivity.getSoundState(1));
		MainActivity.stopSound(1);
		assertEquals(0, MainActivity.getSoundState(1));
		// A sound whose file is missing is expected to leave its id with nothing playing, without
		// throwing.
		MainActivity.playSound(2, "missing.ogg", false);
		assertEquals(0, MainActivity.getSoundState(2));
	}

	@Test
	public void framesArePacedAtSixtyASecond() {
		long frame = MainActivity.getCurrentFrame(-1);
		long start = System.currentTimeMillis();
		// Seventy frames at sixty a second take about 1.17 seconds, hence the bound of at least
		// one second.
		for (int i = 0; i < 70; i++) {
			long next = MainActivity.getCurrentFrame(frame);
			assertTrue(next > frame);
			frame = next;
		}
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(MainActivity.getMspf() <= 100);
		assertTrue("fps " + MainActivity.getFps(), MainActivity.getFps() >= 30 && MainActivity.getFps() <= 63);
	}

	@Test
	public void webToOpensTheBrowser() {
		MainActivity.webTo();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("portal.example", intent.getData().getHost());
	}
}
