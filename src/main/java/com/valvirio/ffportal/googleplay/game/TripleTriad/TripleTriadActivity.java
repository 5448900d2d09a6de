/*
 * Hosts the game. onCreate starts a GameRunner, and the activity passes lifecycle events, activity
 * results, back-key and touch input on to GameSystem, its current scene and any registered
 * services. It also tells GameSystem the screen orientation. The static ready flag controls
 * launch: setReady must run first, or onCreate finishes the activity at once. onDestroy and
 * shutDown clear the flag again, so each launch needs a new setReady call.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultService;
import unnamed.ExternalService;
import unnamed.GameRunner;
import unnamed.GameSystem;
import unnamed.LifecycleModule;
import unnamed.Scene;
import unnamed.Screen;
import unnamed.Services;

public final class TripleTriadActivity extends FragmentActivity {
	/**
	 * This flag is static, so all instances share it and it outlives any single activity.
	 */
	public static boolean ready = false;
	public GameRunner game = null;
	public static void setReady() {
		ready = true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// onCreate passes null to work out the first orientation without calling super.
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
		}
		Screen.Orientation newOrientation = Screen.Orientation.TOP;		
		Display display = getWindowManager().getDefaultDisplay();	
		// Rotation maps to orientation as 0 to TOP, 90 to LEFT, 180 to BOTTOM and 270 to RIGHT.
		// Any other value leaves TOP.
		switch(display.getRotation()) {
			case Surface.ROTATION_0: newOrientation = Screen.Orientation.TOP; break;
			case Surface.ROTATION_90: newOrientation = Screen.Orientation.LEFT; break;
			case Surface.ROTATION_180: newOrientation = Screen.Orientation.BOTTOM; break;
			case Surface.ROTATION_270: newOrientation = Screen.Orientation.RIGHT; break;
		}	
		Point size = new Point();
		display.getSize(size);
		// After this swap, x ≤ y for TOP and BOTTOM, and x ≥ y for LEFT and RIGHT. For example,
		// rotation 0 reported as 1920×1080 becomes 1080×1920.
		if (	(size.x > size.y && (newOrientation == Screen.Orientation.TOP || newOrientation == Screen.Orientation.BOTTOM))
			||	(size.x < size.y && (newOrientation == Screen.Orientation.LEFT || newOrientation == Screen.Orientation.RIGHT))	) {			
			int temp = size.x;
			size.x = size.y;
			size.y = temp;
		}
		switch(newOrientation) {
			case BOTTOM:
			case TOP: {
				if (size.x > size.y) {
					if (newOrientation == Screen.Orientation.TOP) newOrientation = Screen.Orientation.LEFT;
					else if (newOrientation == Screen.Orientation.BOTTOM) newOrientation = Screen.Orientation.RIGHT;
				} break;
			}
			case LEFT:
			case RIGHT: {
				if (size.x < size.y) {
					if (newOrientation == Screen.Orientation.LEFT) newOrientation = Screen.Orientation.BOTTOM;
					else if (newOrientation == Screen.Orientation.RIGHT)  {
						newOrientation = Screen.Orientation.TOP;
					}
				} break;
			}
		}
		// Only the orientation is passed on; the computed size stays local.
		GameSystem.setOrientation(newOrientation);			
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// If setReady has not been called, the activity closes before any game state is created.
		if (ready == false) {
			finish();
			return;			
		}
        // The permission request is asynchronous, so the game starts without waiting for the
        // user's answer.
        requestBluetoothPermissions();      
		Intent intent = getIntent();
		// Each extra is null if the launching intent did not provide it.
		String playerID = (String)(intent.getSerializableExtra("playerID"));
		String language = (String)(intent.getSerializableExtra("language"));
		game = new GameRunner();
		game.attach(this);
		game.start(this, playerID, language);
		// leave the layout unchanged when the soft keyboard is shown
    	getWindow().setSoftInputMode(
    		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    	);
    	onConfigurationChanged(null);
	}
	
	@Override 
	public void onPause() {
		super.onPause();		
		// Pause is passed on only while the activity is not finishing.
		if (this.isFinishing() == false) {
			GameSystem.pause();
			LifecycleModule node = GameSystem.lifecycleModule;
			if (node != null) node.onPause();
			ExternalService kii = Services.externalService;
			if (kii != null) kii.onPause();
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume is skipped once GameSystem reports that it has terminated.
		if (GameSystem.isTerminated() == false) {
			GameSystem.resume();
			LifecycleModule node = GameSystem.lifecycleModule;
			if (node != null) node.onResume();
			ExternalService kii = Services.externalService;
			if (kii != null) kii.onResume();
		}
	}
	
	@Override 
	public void onDestroy () {
		super.onDestroy();	
		ready = false;
		// GameSystem is released before the GameRunner.
		GameSystem.release();	
		if (game != null) {
			game.release();
			game = null;
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to GameSystem first, then to each service that is registered. Services
		// that are null are skipped.
		GameSystem.onActivityResult(requestCode, resultCode, data);
		ActivityResultService iap = Services.activityResultService;
		if (iap != null) iap.onActivityResult(requestCode, resultCode, data);
		ExternalService kii = Services.externalService;
		if (kii != null) kii.onActivityResult(requestCode, resultCode, data);
	}

    public void requestBluetoothPermissions() {
        // SDK_INT above 30 means API 31 (Android 12) and later, where BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN are runtime permissions.
        if (Build.VERSION.SDK_INT > 30) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (!permissionList.isEmpty()) {
                // Only the permissions not yet granted are requested. The code 101 matches the
                // case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionList.toArray (new String[0]), 101);
            }
        }
    }
    @Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 101:
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
			}
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, even with no scene, so the system's default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			Scene sc = GameSystem.scene;
			if (sc != null) sc.input.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);		
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The release is passed to the scene, and super still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			Scene sc = GameSystem.scene;
			if (sc != null) sc.input.onBackReleased();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Touches are always consumed after the scene has received them.
		super.onTouchEvent(event);
		Scene sc = GameSystem.scene;
		if (sc != null) sc.input.onTouchEvent(event);		
        return true;
    }

	// Finishes the activity and releases the running game.
	public void shutDown() {
    	// finish is asynchronous. game is set to null here, so the later onDestroy skips
    	// game.release but calls GameSystem.release again.
    	finish();	
    	ready = false;
		GameSystem.release();
		if (game != null) {
			game.release();
			game = null;
		}
    }
	
}
