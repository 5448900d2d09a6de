/*
 * Hosts the native game: the activity owns a GLSurfaceView whose renderer callbacks, all in this
 * class, drive the native library loaded by the static block. onCreate builds the file and sound
 * managers, reads the language byte and calls init. onSurfaceChanged fits a 3:2 game area into the
 * surface, and onDrawFrame resumes and renders under the activity's lock. Touches are turned into
 * fractions of that area before they reach native touch. The static methods expose sound, file,
 * timing and screen data and reach per-activity objects through the static instance, so they need
 * onCreate to have run first, and closing goes through a confirmation dialog before endApp shuts
 * the native side down.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.ffportal_w.googleplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.SoundManager;
import unnamed.Logger2;
import unnamed.FileManager;

/**
 * MainActivity.java
 * 本体Activityクラス
 */
public class MainActivity
extends Activity
implements GLSurfaceView.Renderer
{
	public static enum Mode {
		FF2_STANDALONE,
		FF2_PORTAL,
	}

	/**
	 * Passed unchanged to the FileManager seek, read, size and save-file calls and to
	 * prepareSaveFiles and prepareDataFiles.
	 */
	public static final Mode	mode = Mode.FF2_PORTAL;

	public GLSurfaceView	glView;	//!< OpenGL ES 1.0/1.1用のView
	public FrameLayout		rootLayout; //!< glViewの親ViewGroup
	/**
	 * Set in onPause and cleared on the GL thread in onDrawFrame, which reads it under the
	 * activity's lock and then resumes sound and the native side.
	 */
	public boolean			paused;	//!< 一時停止状態を表すフラグ
	/**
	 * Set by endApp under the same lock; once true, onDrawFrame returns without rendering.
	 */
	public boolean			finished;

	public static boolean			fullscreen = false;

	public			FileManager		fileManager;	//!< ファイル読み込みマネージャ
	public static	SoundManager	soundManager;	//!< サウンド制御マネージャ	

	/**
	 * Last GL10 handed to onDrawFrame; readFrameBuffer reads pixels through it and returns blank
	 * data while it is still null.
	 */
	public static GL10 gl;

	//	画面サイズの指定
	// ゲーム画面の幅
	public static int viewWidth; //!< ゲーム画面の幅
	// 画面の実サイズの幅
	public static int viewRealWidth; //!< 画面の実サイズの幅
	// ゲーム画面の高さ
	public static int viewHeight; //!< ゲーム画面の高さ
	// 画面の実サイズの高さ
	public static int viewRealHeight; //!< 画面の実サイズの高さ
	
	public static int viewOfsX; //!< ゲーム画面の左上座標のスクリーン座標X (横に余白が出来る場合のみ、viewOfsXとviewOfsYを使って画面を補正している。720x480画面の場合はどちらも0)
	public static int viewOfsY; //!< ゲーム画面の左上座標のスクリーン座標Y (縦に余白が出来る場合のみ)

	public static int scale;
	public static int language;

	/**
	 * A return value of 0 means success; onCreate closes the activity on any other value.
	 */
	public native int init(String libPath);
	public native void render();
	public native void pause();
	public native void resume();
	public native void quit();
	public native void touch(int type, int size, float x1, float y1, float x2, float y2);
	public static native void encode(byte[] data, int kind);
	public static native void encodeGP(byte[] data, int kind);

	/**
	 * トレースログ出力
	 * @param text	出力文字列
	 */
	public static void trace(String text)
	{
		Logger2.debug("MainActivity", text);
	}

	/**
	 * サウンドファイルの再生
	 * @param id		再生IDを指定
	 * @param fileName	サウンドのファイル名
	 * @param loop		ループ状態
	 */
	public static void playSound(int id, String fileName, boolean loop){
		Logger2.debug("MainActivity", "playSound("+id+", "+fileName+", "+loop+") ");
		// Any exception, including one from a sound manager not yet created, is logged and
		// swallowed, so the caller never sees it; setSoundVolume, pauseSound and stopSound follow
		// the same pattern.
		try {
			// Everything from the first period on is dropped before the lookup, so "bgm.ogg"
			// becomes "bgm" and "a.b.ogg" becomes "a"; a name with no period is used as it is.
			int periodPos = fileName.indexOf('.');
			if (periodPos != -1) {
				fileName = fileName.substring(0, periodPos);
			}
			soundManager.play(id, fileName, loop, instance);
		} catch (Exception e) {
			Logger2.debug("MainActivity", "playSound("+id+", "+fileName+", "+loop+") " + e.toString());
			trace(e.toString());
		}
	}

	public static void setSoundVolume(int id, float left, float right){
		Logger2.debug("MainActivity", "setSoundVolume("+id+", "+left+", "+right+") ");
		try {
			soundManager.setVolume(id, left, right);
		} catch (Exception e) {
			Logger2.debug("MainActivity", "setSoundVolume("+id+", "+left+", "+right+") " + e.toString());
			trace(e.toString());
		}
	}

	/**
	 * サウンドファイルの一時停止ステータス変更
	 * @param id		IDを指定
	 * @param pause		一時停止状態
	 */
	public static void pauseSound(int id, boolean pause){
		Logger2.debug("MainActivity", "pauseSound("+id+", "+pause+") ");
		try {
			soundManager.pause(id, pause);
		} catch (Exception e) {
			Logger2.debug("MainActivity", "pauseSound("+id+", "+pause+") " + e.toString());
			trace(e.toString());
		}
	}

	/**
	 * サウンドファイルの停止
	 * @param id		IDを指定
	 */
	public static void stopSound(int id){
		Logger2.debug("MainActivity", "stopSound("+id+") ");
		try {
			soundManager.stop(id);
		} catch (Exception e) {
			Logger2.debug("MainActivity", "stopSound("+id+") " + e.toString());
			trace(e.toString());
		}
	}

	public static int getSoundState(int id){
		try {
			return soundManager.getState(id);
		} catch (Exception e) {
			Logger2.debug("MainActivity", "getSoundState("+id+") " + e.toString());
			trace(e.toString());
			// STATE_NONE is returned when the state cannot be read, including when soundManager is
			// not yet set.
			return SoundManager.STATE_NONE;
		}
	}



//////////// 以下ファイル関連

	/**
	 * ファイルを開く
	 * @param fileName ファイルパス。ドキュメントフォルダからの相対パスでも良い。
	 * @return ファイルハンドル
	 */
	public static int openFile(String fileName){
		// These file wrappers reach the FileManager through instance, so they must not run before
		// onCreate has set it; a handle is whatever FileManager.open returned.
		return instance.fileManager.open(fileName);
	}

	/**
	 * ファイルハンドルで終了
	 * @param handle 開いているファイルのハンドル
	 */
	public static void closeFile(int handle){
		instance.fileManager.close(handle);
	}
	/**
	 * ファイルハンドルで指定されたものの読み込み位置を指定
	 * @param handle 開いているファイルのハンドル
	 * @param seekTo シーク位置
	 * @param seekType シークの基準位置
	 * @return インデックス位置 < 0 (失敗)
	 */
	public static int seekFile(int handle, int seekTo, int seekType) {
		return instance.fileManager.seek(handle, seekTo, seekType, instance, mode);
	}
	/**
	 * 指定ファイルを読み込み
	 * @param handle 開いているファイルのハンドル
	 * @param size 読み込むデータ長
	 * @return 読み込んだデータ
	 * @throws IOException
	 */
	public static byte[] loadFile(int handle, int size) throws IOException {
		return instance.fileManager.read(handle, size, instance, mode );
	}
	public static int getFileSize(int handle) {
		return instance.fileManager.getFileSize(handle, instance, mode );
	}
	/**
	 * 一時ファイル作成
	 * @param handle
	 */
	public static void createSaveFile(int handle) {
		FileManager.createSaveFile(handle, instance, mode);
	}



	/** アプリケーション共通のインスタンス。基本staticで良い */
	public static MainActivity instance;



	/**
	 * 時刻取得
	 * @return	取得した時間
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Frame-timing state shared by getCurrentFrame, getFps and getMspf, updated only in
	 * getCurrentFrame.
	 */
	public static long fpsWindowStart = 0;
	public static long lastFrameTime = 0;
	public static int frameCount = 0;
	public static int fps = 0;
	public static long mspf = 16;

	/**
	 * フレーム更新状態取得
	 * @param lastFrame	現在のタイミングを渡す
	 * @return	更新状態（等しいタイミングでの速度無制限呼び出しなら、値は変わらない）
	 */
	public static long getCurrentFrame(long lastFrame) {
		// now is taken once, before any waiting, so mspf and the fps window measure the time
		// between calls, not the moment the frame number advanced.
		long now = System.currentTimeMillis();
		long frameN;
		long time = now;
		while( true ) {
			// The clock is cut into 60 numbered frames per second: time*6/100 gives 60 at 1000 ms,
			// still 60 at 1016 ms, then 61 at 1017 ms. The loop sleeps in 1 ms steps until the
			// number differs from lastFrame, so passing back the returned value waits for the next
			// frame, about 16.7 ms.
			frameN = (time*6) / 100;
			if( frameN != lastFrame ) {
				break;
			}
			try { Thread.sleep(1); } catch( Exception e ) { }
			time = System.currentTimeMillis();
		}

		// Because lastFrameTime and fpsWindowStart start at 0, the first call sets mspf to the
		// full clock value and fps to 1.
		++frameCount;
		mspf = now - lastFrameTime; // 前フレームからの経過ミリ秒
		lastFrameTime = now;
		// fps is the number of calls in the last window of at least one second; for example, 58
		// calls between window starts gives fps 58.
		if( now - fpsWindowStart >= 1000 ) { // 1秒単位でfps計算
			fps = frameCount;
			frameCount = 0;
			fpsWindowStart = now;
		}

		return frameN;
	}

	public static int getFps() {
		return fps;
	}

	public static long getMspf() {
		return mspf;
	}

	static
	{
		// Runs when the class is first loaded, before any native method of this class can be
		// called.
		System.loadLibrary("jniproxy");
	}
	public static void webTo()
	{
		// Opens a fixed address with whatever app handles ACTION_VIEW, started from the current
		// instance.
		Uri uri = Uri.parse("http://portal.example/apprecommend");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		instance.startActivity(intent);
	}
	/**
	 * Android側のアセットファイルを読み込み、byte配列に変換
	 * @param fileName ファイルのパス
	 * @return ファイル内容(byte列)
	 */
	public static byte[] loadFileAsset(String fileName) {
		// Assets are read with instance as the context, so this also depends on onCreate having
		// run.
		return FileManager.loadAsset(fileName, instance);
	}

	public static int getFileSizeAsset(String fileName) {
		return FileManager.getAssetSize(fileName, instance);
	}
	
	public static int getViewOfsX() { return viewOfsX; }
	public static int getViewOfsY() { return viewOfsY; }
	public static int getViewWidth() { return viewWidth; }
	public static int getViewHeight() { return viewHeight; }
	public static int getViewRealWidth() { return viewRealWidth; }
	public static int getViewRealHeight() { return viewRealHeight; }
	public static int getScale() { return scale; }	// 0:480x320, 1:720x480, 2:8の倍数単位で拡大
	public static int getLanguage() { return language; }	// 言語

	public static byte[] readFrameBuffer(int x, int y, int width, int height) {
		// Four bytes per pixel for RGBA, so a 2x2 read needs 16 bytes; the array comes back
		// zero-filled when there is no GL yet or the read throws.
		byte[] pixels = new byte[width*height*4];
		if( gl == null ) {
			return pixels;
		}
		{
			try {
				ByteBuffer buffer = ByteBuffer.wrap( pixels );
				buffer.position( 0 );
				// With 4-byte pixels every row is already a multiple of 4 bytes, so this alignment
				// adds no padding and each row takes exactly width*4 bytes.
				gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 4);
		    	gl.glReadPixels( x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer );
			}
			catch (Exception e)
			{
				Logger2.debug( "MainActivity", "readFrameBuffer("+x+", "+y+", "+width+", "+height+") Exception" );
				e.printStackTrace();
			}
		}
		return pixels;
	}
	public static void memory(){
		// Native heap figures in KB, rounded down by integer division.
		long free = Debug.getNativeHeapFreeSize() / 1024;
		long alloc = Debug.getNativeHeapAllocatedSize() / 1024;
		Logger2.debug("MainActivity", "memory() alloc:" + Long.toString(alloc)+"KB free:"+Long.toString(free)+"KB");
		trace("alloc:" + Long.toString(alloc)+"KB free:"+Long.toString(free)+"KB");
	}

	public int state = 1;
	public void endApp() {
		Logger2.debug( "MainActivity", "appEnd()" );
		// Taken with onDrawFrame's lock, so quit() waits for a frame being rendered on the GL
		// thread, and no frame renders after it.
		synchronized(this) {
			// On-demand rendering stops the continuous onDrawFrame calls, and finished makes any
			// call still under way return early.
			finished = true;
			glView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
			quit();
		}
		// Calls Activity.finish directly, because this class's own finish only shows the
		// confirmation dialog.
		super.finish();
	}

	@SuppressWarnings("deprecation")
	public void finish() {
		// Back presses and other finish calls land here and only open dialog 0; the activity
		// really closes when that dialog's positive button calls endApp.
		showDialog(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.debug( "MainActivity", "onCreate()" );
		super.onCreate(savedInstanceState);
		// The hardware volume keys then change the music stream while this activity is in front.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		fileManager = new FileManager();
		// The sound manager is built on the file manager, so the file manager must exist first.
		soundManager = new SoundManager( fileManager );
		paused = false;
		finished = false;
		rootLayout = new FrameLayout( this );
		setContentView( rootLayout ) ;
		glView = new GLSurfaceView( this );
		glView.setRenderer(this);
		rootLayout.addView( glView );
		// Set before the file setup and init below, so the static wrappers can reach this
		// activity's managers from then on.
		instance = this;
		String libPath = null;
		int result = 0;

		// language
		{
			// Only the first byte of the raw language resource is used; if it cannot be read,
			// language keeps its previous value, which is 0 in a fresh process.
			InputStream istream = null;
			byte[] buf = new byte[1];
			try {
				istream = getResources().openRawResource( R.raw.language );
				istream.read(buf);
				language = buf[0];
			} catch(Exception e) {
				;
			}
			try { istream.close(); } catch( Exception e ) { }
		}

		// 先にセーブフォルダ
		fileManager.setupSaveFolder( MainActivity.this );
		// Both preparations run after the save folder exists and before init is called.
		fileManager.prepareSaveFiles( MainActivity.this, mode );
		fileManager.prepareDataFiles( MainActivity.this, mode );

		{
			ApplicationInfo ai = null;
			PackageManager pm = this.getPackageManager();
			try {
				// The native library directory goes to init with a trailing slash added when it is
				// missing, so "lib" becomes "lib/"; libPath stays null if the package lookup
				// fails.
				ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
				if( ai != null ) {
					libPath = ai.nativeLibraryDir;
				}
				Logger2.debug( "MainActivity", "libPath:" + libPath );
				if( libPath != null && libPath.endsWith("/") == false  ) {
					libPath += "/";
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Logger2.debug("MainActivity", "init");
		result = init( libPath );
		// A non-zero result closes through Activity.finish, which skips the confirmation dialog of
		// this class's finish.
		if( result != 0 ){
			Logger2.debug("MainActivity", "super.finish()");
			super.finish();
			return ;
		}
		Logger2.debug("MainActivity", "end");
	}

	@Override
	public Dialog onCreateDialog(int id) {

		// Only id 0, the close confirmation, is built. The negative button's handler is empty, so
		// pressing it just dismisses the dialog and the game continues.
		if (id == 0) {
			String title = this.getResources().getString(R.string.DIG_TITLE);
			String message = this.getResources().getString(R.string.DIG_MESSAGE);
			String positivemessage = this.getResources().getString(R.string.DIG_POSITIVE);
			String negativemessage = this.getResources().getString(R.string.DIG_NEGATIVE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon_ff2);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(positivemessage,
				new DialogInterface.OnClickListener() {
					// Positiveの処理
					@Override
					public void onClick(DialogInterface dialog, int which){
						endApp();
					}
				}
			);
			builder.setNegativeButton(negativemessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						;
					}
				}
			);
			return builder.create();
		} else {
			return null;
		}
	}


	public boolean edgeTouchActive = false;
	/**
	 * フルスクリーンモードに入るメソッド(API 19以上)
	 * @param targetView
	 */
	public final void applyImmersiveMode(final View targetView) {
		if (null == targetView) {
			return;
		}

		// Only on API 19 and later. The flags are set only when the smallest width is at least 600
		// dp, while the listener below re-applies them on any visibility change without that size
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// タブレットの場合のみフルスクリーンにする
			final Configuration conf = getResources().getConfiguration();
			if (conf.smallestScreenWidthDp >= 600) {
				targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
			}
			targetView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							);
					}
				}
			});
		}
	}

	@Override
	public void onUserInteraction() {
		// Re-applied on every interaction and focus change, and each call replaces the view's
		// visibility listener with a new one.
		applyImmersiveMode(glView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		applyImmersiveMode(glView);
	}

	//! 「アプリ」画面の消去
	@Override
	public void onDestroy() {
		Logger2.debug( "MainActivity", "onDestroy()" );
		super.onDestroy();
	}

	//! 「アプリ」画面の表示
	@Override
	public void onResume() {
		Logger2.debug( "MainActivity", "onResume()" );
		super.onResume();
		// Only the view is resumed here; onDrawFrame later resumes the native side and sound, once
		// the lock screen no longer restricts input.
		glView.onResume();
	}


	//! 「アプリ」画面の一時停止
	//! 他の操作の割り込みに従う
	// 一時停止のみなので、終了ではない。もう一度表示があり得る。resumeされる。
	@Override
	public void onPause() {
		Logger2.debug( "MainActivity", "onPause()" );
		// The GL thread is paused before the native pause, and paused is set last for onDrawFrame
		// to act on when drawing restarts.
		glView.onPause();
		super.onPause();
		pause();
		soundManager.setPaused( true );
		paused = true;
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger2.debug( "MainActivity", "onSurfaceCreated()" );
		// Stores the instance again for the statics; no GL state is set up here.
		instance = this;

	}



	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger2.debug( "MainActivity", "onSurfaceChanged()" );

		// While paused behind the lock screen, the reported size is ignored and the previous
		// layout values stay in place.
		if (paused) {
			KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				return;
			}
		}
		// ゲーム画面の倍率を計算

		viewRealWidth = width;
		viewRealHeight = height;

		// Fits a 3:2 game area. A surface of at least 960x640 gets the largest multiple-of-8
		// scale, one of at least 720x480 gets a fixed 720x480 area, and any other gets 480x320,
		// each centred by the offsets.
		boolean hd =
				(width >= 720 && height >= 480)
				;
		boolean hdHd =
				(width >= 960 && height >= 640)
				;
		int w, h;
		if ( hdHd )
		{
			// 8の倍数単位で画面に収まる最大サイズ(3:2)にスケーリングする
			int maxScaleX = 0, maxScaleY = 0;
			int i;
			// maxScaleX is the largest i with 24*i <= width and maxScaleY the largest with 16*i <=
			// height; for 1920x1080 that is 80 and 67, so maxScale is min(640, 536) = 536, giving
			// a 1608x1072 area at offsets 156 and 4.
			for ( i = 1; (i*3) * 8 <= width; ++i )
			{	maxScaleX = i;	}
			for ( i = 1; (i*2) * 8 <= height; ++i )
			{	maxScaleY = i;	}
			int maxScale = Math.min( maxScaleX * 8, maxScaleY * 8 );
			w = maxScale * 3;
			h = maxScale * 2;
			viewOfsX = (viewRealWidth - w) / 2;
			viewOfsY = (viewRealHeight - h) / 2;
			scale = 2;
		}
		else
		if (hd)
		{
			// 高画質(720x480)を問答無用で使用する
			w = 720;
			// For example, an 800x600 surface gives offsets 40 and 60.
			h = 480;
			viewOfsX = (viewRealWidth - w) / 2;
			viewOfsY = (viewRealHeight - h) / 2;
			scale = 1;
		}
		else
		{
			// 低画質（デフォ）
			w = 480;
			// On a surface smaller than 480x320 the offsets become negative, so a width of 400
			// gives viewOfsX -40 and the area extends past the screen.
			h = 320;
			viewOfsX = (viewRealWidth - w) / 2;
			viewOfsY = (viewRealHeight - h) / 2;
			scale = 0;
		}
		viewWidth = w;
		viewHeight = h;
	}



	//! 画面描画
	@Override
	public void onDrawFrame(GL10 gl) {

		try {
			// Stored before any other step, so readFrameBuffer gets a GL even on frames that
			// return early.
			MainActivity.gl = gl;

			// 一時停止中はロック画面が解除されてから再開する
			synchronized(this) {
				if (finished) {
					return;
				}

				// Resuming happens on the GL thread: it waits until the lock screen no longer
				// restricts input, then clears paused and restarts sound and the native side
				// before drawing.
				if (paused) {
					KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
					if (keyguardManager.inKeyguardRestrictedInputMode()) {
						return;
					}
					
					paused = false;
					soundManager.setPaused(false);
					resume();
				}

				render();
			}
		} catch(Exception e) {
			Logger2.debug("MainActivity", "onDrawFrame() e.toString()");
			trace(e.toString());
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int pointerCount = e.getPointerCount();
		// Only the first two pointers are passed on, and any missing pointer is sent as 0.
		if (pointerCount > 2) {
			pointerCount = 2;
		}
		float[] X = new float[2];
		float[] Y = new float[2];
		X[0] = 0.0f;
		Y[0] = 0.0f;
		X[1] = 0.0f;
		Y[1] = 0.0f;

		// 画面の比率を維持してゲーム画面サイズの座標に変換
		for (int i = 0; i < pointerCount; i++) {
			float x = e.getX(i);
			float y = e.getY(i);
			// Positions become fractions of the game area, 0 at its left or top edge and 1 at its
			// right or bottom edge; with the 1608x1072 area at offset 156, x = 960 maps to 0.5,
			// and touches in the margins fall outside 0 to 1.
			X[i] = (x - viewOfsX) / viewWidth;
			Y[i] = (y - viewOfsY) / viewHeight;
		}

		final Configuration conf = getResources().getConfiguration();
		// The check uses the first pointer only and compares the whole action value with
		// ACTION_DOWN, so only a first finger down can start the swallowing, which then covers
		// every event up to ACTION_UP or ACTION_CANCEL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && conf.smallestScreenWidthDp >= 600) {
			// 画面の上下端3%以内から始まったタッチは、指が離れるまで無視する
			if ((Y[0] <= 0.03f || 0.97f <= Y[0]) && action == MotionEvent.ACTION_DOWN) {
				edgeTouchActive = true;
			}
			if (edgeTouchActive) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					edgeTouchActive = false;
				}
				// native側のtouchに渡さないため、以下で打ち切り。
				return true;
			}
		}
		
		// action is passed exactly as getAction returned it, so the pointer index bits of
		// multi-touch actions reach native touch too.
		touch(action, pointerCount, X[0],Y[0], X[1],Y[1]);

		return true;
	}



}
