package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: the names and
 * places of an app's expansion files.
 */
public final class ExpansionFiles {
	/** main.&lt;version&gt;.&lt;package&gt;.obb, or patch.… for a patch file */
	public static String getExpansionFileName(Context context, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	/**
	 * The full path of an expansion file: in the app's OBB folder on shared storage (built from the
	 * storage root, as getObbDir() is null while that storage is not mounted).
	 */
	public static String generateSaveFileName(Context context, String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + context.getPackageName() + File.separator + fileName;
	}
}
