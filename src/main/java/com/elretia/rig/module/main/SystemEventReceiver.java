/*
 * Starts a batch of background sync jobs when the network is reported connected, and at the top
 * and the half of each hour. Connectivity broadcasts and per-minute time ticks are the only
 * actions it handles; any other action is ignored.
 */
package com.elretia.rig.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.module.msglist.MsgManager;
import com.elretia.rig.util.LogManager;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class SystemEventReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A disconnect broadcast still refreshes the network state below but starts no upload.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            /**
             * 监听网路连接和断开
             */
            //网络是否可用
            boolean available = NetworkUtil.getInstance().isConnected();
            NetworkUtil.getInstance().getNetworkState(context);
            if (available) {
                uploadAndUpdateData();
            }

        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
            /**
             * 每分钟都会调用的广播 只监听在半点整和整点触发的事件
             */
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            // Ticks arrive once a minute, so this passes twice an hour: at 9:00 the minute is 0
            // and the uploads run, while at 9:01 it is 1 and nothing happens.
            if (minute == 0 || minute == 30) {
                uploadAndUpdateData();
            }

        }
    }


    /**
     * 预设定时间执行事件
     */
    private void uploadAndUpdateData() {
        //1.上报并更新CrashLog
        LogManager.uploadCrashLog().subscribeOn(Schedulers.io()).subscribe();

        //2.上报并更新未读消息列表
        MsgManager.feedbackMsgReadStatus().subscribeOn(Schedulers.io()).subscribe();
        // This one is called directly and returns no stream to subscribe, unlike the jobs around
        // it; the jobs are started independently, so a failing one does not stop the others.
        MsgManager.updateUnReadMsgListSilent();

        //3.上报miniApp的行为log
        MiniAppManager.getInstance().uploadMiniAppBehavior()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MiniAppBehaviorLog>>() {
            @Override
            public void accept(List<MiniAppBehaviorLog> miniAppBehaviorLogs) throws Exception {

            }
        }, new Consumer<Throwable>() {
            // Because an error consumer is passed, a failed behavior upload ends here instead of
            // going to RxJava's global error handler; the uploaded list is discarded too.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }
}
