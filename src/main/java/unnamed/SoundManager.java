package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.IOException;

/**
 * The native engine's sounds: one player a sound id. A sound named "bgm" is the file "bgm.ogg",
 * found where the FileManager finds the game's files.
 */
public class SoundManager {
	public static final int STATE_NONE = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;

	public final FileManager fileManager;
	public final SparseArray<MediaPlayer> players = new SparseArray<>();
	/** The sounds paused by pause(id, true). */
	public final SparseBooleanArray pausedSounds = new SparseBooleanArray();
	/** The sounds held while the whole game is paused, to go on when it resumes. */
	public final SparseBooleanArray heldSounds = new SparseBooleanArray();
	public boolean paused = false;

	public SoundManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void play(int id, String name, boolean loop, Activity activity) throws IOException {
		// Stopping first releases the player already using this id, so ids can be reused.
		stop(id);
		MediaPlayer player = new MediaPlayer();
		// If the file cannot be set or prepared, this throws before the player is stored, and the
		// id plays nothing.
		player.setDataSource(fileManager.find(name + ".ogg").getPath());
		player.setLooping(loop);
		player.prepare();
		players.put(id, player);
		// A sound started while the game is paused is prepared but held, and begins when the game
		// resumes.
		if (paused) {
			heldSounds.put(id, true);
		} else {
			player.start();
		}
	}

	public void setVolume(int id, float left, float right) {
		// The id must have a player; stopped ids and ids never played have none.
		players.get(id).setVolume(left, right);
	}

	public void pause(int id, boolean pause) {
		MediaPlayer player = players.get(id);
		if (pause) {
			pausedSounds.put(id, true);
			// A pause by id wins over the game pause: once it leaves the held set, the game's
			// resume does not start it.
			heldSounds.delete(id);
			if (player.isPlaying()) {
				player.pause();
			}
		} else if (pausedSounds.get(id)) {
			pausedSounds.delete(id);
			// While the game is paused, the resumed sound waits with the held ones.
			if (paused) {
				heldSounds.put(id, true);
			} else {
				player.start();
			}
		}
	}

	public void stop(int id) {
		MediaPlayer player = players.get(id);
		if (player != null) {
			players.remove(id);
			pausedSounds.delete(id);
			heldSounds.delete(id);
			player.stop();
			player.release();
		}
	}

	/** @return STATE_PLAYING, STATE_PAUSED, or STATE_NONE where nothing plays under the id */
	public int getState(int id) {
		MediaPlayer player = players.get(id);
		if (player == null) {
			return STATE_NONE;
		}
		if (pausedSounds.get(id) || heldSounds.get(id)) {
			return STATE_PAUSED;
		}
		// A sound that ended without looping keeps its player but reports STATE_NONE.
		return player.isPlaying() ? STATE_PLAYING : STATE_NONE;
	}

	/** Pauses every playing sound, or lets those held by the pause go on. */
	public void setPaused(boolean pause) {
		paused = pause;
		for (int i = 0; i < players.size(); i++) {
			int id = players.keyAt(i);
			MediaPlayer player = players.valueAt(i);
			// Only sounds playing at this moment are held. Sounds paused by id stay out of the set
			// and stay paused.
			if (pause && player.isPlaying()) {
				player.pause();
				heldSounds.put(id, true);
			} else if (!pause && heldSounds.get(id)) {
				player.start();
			}
		}
		if (!pause) {
			// Cleared after the loop, since every held sound has been started by then.
			heldSounds.clear();
		}
	}
}
