/*
 * Sets up the app's notification channels once and hands out ids for posted notifications.
 * getInstance creates the single instance lazily behind a double-checked lock. On Android 8.0 and
 * above, the constructor deletes the push_msg channel and creates four channels: a low-importance
 * one named after the app for the foreground service, plus high, default and low ones. Ordinary
 * notification ids come from a counter that starts above the fixed foreground id, and
 * notifyPushMsg posts on the default channel with the next id.
 */
package com.elretia.rig.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseApplication;

public class MyNotificationManager {
    /**
     * Lower than every id from getNewNotificationId, which starts at 2 and wraps back to 2, so an
     * ordinary notification never replaces the foreground one.
     */
    private final int foregroundNotificationId = 1;//前台服务通知的id
    private final String foregroundChannelId;//前台服务通知渠道的id
    private final String highChannelId;
    private final String defaultChannelId;
    private final String lowChannelId;
    /**
     * Next id to hand out; only getNewNotificationId changes it.
     */
    private int availableNotificationId = 2;

    public static MyNotificationManager getInstance() {
        if (instance == null) {
            synchronized (MyNotificationManager.class) {
                if (instance == null) {
                    instance = new MyNotificationManager();
                }
            }
        }
        return instance;
    }

    private static MyNotificationManager instance;

    public String getForegroundChannelId() {
        return foregroundChannelId;
    }

    public String getHighChannelId() {
        return highChannelId;
    }

    public String getDefaultChannelId() {
        return defaultChannelId;
    }

    public String getLowChannelId() {
        return lowChannelId;
    }

    public int getForegroundNotificationId() {
        return foregroundNotificationId;
    }

    /**
     * Returns the counter, then increments it. When the counter reaches Integer.MAX_VALUE it
     * resets to 2: a counter at MAX_VALUE - 1 returns that value, and the next call returns 2.
     * After wrapping, a reused id replaces any notification still shown under it.
     */
    public int getNewNotificationId() {
        int newNotificationId = availableNotificationId++;
        if (availableNotificationId >= Integer.MAX_VALUE) {
            availableNotificationId = foregroundNotificationId + 1;
        }
        return newNotificationId;
    }

    public void notifyPushMsg(String title, String content, long happenTime, Integer smallIcon, Integer largeIcon) {
        Context context = BaseApplication.getInstance();
        // Wraps an empty Intent in a broadcast; tapping the notification dismisses it through
        // setAutoCancel. FLAG_IMMUTABLE is required when targeting Android 12 or later, which
        // rejects PendingIntents that have no mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setSmallIcon unboxes smallIcon, so it must be non-null, while a null largeIcon is
        // skipped below. BigTextStyle shows the full content when the notification is expanded,
        // and setWhen shows happenTime instead of the posting time.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, defaultChannelId)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setWhen(happenTime)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
        if(largeIcon != null)
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(getNewNotificationId(), notification.build());
    }

    private MyNotificationManager() {
        Context context = BaseApplication.getInstance();
        // The foreground channel id is the package name, and getForegroundChannelId returns the
        // same value.
        foregroundChannelId = context.getPackageName();
        highChannelId = "high_channel";
        defaultChannelId = "default_channel";
        lowChannelId = "low_channel";

        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 以上的系统，需要设定NotificationChannel
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//获取系统的通知管理器
            // Deleting an id that does not exist has no effect, so repeating this on each
            // construction changes nothing after the first time.
            notificationManager.deleteNotificationChannel("push_msg");//删除旧的渠道
            {//添加前台service的channel
                CharSequence appName = context.getResources().getString(R.string.app_name);
                // Low importance keeps the foreground service notification silent.
                NotificationChannel foregroundNotificationChannel = new NotificationChannel(foregroundChannelId, appName, NotificationManager.IMPORTANCE_LOW);
                // For an id that already exists, createNotificationChannel keeps the existing
                // importance, so editing an importance here does not change channels already
                // created on a device.
                notificationManager.createNotificationChannel(foregroundNotificationChannel);
            }

            {//添加高等级的Channel
                NotificationChannel highChannel = new NotificationChannel(highChannelId, "紧急通知", NotificationManager.IMPORTANCE_HIGH);
                highChannel.enableVibration(true);//启用震动
                highChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);// 添加锁屏显示
                notificationManager.createNotificationChannel(highChannel);
            }
            {
                //添加正常优先级的Channel
                NotificationChannel defaultChannel = new NotificationChannel(defaultChannelId, "重要通知", NotificationManager.IMPORTANCE_DEFAULT);
                defaultChannel.enableVibration(true);// 启用震动
                notificationManager.createNotificationChannel(defaultChannel);
            }
            {//添加低优先级的Channel
                NotificationChannel lowChannel = new NotificationChannel(lowChannelId, "一般通知", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(lowChannel);
            }

        }


    }

    /**
     * 打开通知设置页面
     */
    public void openNotifySettingPage(Context context, String channelId) {
        // Channel settings exist only from 8.0 on. Below that, the app's details page opens
        // instead and channelId is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // NEW_TASK lets this branch start the page from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
}
