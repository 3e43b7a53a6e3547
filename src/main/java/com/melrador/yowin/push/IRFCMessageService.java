/*
 * Firebase messaging service. When created, it registers two notification channels on Android 8
 * and later. For each data message, it parses the extras into IRPushData and builds an intent for
 * an activity looked up by class name. It then posts a notification on the "subscribe" channel
 * with a PendingIntent wrapping that intent, and schedules a toast on the main thread. Refreshed
 * tokens are logged and passed to SdkInitHelper.initOrQueue.
 */
package com.melrador.yowin.push;

import app.util2.AndroidUtil;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;


import app.resources.ResourceIds;

import app.push.toast.PushToastManager;
import app.push.toast.ToastShowTask;

import app.position.SdkInitHelper;

import app.timing.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrador.yowin.push.bean.IRPushData;

import java.util.Objects;

public class IRFCMessageService extends FirebaseMessagingService {

    public static final String TAG = IRFCMessageService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id given to the builder. Re-creating a channel that already exists
        // does not reset the importance it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chatNotification =
                    new NotificationChannel(
                            "chat",
                            "聊天消息",
                            NotificationManager.IMPORTANCE_HIGH
                    );
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chatNotification);

            NotificationChannel subscribeNotification =
                    new NotificationChannel(
                            "subscribe",
                            "订阅消息",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            NotificationManager notificationManager2 = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager2.createNotificationChannel(subscribeNotification);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived : " + remoteMessage.toIntent().getExtras().toString());
        Bundle extras = remoteMessage.toIntent().getExtras();
        if (extras == null) {
            return;
        }
        Log.d("YWPush ", extras.toString());
        // parse returns null only when the intent or its extras are null. The check above excludes
        // that, so pushData.data can be read below without a null test.
        IRPushData pushData = IRPushData.parse(remoteMessage.toIntent());

        Intent intent = new Intent();
        // The target activity is resolved by name at run time. If the class is not found, the
        // stack trace is printed and the intent goes on without an explicit component.
        String startActivity = "org.melrador.downloader.activity.MainActivity";
        try {
            intent.setClass(this,Class.forName(startActivity));;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Passes the notification text and the message and task ids to the opened activity, so it
        // can act on this push.
        intent.putExtra("title", pushData.data.title);
        intent.putExtra("body", pushData.data.desc);
        intent.putExtra("msgId", pushData.msgId);
        intent.putExtra("taskId", pushData.taskId);
        intent.putExtra("type", 0x3);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Starts the activity in a new task, or brings its existing task forward. This is needed
        // because the launch comes from a service rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, because extras don't
        // count when intents are matched. Each message therefore replaces the extras of the
        // previous one. FLAG_IMMUTABLE sets the mutability that API 31 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // "subscribe" is the default-importance channel created in onCreate. The same
        // PendingIntent serves as both the tap action and the full-screen intent.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "subscribe")
                        .setAutoCancel(true)//用户点击通知后自动消失
                        .setContentTitle(pushData.data.title)//通知标题
                        .setContentText(pushData.data.desc)//通知内容
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())//通知时间
                        .setSmallIcon(ResourceIds.push_logo)//通知小图标
                        .setContentIntent(pendingIntent)
                        .setFullScreenIntent(pendingIntent,true)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),ResourceIds.push_logo));
        // The fixed id 1 makes each new push replace the previous notification instead of stacking
        // another one.
        notificationManager.notify(1, notificationBuilder.build());
        PushToastManager toast = PushToastManager.getInstance();
        // If the manager has no instance, a NullPointerException is thrown here and no toast is
        // scheduled.
        Objects.requireNonNull(toast);
        // Firebase delivers messages on a worker thread, so the toast task is posted to the main
        // thread.
        AndroidUtil.runOnMainThread(new ToastShowTask(toast, this, pushData));
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Log.d(TAG, "handleIntent: " + intent.getExtras().toString());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.logInfoWithTag(TAG, "onNewToken: " + token);
        // Called on every token refresh, so the helper always receives the latest token.
        SdkInitHelper.initOrQueue(token);
    }
}
