/*
 * Shows push messages as local notifications and later cancels those that carry a message-type
 * scheme. showNotification gives each notification a new id from a running counter, remembers the
 * ids of message pushes, and posts a notification from getNotificationBuilder whose tap opens
 * PushActivity with the bean as JSON. tryClearAllMsgNotifications, called from PushActivity,
 * cancels every remembered id and empties the list. The singleton holds the application context
 * and a notification manager that showNotification fetches on first use.
 */
package com.netease.newsappf.push;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.netease.cm.push.PushConstants;
import com.netease.newsappf.BaseApp;
import com.netease.newsappf.R;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final String TAG="PushManager";
    private static final String CHANNEL_ID_DEFAULT="默认";
    private static final String CHANNEL_NAME_DEFAULT="默认分组";
    static final String GuluSchema="gulu";
    static final String GuluProtocolMessage="message";

    @SuppressLint("StaticFieldLeak")
    private static PushManager instance;

    /**
     * Incremented before each post, so ids start at 1 and each notification in the process gets
     * its own id.
     */
    private int mNotificationId=0;
    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Ids of posted message-type notifications, kept until tryClearAllMsgNotifications cancels
     * them.
     */
    private List<Integer> msgNotifyIds=new ArrayList<>();

    private PushManager(){
        mContext= BaseApp.getInstance();
    }

    public static PushManager getInstance(){
        if(instance==null){
            instance=new PushManager();
        }
        return instance;
    }


    void showNotification(PushBean pushBean){
        if(pushBean==null){
            return;
        }
        Log.i(TAG,"showNotification, bean = "+pushBean.toString());
        // Fetched lazily, and tryClearAllMsgNotifications checks it, so clearing does nothing
        // until a notification has been shown in this process.
        if(mNotificationManager == null){
            mNotificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationId++;
        if(PushModel.isMessagePush(pushBean.scheme)){
            msgNotifyIds.add(mNotificationId);
        }
        if(mNotificationManager!=null){
            mNotificationManager.notify(mNotificationId,getNotificationBuilder(mNotificationManager,mContext,pushBean).build());
        }
    }

    NotificationCompat.Builder getNotificationBuilder(NotificationManager notificationManager, Context context, PushBean pushBean){
        if(pushBean==null){
            return null;
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a notification must name a registered channel, so the default
            // channel is registered on each build before the builder uses its id.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_NAME_DEFAULT, NotificationManager.IMPORTANCE_HIGH));
            builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(pushBean.title).setContentText(pushBean.content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(getPushPendingIntent(pushBean))
                .setAutoCancel(true);
        return builder;
    }

    private PendingIntent getPushPendingIntent(PushBean pushBean){
        if(pushBean==null){
            return null;
        }
        Intent intent = new Intent(mContext, PushActivity.class);
        // Gson writes the bean's fields, so the opened activity gets the push data back as JSON
        // under this key.
        intent.putExtra(PushConstants.EXTRA_DATA_KEY,new Gson().toJson(pushBean));
        //取31位有效数字作为RequestCode，使每个PendingIntent互不相同
        int requestCode=(int)(System.currentTimeMillis()% Integer.MAX_VALUE);
        // FLAG_UPDATE_CURRENT refreshes the extras when a matching PendingIntent already exists,
        // and FLAG_IMMUTABLE keeps receivers from changing the intent.
        return PendingIntent.getActivity(mContext,requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }


    void tryClearAllMsgNotifications(String scheme){
        if(PushModel.isMessagePush(scheme) && mNotificationManager!=null){
            for (int msgNotifyId:msgNotifyIds){
                mNotificationManager.cancel(msgNotifyId);
            }
            msgNotifyIds.clear();
        }
    }
}
