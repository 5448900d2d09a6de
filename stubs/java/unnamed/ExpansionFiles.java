package unnamed;

import android.content.Context;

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

	/** The full path of an expansion file: in the app's OBB folder. */
	public static String generateSaveFileName(Context context, String fileName) {
		return context.getObbDir() + File.separator + fileName;
	}
}
