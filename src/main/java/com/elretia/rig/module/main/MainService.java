package com.elretia.rig.module.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseService;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.msglist.MsgManager;
import com.elretia.rig.util.BackgroundLocationManager;
import com.elretia.rig.util.LogManager;
import com.elretia.rig.util.MyNotificationManager;
import com.igexin.sdk.PushManager;

import io.reactivex.schedulers.Schedulers;

public class MainService extends BaseService {

    private SystemEventReceiver systemEventReceiver;

    private ScsAppReceiver scsAppReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String appName = getResources().getString(R.string.app_name);
            Intent notificationIntent = new Intent(getApplicationContext(), MainNotificationReceiver.class);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MyNotificationManager.getInstance().getForegroundChannelId())
                    .setSmallIcon(R.drawable.ic_app_logo)
                    .setContentTitle(appName)
                    .setContentText(appName + "\u6b63\u5728\u8fd0\u884c\uff0c\u70b9\u51fb\u6253\u5f00\u5e94\u7528")
                    .setContentIntent(pendingIntent);
            startForeground(MyNotificationManager.getInstance().getForegroundNotificationId(), builder.build());

            IntentFilter systemEventFilter = new IntentFilter();
            systemEventFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            systemEventFilter.addAction(Intent.ACTION_TIME_TICK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemEventReceiver = new SystemEventReceiver();
                registerReceiver(systemEventReceiver, systemEventFilter, Context.RECEIVER_EXPORTED);
            } else {
                systemEventReceiver = new SystemEventReceiver();
                registerReceiver(systemEventReceiver, systemEventFilter);
            }

            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction(ScsAppReceiver.ACTION_FINISH_SECURITY_CHECK_FORM_INPUT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scsAppReceiver = new ScsAppReceiver();
                // Only senders signed like this app (holding its signature permission) reach the form app.
                registerReceiver(scsAppReceiver, itFilter, "com.elretia.rig.permission.SECURITY_CHECK_FORM", null, Context.RECEIVER_EXPORTED);
            } else {
                scsAppReceiver = new ScsAppReceiver();
                registerReceiver(scsAppReceiver, itFilter, "com.elretia.rig.permission.SECURITY_CHECK_FORM", null);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        LogManager.uploadCrashLog().subscribeOn(Schedulers.io()).subscribe();

        // Bind the push alias to the logged-in user name
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (null != loginInfo) {
            if (!TextUtils.isEmpty(loginInfo.getUsername())) {
                PushManager.getInstance().bindAlias(this.getApplicationContext(), loginInfo.getUsername().toUpperCase());
            }
        }
        MsgManager.feedbackMsgReadStatus()
                .subscribeOn(Schedulers.io())
                .subscribe();
        BackgroundLocationManager.getInstance().updateLocationTask();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (systemEventReceiver != null) {
            unregisterReceiver(systemEventReceiver);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
