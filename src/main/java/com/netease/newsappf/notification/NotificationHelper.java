/*
 * Posts and removes local notifications on one silent channel through a lazily created singleton.
 * The singleton holds the application context and the system notification manager. A shown
 * notification can carry a progress bar out of 100, which also makes it ongoing. A clickable one
 * opens MainActivity with the notification action and its id, and getNotificationId later reads
 * both back from the launch intent. The integer id from Dart serves as both the notification id
 * and the pending-intent request code.
 */
package com.netease.newsappf.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.netease.newsappf.BaseApp;
import com.netease.newsappf.MainActivity;
import com.netease.newsappf.R;

import java.util.Map;

public class NotificationHelper {
    @SuppressLint("StaticFieldLeak")
    private static NotificationHelper instance;

    private Context context;
    private NotificationManager notificationManager;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
        // Needs BaseApp.onCreate to have run; before that BaseApp.getInstance is null and this
        // throws NullPointerException.
        context = BaseApp.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Android keeps an existing channel with the same id,
            // so later constructions do not reset user settings.
            NotificationChannel channel = new NotificationChannel("NewsReaderHD", "本地通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public int getNotificationId(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals("notification", action)) {
                return intent.getIntExtra("notification_id", -1);
            }
        }
        return -1;
    }

    public void showNotification(Map<String, Object> params) {
        Integer id = (Integer) params.get("id");
        if (id == null) {
            return;
        }
        String title = (String) params.get("title");
        if (TextUtils.isEmpty(title)) {
            title =  "示例阅读";
        }
        String content = (String) params.get("desc");
        // Required entry: a missing click value throws on unboxing.
        boolean open = (boolean) params.get("click");
        Object obj = params.get("progress");
        // The cast throws if progress arrives as a non-Integer number.
        Integer progress = obj == null ? null : (Integer) obj;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NewsReaderHD");
        // Below API 26 there is no channel, so silence is set on the builder itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound((Uri) null);
            builder.setDefaults(8);
        }
        // Zero or negative counts as no progress. For example, progress 0 gives a plain
        // dismissable notification, while 40 gives an ongoing bar at 40 of 100.
        boolean isProgress = progress != null && progress > 0;

        builder.setSmallIcon(R.drawable.biz_notification_icon).setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOnlyAlertOnce(true).setContentTitle(title).setWhen(System.currentTimeMillis())
                .setOngoing(isProgress)
                .setContentText(content)
                .setAutoCancel(open);
        if (isProgress) {
            // Determinate bar: the value is drawn against a fixed maximum of 100.
            builder.setProgress(100, progress, false);
        }
        if (open) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("notification_id", id);
            // getNotificationId matches this exact action, so the two strings must stay equal.
            intent.setAction("notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the id as request code gives each notification its own pending intent instead
            // of overwriting another's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }
        // Posting again with the same id replaces that notification, and setOnlyAlertOnce keeps
        // such updates from alerting again.
        notificationManager.notify(id, builder.build());

    }

    public void cancelNotification(Map<String, Object> params) {
        Integer id = (Integer) params.get("id");
        if (id == null) {
            return;
        }
        if (notificationManager == null) {
            return;
        }
        try{
            notificationManager.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
