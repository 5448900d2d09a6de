/*
 * Posts a local notification when a broadcast with a message extra arrives, and sets up the
 * notification channel it uses. On Android 8.0 (API 26) and later, createChannel has to run before
 * notifications sent to the "notification_id" channel can be shown. onReceive builds a
 * PendingIntent that opens SplashActivity. It then calls buildLegacyNotification below API 26 or
 * buildNotification otherwise, and posts the result under one fixed id.
 */
package com.valvirio.ffportal.googleplay.game.TripleTriad.Lib.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.valvirio.ffportal.googleplay.ui.activity.SplashActivity;
import com.valvirio.ffportal_w.googleplay.R;

/**
 * @class LocalNotificationReceiver
 * @classdesc [ローカルプッシュ通知の受け取り]
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
	 * @public
	 * @func createChannel
	 * @desc [チャンネルを作成する]
	 * @param {Context} [context]
	 */
    public static void createChannel(Context context){
        // Notification channels exist only from API 26, so older devices have nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id "notification_id" must match the channel id given to the builder in
        // buildNotification. The platform accepts a repeat call with the same id without making a
        // second channel.
        NotificationChannel mChannel = new NotificationChannel("notification_id" , "Push Channel", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE hides the message text on a secure lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(mChannel);
    }
    /**
	 * @public
	 * @func buildNotification
	 * @desc [通知を作成する]
	 * @param {Context}       [context]
	 * @param {PendingIntent} [intent]
	 * @param {long}          [when]
	 * @param {String}        [message]	
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification buildNotification(final Context context, final PendingIntent intent, final long when, final String message) {
        // If the package lookup fails, app_name stays empty and the notification is built with an
        // empty title.
        String app_name = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            app_name = (String)appInfo.loadLabel(context.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses the channel that createChannel registers. A notification sent to a channel that
        // does not exist is not shown on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"notification_id");
        builder.setContentIntent(intent);
        builder.setTicker(app_name);
        builder.setSmallIcon(R.drawable.ic_notification); // アイコン
        builder.setTicker(message);
        builder.setContentTitle(app_name);
        builder.setContentText(message); // メッセージ
        builder.setWhen(when);  // 出現時間
        builder.setDefaults(7);
        // Tapping the notification fires the content intent and also removes the notification.
        builder.setAutoCancel(true);
        return builder.build();
    }
    /**
	 * @public
	 * @func buildLegacyNotification
	 * @desc [通知を作成する]
	 * @param {Context}       [context]
	 * @param {PendingIntent} [intent]
	 * @param {long}          [when]
	 * @param {String}        [message]	
	 */
	public static Notification buildLegacyNotification(final Context context, final PendingIntent intent, final long when, final String message) {
        // This builder has no channel id, which is acceptable only below API 26, the only case
        // where onReceive calls this method.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher); // アイコン
        builder.setTicker(message);
        builder.setWhen(when);                 // 出現時間
        // The title comes from a string resource, not from the package label used in
        // buildNotification.
        builder.setContentTitle(context.getString(R.string.app_name_portal)); // タイトル
        builder.setContentText(message); // メッセージ
        builder.setContentIntent(intent);

        return builder.build();
    }
    /**
	 * @override
	 * @func onReceive
	 * @desc [受信時に起こる処理]
	 * @param {Context} [context]
	 * @param {Intent}  [data]
	 */
	@Override
    public void onReceive(Context context, Intent data) {
        // A broadcast without this extra is ignored, and no notification is posted.
        String message = data.getStringExtra("GAMEDO_NotificationMessage");
        if( null == message ) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent activity = new Intent(context, SplashActivity.class);
        activity.setAction("activity");
        // From Android 12 (API 31, S), every PendingIntent must state whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
            flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is 0 and the intent is the same each time, so the same PendingIntent is
        // reused, and FLAG_UPDATE_CURRENT refreshes it.
        PendingIntent intent = android.app.PendingIntent.getActivity(context, 0, activity, flags);
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification=buildLegacyNotification(context, intent, System.currentTimeMillis(), message);
        } else {
            notification=buildNotification(context, intent, System.currentTimeMillis(), message);
        }
        // The id is always 0, so each new notification replaces the one shown before.
        notificationManager.notify(0, notification);
    }

}
