package com.google.android.vending.expansion.downloader;

/**
 * STAND-IN for the expansion-file downloader library, which no registry here serves: the progress
 * of a download, in bytes.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;

	/**
	 * The library's constructor also takes time remaining and speed.
	 */
	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
