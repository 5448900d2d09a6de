package com.valvirio.ffportal.googleplay;

import android.app.Application;

/**
 * The portal's application: gives the app's resources to code that has no context of its own.
 */
public class ServiceApplication extends Application {
	/**
	 * Holds null until onCreate runs, so getStringResource works only after the application has
	 * been created.
	 */
	public static ServiceApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String getStringResource(int id) {
		return instance.getString(id);
	}
}
