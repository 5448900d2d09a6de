/*
 * Gates the game on the expansion file: if the file already exists, the activity hands over to
 * MainActivity at once; otherwise it asks the user and starts a download through DownloaderHelper
 * with CustomDownloaderService. The stub is connected while the activity is resumed, and once the
 * service connects, the client proxy is given the stub's messenger so that progress and state
 * callbacks come here. Progress fills a horizontal dialog whose message animates dots once a
 * second. State changes adjust the dialog, continue the download, show an error or start
 * MainActivity, and the static downloadInProgress flag lets a recreated activity go straight back
 * to the progress dialog.
 */
package com.valvirio.android_googleplay.finalfantasy2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.SurfaceView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.valvirio.ffportal_w.googleplay.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.DownloaderHelper;
import unnamed.MessengerFactory;
import unnamed.ExpansionFiles;
import unnamed.DownloadCallback;
import unnamed.DownloadClient;
import unnamed.DownloaderStub;

public class ResourceActivity extends Activity implements DownloadCallback
{

	public DownloaderStub downloaderStub;	//!< Download Manager のプロキシ
	public DownloadClient downloadClient;	//!< Download Manager のクライアント

	/**
	 * Static so it survives the activity being recreated on rotation; a recreated activity reopens
	 * the progress dialog instead of asking again. It is cleared when the activity finishes.
	 */
	public static boolean downloadInProgress = false;	//!< ダウンロード中だったら画面回転しても開始しない

	public ProgressDialog progressDialog;	//!< ダウンロード進捗ダイアログ
	public Timer dotsTimer;	//!< ドットアニメーション用のタイマー
	public int dotIndex;	//!< ドットアニメーション用のインデックス

	/**
	 * Called from the start dialog's positive button.
	 */
	public static void startDownload(ResourceActivity activity) {
		activity.showDownloadProgress();
	}

	public static DownloadClient getDownloadClient(ResourceActivity activity) {
		return activity.downloadClient;
	}


	/**
	 * Only checks that a file exists at the generated path, not its size or content.
	 */
	public static boolean isExpansionPresent(Activity activity) {

		//	ファイルの存在をチェック
		String fileName = ResourceActivity.getMainFileName(activity);
		String fullPath = ExpansionFiles.generateSaveFileName(activity, fileName);
		
		File file = new File(fullPath);
		if (!file.exists()) {
			return false;
		}
		return true;
	}


	public static String getMainFileName(Context context) {
		return ExpansionFiles.getExpansionFileName(context, true, AppConstants.MAIN_VERSION);
	}

 	/**
	 * 次のActivityを実行する。
	 * リソースが存在すればMainActivityを、無ければResourceActivityを起動する。
	 * @param activity		現在のActivity
	 * @param finishFlag	未使用
	 */
	public static void startNextActivity(Activity activity, boolean finishFlag) {
		// The calling activity is left running.
		Intent intent;
		boolean isResourceExist = ResourceActivity.isExpansionPresent(activity);

		if(isResourceExist){
			// リソースが存在するのであれば、MainActivity
			intent = new Intent(activity, MainActivity.class);
		} else {
			// リソースが存在しないのであれば、ResourceActivity
			intent = new Intent(activity, ResourceActivity.class);
		}
		// Activityを起動する。
		activity.startActivity(intent);
	}

	/**
	 * downloadClient stays null until this runs, so the handlers that use it depend on the service
	 * having connected.
	 */
	@Override
	public void onServiceConnected(Messenger msgr) {

		//	Android Downloaderヘルパーライブラリのメッセンジャインタフェース取得
		downloadClient = MessengerFactory.createProxy(msgr);

		//	スタブのメッセンジャをサービスへ渡す
		downloadClient.onClientUpdated(downloaderStub.getMessenger());
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// The dialog exists only after showDownloadProgress, so progress reported earlier is
		// dropped; the totals are narrowed from long to int before use.
		if (this.progressDialog != null) {
			this.progressDialog.setMax((int)(progress.mOverallTotal));
			this.progressDialog.setProgress((int)(progress.mOverallProgress));
		}
		//	残り時間は使用しない
	}

