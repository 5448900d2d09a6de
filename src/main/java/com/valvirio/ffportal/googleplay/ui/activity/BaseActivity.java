package com.valvirio.ffportal.googleplay.ui.activity;

import android.app.Activity;

/**
 * The base of the portal's activities.
 */
public class BaseActivity extends Activity {
}
