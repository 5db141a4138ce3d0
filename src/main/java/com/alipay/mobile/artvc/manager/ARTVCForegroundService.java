/*
 * Promotes the service to the foreground on each start command. It builds a low-importance
 * notification channel and a notification from the start intent's extras, and it offers no
 * binding.
 */
package com.alipay.mobile.artvc.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.IBinder;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.InfoManager;

/**
 * The SDK's foreground service, started by ARTVCManager when FgServiceParams.enable is true and
 * stopped by clean(). Its notification shows the configured title and text in the configured
 * channel, with the screen capture icon when one is set, else the app's icon.
 */
public class ARTVCForegroundService extends Service {
    private static final String TAG = "ARTVCForegroundService";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_CHANNEL_NAME = "notificationChannelName";
    private static final String NOTIFICATION_CHANNEL_ID = "artvc_fg_service";
    /**
     * The same id is used on every start, so a repeated start replaces the shown notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1021;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.I(TAG, "onStartCommand");
        // When no channel name is sent, the app's label is used as the channel name.
        String channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME);
        // Creating a channel whose id already exists does not fail. Calling it on every start is
        // fine, and IMPORTANCE_LOW keeps the notification silent.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName != null ? channelName : getApplicationInfo().loadLabel(getPackageManager()),
                NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

        // EXTRA_TITLE and EXTRA_TEXT are package-visible so the code that starts the service can
        // put the extras under the same keys.
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT));
        // Only an Icon object stored under "ScreenIcon" is used. Anything else, including null
        // (instanceof is false for null), falls back to the app's icon resource.
        Object icon = InfoManager.getInstance().get("ScreenIcon");
        if (icon instanceof Icon) {
            builder.setSmallIcon((Icon) icon);
        } else {
            builder.setSmallIcon(getApplicationInfo().icon);
        }
        // Android expects a service started in the foreground to call startForeground soon after
        // it starts, so the call is made on each start command.
        startForeground(NOTIFICATION_ID, builder.build());
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, so binding is refused.
        return null;
    }
}