	@Override
	public void onDownloadStateChanged(int newState) {

		//	ダウンロードステータスを変換
		boolean indeterminate;

		// States are handled by number: 1 to 3 show an indeterminate bar, 4 shows a determinate
		// one, 5 opens MainActivity, 8 and 9 set the download flags to 1 and ask to continue, 14
		// reports a save error, and any other value shows the retry dialog.
		switch (newState) {
			case 1:
			case 2:
			case 3:
				indeterminate = true;
				break;

			case 4:
				indeterminate = false;
				break;

			case 5:
				
				// Returns before the dialog update below, since this activity is finishing.
				final Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
				return;
				
			case 8:
			case 9:
				indeterminate = false;
				//	ダウンロード再開
				this.downloadClient.setDownloadFlags(1);
				this.downloadClient.requestContinueDownload();
				break;

			case 14:
				{
					AlertDialog.Builder alertDialogBuilder;
					alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle(this.getString(R.string.DOWNLOAD_TITLE));
					alertDialogBuilder.setMessage(this.getString(R.string.SAVE_ERROR));
					// Not cancelable, so the only way out is OK, which finishes the activity.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ResourceActivity.this.finish();
						}
					});
					alertDialogBuilder.show();
				}
				indeterminate = false;
				break;
				

			default:
			//	上記のケース以外はエラー表示
				indeterminate = true;
				// Default is the last case, so it needs no break; the bar stays indeterminate
				// while the dialog asks the user.
				showDownloadError();
		}

		//	ダウンロードステータス表示
		if (this.progressDialog != null) {
			this.progressDialog.setIndeterminate(indeterminate);
		}
	}
	public void showDownloadError() {
		// Posted with runOnUiThread so it can be called from any thread; Yes asks the service to
		// continue through downloadClient, and No finishes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder;
				alertDialogBuilder = new AlertDialog.Builder(ResourceActivity.this);
				alertDialogBuilder.setTitle(ResourceActivity.this.getString(R.string.DOWNLOAD_TITLE));
				alertDialogBuilder.setMessage(ResourceActivity.this.getString(R.string.DOWNLOAD_ERROR));
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton(ResourceActivity.this.getString(R.string.YES), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResourceActivity.getDownloadClient(ResourceActivity.this).requestContinueDownload();
					}
				});
				alertDialogBuilder.setNegativeButton(ResourceActivity.this.getString(R.string.NO), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResourceActivity.this.finish();
					}
				});
				alertDialogBuilder.show();
			}
		});
	}


	public final void showDownloadProgress() {

		// Set first, so a rotation at any later point reopens this dialog instead of the start
		// question.
		ResourceActivity.downloadInProgress = true;

	//	ダウンロード進捗ダイアログ生成
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setTitle(this.getString(R.string.DOWNLOAD_TITLE));
		this.progressDialog.setMessage(this.getString(R.string.DOWNLOAD_DATA));
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A max of 1 until the first progress callback sets the real total.
		this.progressDialog.setMax(1);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

	//	ダウンロード進捗のドットアニメーションの開始
		this.dotsTimer = new Timer();
		// The timer runs on its own thread and is cancelled in onDestroy; each update is posted to
		// the UI thread because dialogs may only be changed there.
		this.dotsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				ResourceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final String[] dots = {"", ".", "..", "..."};
						// dotIndex & 3 cycles through 0 to 3, so the suffix runs "", ".", "..",
						// "..." and repeats; after 5 ticks the index is 5, and 5 & 3 = 1 gives
						// ".". The mask still yields 0 to 3 after the counter wraps to negative
						// values.
						final String buf = ResourceActivity.this.getString(R.string.DOWNLOAD_DATA) + dots[ResourceActivity.this.dotIndex++ & 0x3];
						ResourceActivity.this.progressDialog.setMessage(buf);
					}
				});
			}
		},		1000L,
				1000L);

	//	ダウンロード開始処理
		try {

		//	現在のインテンツを取得
			final Intent callingIntent = getIntent();

		//	自アクティビティを対象とするインテンツを生成
			final Intent launchingIntent = new Intent(this, getClass());

		//	インテンツにフラグを設定
			int flags = 0;
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
			flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
			launchingIntent.setFlags(flags);
			// The relaunch intent copies the calling intent's action and categories, and CLEAR_TOP
			// brings an existing instance of this activity forward instead of stacking another on
			// top.
			launchingIntent.setAction(callingIntent.getAction());
			if (callingIntent.getCategories() != null) {
				for (String category : callingIntent.getCategories()) {
					launchingIntent.addCategory(category);
				}
			}

		//	ペンディングインテントを生成
			int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			// From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
			// there.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
				pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
			final PendingIntent pendingIntent =
					PendingIntent.getActivity(
							this,
							0,
							launchingIntent,
							pendingIntentFlags);

		//	ダウンロード開始
			final int startResult = DownloaderHelper.startDownloadServiceIfRequired(this, pendingIntent, CustomDownloaderService.class);

			
			// No download was started because the files are already in place, so the game starts
			// directly.
			if(startResult == DownloaderHelper.NO_DOWNLOAD_REQUIRED) {
				// 結果が0ならそのままMainActivityへ遷移
				final Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
				return;
			}
			
		} catch (Exception e) {
			// Any failure is only printed; the progress dialog and the timer keep running.
			e.printStackTrace();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank SurfaceView fills the screen behind the dialogs.
		setContentView(new SurfaceView(this));

		//	ファイルダウンロードの要否判定
		if (ResourceActivity.isExpansionPresent(this)) {
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}

		//	downloadClientを開始
		this.downloaderStub = DownloaderHelper.createStub(this, CustomDownloaderService.class );
		if (ResourceActivity.downloadInProgress) {
			showDownloadProgress();
		} else {
			AlertDialog.Builder alertDialogBuilder;
			alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(this.getString(R.string.DOWNLOAD_TITLE));
			alertDialogBuilder.setMessage(this.getString(R.string.DOWNLOAD_START));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(this.getString(R.string.YES), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownload(ResourceActivity.this);
				}
			});
			alertDialogBuilder.setNegativeButton(this.getString(R.string.NO), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ResourceActivity.this.finish();
				}
			});
			alertDialogBuilder.show();
		}
	}

	@Override
	public void onResume() {
		if (this.downloaderStub != null) {
			// Paired with the disconnect in onStop, so the stub is connected only between onResume
			// and onStop.
			this.downloaderStub.connect(this);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		if (this.downloaderStub != null) {
			this.downloaderStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (this.dotsTimer != null) {
			// Cancelling the timer stops dot updates from reaching a dismissed dialog.
			this.dotsTimer.cancel();
		}
		// Only a rotation keeps the download's progress dialog for the recreated activity.
		if (isFinishing()) {
			ResourceActivity.downloadInProgress = false;
		}
	}


	
}
