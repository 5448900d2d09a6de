package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.valvirio.android_googleplay.finalfantasy2.MainActivity;
import com.valvirio.android_googleplay.finalfantasy2.ResourceActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The native engine's file access. Files are reached through handles. A relative name is read
 * from the documents folder, which holds the save files, or else from the folder of the main
 * expansion file, which is the game's data.
 */
public class FileManager {
	/** The game's save slots: save0.dat to save3.dat in the documents folder. */
	public static final int SAVE_FILES = 4;
	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;

	public File documents = null;
	public File dataFolder = null;
	public final SparseArray<RandomAccessFile> files = new SparseArray<>();
	/**
	 * Handles start at 1 and only ever count up, so a closed handle is never reused. -1 is left
	 * free to mean failure.
	 */
	public int nextHandle = 1;

	public void setupSaveFolder(Context context) {
		// Save files live in the app's internal files folder.
		documents = context.getFilesDir();
		documents.mkdirs();
	}

	public void prepareSaveFiles(Activity activity, MainActivity.Mode mode) {
		for (int i = 0; i < SAVE_FILES; i++) {
			createSaveFile(i, activity, mode);
		}
	}

	/** The game's data is the main expansion file, in either mode. */
	public void prepareDataFiles(Activity activity, MainActivity.Mode mode) {
		// Only the folder is kept; find resolves the data file names against it.
		String data = ExpansionFiles.generateSaveFileName(activity, ResourceActivity.getMainFileName(activity));
		dataFolder = new File(data).getParentFile();
	}

	/** Creates save file number `handle` empty, where it does not exist yet. */
	public static void createSaveFile(int handle, Activity activity, MainActivity.Mode mode) {
		// createNewFile leaves an existing file as it is, so saves survive later starts.
		File file = new File(activity.getFilesDir(), "save" + handle + ".dat");
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logger2.error("FileManager", "createSaveFile(" + handle + ") " + e);
		}
	}

	/** The file a name stands for: absolute, in the documents folder, else in the data folder. */
	public File find(String name) {
		// The documents folder is searched first, so a file there hides a data file of the same
		// name. Before prepareDataFiles runs, a missing name is returned as it stands and opening
		// it fails.
		File file = new File(name);
		if (file.isAbsolute()) {
			return file;
		}
		file = new File(documents, name);
		if (!file.exists() && dataFolder != null) {
			file = new File(dataFolder, name);
		}
		return file;
	}

	/** @return a handle, or -1 where the file cannot be opened */
	public int open(String name) {
		try {
			// The file is opened read-only: nothing can be written through a handle.
			RandomAccessFile file = new RandomAccessFile(find(name), "r");
			files.put(nextHandle, file);
			// Returns the handle just stored and moves on to the next one.
			return nextHandle++;
		} catch (IOException e) {
			Logger2.debug("FileManager", "open(" + name + ") " + e);
			return -1;
		}
	}

	public void close(int handle) {
		RandomAccessFile file = files.get(handle);
		if (file != null) {
			files.remove(handle);
			try {
				file.close();
			} catch (IOException e) {
				Logger2.error("FileManager", "close(" + handle + ") " + e);
			}
		}
	}

	/**
	 * @param type SEEK_SET, SEEK_CUR or SEEK_END: what `to` counts from
	 * @return the new place, or -1 on failure
	 */
	public int seek(int handle, int to, int type, Activity activity, MainActivity.Mode mode) {
		RandomAccessFile file = files.get(handle);
		if (file == null) {
			return -1;
		}
		try {
			// The sum is a long, so the negative check sees the true sum before the cast. For a
			// 10-byte file, SEEK_END with -3 gives 7. Places past the end are allowed, and reads
			// there return nothing.
			long place = to;
			if (type == SEEK_CUR) {
				place += file.getFilePointer();
			} else if (type == SEEK_END) {
				place += file.length();
			} else if (type != SEEK_SET) {
				return -1;
			}
			if (place < 0) {
				return -1;
			}
			file.seek(place);
			return (int) place;
		} catch (IOException e) {
			return -1;
		}
	}

	/** @return the bytes read: fewer than `size` at the end of the file */
	public byte[] read(int handle, int size, Activity activity, MainActivity.Mode mode) throws IOException {
		RandomAccessFile file = files.get(handle);
		if (file == null) {
			throw new IOException("no file open as " + handle);
		}
		byte[] buffer = new byte[size];
		// read returns -1 at the end of the file, which becomes an empty array. For example,
		// asking for 5 bytes with 3 left returns a 3-byte copy.
		int count = Math.max(file.read(buffer, 0, size), 0);
		return count == size ? buffer : Arrays.copyOf(buffer, count);
	}

	/** @return the size in bytes, or -1 on failure */
	public int getFileSize(int handle, Activity activity, MainActivity.Mode mode) {
		RandomAccessFile file = files.get(handle);
		try {
			return file == null ? -1 : (int) file.length();
		} catch (IOException e) {
			return -1;
		}
	}

	/** @return the asset's bytes, or null where there is no such asset */
	public static byte[] loadAsset(String name, Activity activity) {
		try (InputStream in = activity.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Stops when read returns -1 at the end of the asset.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Logger2.debug("FileManager", "loadAsset(" + name + ") " + e);
			return null;
		}
	}

	/** @return the asset's size in bytes, or -1 where there is no such asset */
	public static int getAssetSize(String name, Activity activity) {
		// Reads the whole asset only to count its bytes.
		byte[] bytes = loadAsset(name, activity);
		return bytes == null ? -1 : bytes.length;
	}
}
