/*
 * Works as a pass-through launcher. onCreate reads the player and game IDs from the launching
 * Intent, then starts the Triple Triad screen for a result. When that screen returns, its result
 * is ignored and finishWithResult returns RESULT_OK with the static session-expiry flag, which it
 * then clears. Because the flag is static, other code can set it before this activity finishes.
 */
package com.valvirio.ffportal.googleplay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvirio.ffportal.googleplay.ServiceApplication;
import com.valvirio.ffportal.googleplay.game.TripleTriad.TripleTriadActivity;
import com.valvirio.ffportal_w.googleplay.R;

import unnamed.DebugLog;
import unnamed.GameSession;

/**
 * ゲームへの入り口となるクラスです。
 * 他のクラスはこのクラスから遷移しゲームを起動します。
 */
public class GameActivity extends BaseActivity {
	/** 地域 */
	public static final String regionId = ServiceApplication.getStringResource(R.string.app_region_id);

	/** セッション */
	public GameSession session;

	/** プレイヤーID */
	public String playerId;
	/** ゲームID */
	public String gameId;
	/**
	 * Static so other screens can set it through setExitByOutOfSession; it is read and cleared
	 * only in finishWithResult.
	 */
	public static boolean exitByOutOfSession = false;

	public final GameActivity activity = this;

	/**
	 * ゲームがセッション切れにより終了したか
	 */
	public static void setExitByOutOfSession(boolean flag){
		exitByOutOfSession = flag;
	}
	
	/**
	 * トリプル・トライドを起動します。
	 */
	public final void startTripleTriad() {
		final Intent intent = new Intent(this, TripleTriadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		// The original extras are copied first, so the playerID and language values put afterwards
		// replace any keys with the same name.
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		// This is null if readIntentExtras found no matching extra.
		intent.putExtra("playerID", playerId);
		intent.putExtra("language", regionId);
		startActivityForResult(intent, 0);
	}

	/**
	 * Intentバンドルから値を取得します。
	 */
	public final void readIntentExtras(final Intent intent) {
		if (intent == null) {
			return;
		}

		this.playerId = intent.getStringExtra("GameActivity:PlayerId");
		this.gameId = intent.getStringExtra("GameActivity:GameId");
		
		DebugLog.debug("mPlayerId: " + playerId);
		DebugLog.debug("mGameId: " + gameId);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code and result code lands here, so this activity always closes once the
		// game returns.
		finishWithResult();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras(this.getIntent());
		startTripleTriad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void finishWithResult() {
		this.session = null;
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("GameActivity:ExitByOutOfSession", exitByOutOfSession);
		// The flag is cleared after it is copied, so the next launch does not report a stale
		// expiry.
		exitByOutOfSession = false;
		
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
