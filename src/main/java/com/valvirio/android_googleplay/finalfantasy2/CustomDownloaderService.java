package com.valvirio.android_googleplay.finalfantasy2;

import unnamed.DownloaderService;

/**
 * The app's expansion-file download service, as its manifest declares it: the downloader
 * library's service, which ResourceActivity starts and binds.
 */
public class CustomDownloaderService extends DownloaderService {
}
