/*
 * Keeps the local push-message store in step with the server and exposes it as RxJava Observables.
 * New messages arrive in two ways, a network pull of unread messages or a pushed JSON payload.
 * Both go through the synchronized saveNewMsg, which inserts only messages whose msgId is not yet
 * stored, and only those new ones are posted in a ReceiveNewMsgEvent on EventBus. Read moves from
 * 0 to 1 locally, and feedbackMsgReadStatus later reports read messages and sets FeedbackRead to
 * 1. The returned Observables are cold and run on the caller's scheduler, while the two void
 * methods subscribe themselves on the io scheduler.
 */
package com.elretia.rig.module.msglist;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.R;
import com.elretia.rig.bean.LastMsg;
import com.elretia.rig.bean.MsgSender;
import com.elretia.rig.bean.MsgSenderAndLastMsg;
import com.elretia.rig.bean.ReceiveNewMsgEvent;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.ManualDao;
import com.elretia.rig.database.dao.PushMsgDao;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.MyNotificationManager;
import com.elretia.rig.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Description：消息：本地存储、未读拉取、已读状态与推送消息
 */
public class MsgManager {
    private static final String TAG = "MsgManager";

    /**
     * 每个发送者一条：最后一条消息与未读数，最新的在前
     */
    public static Observable<List<MsgSenderAndLastMsg>> getMsgSenderListAndLastMsg() {
        // The "" seed only starts the chain; the real work runs inside map each time a subscriber
        // attaches.
        return Observable.just("").map(new Function<String, List<MsgSenderAndLastMsg>>() {
            @Override
            public List<MsgSenderAndLastMsg> apply(String s) throws Exception {
                List<MsgSenderAndLastMsg> list = new ArrayList<>();
                for (LastMsg lastMsg : ManualDao.getEachSenderLastMsgAndUnReadCount()) {
                    PushMsg pushMsg = lastMsg.getPushMsg();
                    // One entry per sender, built from that sender's last stored message; the
                    // sender's id, name and icon all come from the message's handler fields.
                    MsgSender sender = new MsgSender(pushMsg.getHandlerId(), pushMsg.getHandlerName(), pushMsg.getHandlerIconUrl());
                    // A missing or non-numeric send time becomes 0 here, which sorts that sender
                    // to the end.
                    list.add(new MsgSenderAndLastMsg(sender, pushMsg.getMsgOverview(), parseTime(pushMsg.getSendTimeStamp()), lastMsg.getUnReadCount()));
                }
                Collections.sort(list, new Comparator<MsgSenderAndLastMsg>() {
                    @Override
                    public int compare(MsgSenderAndLastMsg a, MsgSenderAndLastMsg b) {
                        // The arguments are reversed to put the newest first: with times 200 for a
                        // and 300 for b, compare(300, 200) > 0, so b comes before a.
                        return Long.compare(b.getSendTimeStamp(), a.getSendTimeStamp());
                    }
                });
                return list;
            }
        });
    }

    /**
     * 从服务端拉取未读消息并保存，发出 ReceiveNewMsgEvent（manual_pull）
     */
    public static Observable<RxJavaResult<List<PushMsg>, String>> updateUnReadMsgList() {
        // Unlike updateUnReadMsgListSilent, this neither subscribes nor picks a scheduler, and a
        // failed pull comes back as an unsuccessful RxJavaResult rather than as an error.
        return Observable.just("").map(new Function<String, RxJavaResult<List<PushMsg>, String>>() {
            @Override
            public RxJavaResult<List<PushMsg>, String> apply(String s) throws Exception {
                return pullUnReadMsgList(ReceiveNewMsgEvent.TRIGGER_WAY_MANUAL_PULL);
            }
        });
    }

    /**
     * Fire-and-forget: runs on the io scheduler, ignores the result and only logs exceptions.
     * Subscribers still learn about new messages from the event, which is tagged as silent.
     */
    public static void updateUnReadMsgListSilent() {
        Observable.just("").map(new Function<String, RxJavaResult<List<PushMsg>, String>>() {
            @Override
            public RxJavaResult<List<PushMsg>, String> apply(String s) throws Exception {
                return pullUnReadMsgList(ReceiveNewMsgEvent.TRIGGER_WAY_SILENT);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<RxJavaResult<List<PushMsg>, String>>() {
                    @Override
                    public void accept(RxJavaResult<List<PushMsg>, String> result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "静默拉取未读消息异常：" + throwable.getMessage());
                    }
                });
    }

    private static RxJavaResult<List<PushMsg>, String> pullUnReadMsgList(String updateWay) {
        // An empty or null token ends the pull with a failed result before any network call is
        // made.
        String token = LoginManager.getInstance().getCurrentUserToken();
        if (TextUtils.isEmpty(token)) {
            return new RxJavaResult<>(false, null, "未登录");
        }
        BaseNetworkResponse<List<PushMsg>, String> response = NetworkUtil.getInstance().getUnReadMsgList(token);
        if (!response.isSuccess()) {
            return new RxJavaResult<>(false, null, response.getErrorMsg());
        }
        // saveNewMsg returns only messages not already stored, so no event is posted when the
        // server returns nothing new, and a repeated pull does not repost old messages.
        List<PushMsg> newMsgList = saveNewMsg(response.getData());
        if (!newMsgList.isEmpty()) {
            EventBus.getDefault().post(new ReceiveNewMsgEvent(newMsgList, updateWay));
        }
        return new RxJavaResult<>(true, newMsgList, null);
    }

    /**
     * 保存本地没有的消息（按 msgId），返回新保存的
     */
    private static synchronized List<PushMsg> saveNewMsg(List<PushMsg> pushMsgList) {
        // Synchronized because the pull and push paths can run at the same time on io threads;
        // without the lock both could count 0 for the same msgId and insert it twice.
        List<PushMsg> newMsgList = new ArrayList<>();
        // A null list from the server means nothing new and yields an empty list.
        if (pushMsgList == null) {
            return newMsgList;
        }
        PushMsgDao dao = DbManager.getInstance().getDaoSession().getPushMsgDao();
        for (PushMsg pushMsg : pushMsgList) {
            // A msgId repeated within the same input list is skipped too, because the first copy
            // is already inserted when the second is counted.
            if (dao.queryBuilder().where(PushMsgDao.Properties.MsgId.eq(pushMsg.getMsgId())).count() == 0) {
                // The incoming id is cleared so SQLite assigns a local _id; insert then writes
                // that id back onto this same object.
                pushMsg.setId(null);
                dao.insert(pushMsg);
                newMsgList.add(pushMsg);
            }
        }
        return newMsgList;
    }

    /**
     * 该发送者的未读消息标为已读，返回它们
     */
    public static Observable<List<PushMsg>> setMsgReadGroupByHandler(String senderId) {
        return Observable.just("").map(new Function<String, List<PushMsg>>() {
            @Override
            public List<PushMsg> apply(String s) throws Exception {
                PushMsgDao dao = DbManager.getInstance().getDaoSession().getPushMsgDao();
                // Read.eq(0) limits the list to messages still unread, so the result holds only
                // the ones this call changes. Errors are not caught here and reach the subscriber.
                List<PushMsg> list = dao.queryBuilder()
                        .where(PushMsgDao.Properties.HandlerId.eq(senderId), PushMsgDao.Properties.Read.eq(0))
                        .list();
                for (PushMsg pushMsg : list) {
                    pushMsg.setRead(1);
                }
                // updateInTx writes the whole batch in one transaction.
                dao.updateInTx(list);
                return list;
            }
        });
    }

    public static Observable<List<PushMsg>> setMsgReadByMsgIds(List<String> msgIds) {
        return Observable.just("").map(new Function<String, List<PushMsg>>() {
            @Override
            public List<PushMsg> apply(String s) throws Exception {
                PushMsgDao dao = DbManager.getInstance().getDaoSession().getPushMsgDao();
                // Matching is by server msgId, not by local _id; ids with no stored message are
                // ignored.
                List<PushMsg> list = dao.queryBuilder().where(PushMsgDao.Properties.MsgId.in(msgIds)).list();
                for (PushMsg pushMsg : list) {
                    pushMsg.setRead(1);
                }
                dao.updateInTx(list);
                return list;
            }
        }).onErrorReturnItem(new ArrayList<PushMsg>());
    }

    /**
     * 把已读未反馈的消息报给服务端，成功后标记已反馈；从不发出错误
     */
    public static Observable<Boolean> feedbackMsgReadStatus() {
        return Observable.just("").map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String s) throws Exception {
                String token = LoginManager.getInstance().getCurrentUserToken();
                if (TextUtils.isEmpty(token)) {
                    // Without a token the report is not attempted and the result is false.
                    return false;
                }
                PushMsgDao dao = DbManager.getInstance().getDaoSession().getPushMsgDao();
                List<PushMsg> list = dao.queryBuilder()
                        .where(PushMsgDao.Properties.Read.eq(1), PushMsgDao.Properties.FeedbackRead.eq(0))
                        .list();
                if (list.isEmpty()) {
                    // Having nothing to report counts as success.
                    return true;
                }
                List<String> msgIds = new ArrayList<>();
                for (PushMsg pushMsg : list) {
                    msgIds.add(pushMsg.getMsgId());
                }
                // On a failed report FeedbackRead stays 0, so the next call picks up the same
                // messages again.
                if (!NetworkUtil.getInstance().feedbackMsgRead(token, msgIds).isSuccess()) {
                    return false;
                }
                for (PushMsg pushMsg : list) {
                    pushMsg.setFeedbackRead(1);
                }
                dao.updateInTx(list);
                return true;
            }
        }).onErrorReturnItem(false);
    }

    /**
     * 个推透传消息：PushMsg 的 JSON。保存，需要时弹出通知，并发出 ReceiveNewMsgEvent
     */
    public static void onReceivePushMsg(String payload) {
        Observable.just("").map(new Function<String, List<PushMsg>>() {
            @Override
            public List<PushMsg> apply(String s) throws Exception {
                // A payload that fails to parse throws here, and the error consumer below only
                // logs it.
                PushMsg pushMsg = JSON.parseObject(payload, PushMsg.class);
                List<PushMsg> newMsgList = saveNewMsg(Collections.singletonList(pushMsg));
                // The notification and the event happen only for a newly saved message, so a
                // payload delivered twice notifies once.
                if (!newMsgList.isEmpty()) {
                    // Notify == 1 requests a system notification; any other value saves the
                    // message without one.
                    if (pushMsg.getNotify() == 1) {
                        MyNotificationManager.getInstance().notifyPushMsg(pushMsg.getMsgTitle(), pushMsg.getMsgOverview(),
                                parseTime(pushMsg.getSendTimeStamp()), R.drawable.ic_app_logo, null);
                    }
                    // Pushed messages are reported with the silent trigger, the same as the
                    // background pull.
                    EventBus.getDefault().post(new ReceiveNewMsgEvent(newMsgList, ReceiveNewMsgEvent.TRIGGER_WAY_SILENT));
                }
                return newMsgList;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<PushMsg>>() {
                    @Override
                    public void accept(List<PushMsg> list) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "推送消息处理异常：" + throwable.getMessage());
                    }
                });
    }

    /**
     * Returns the text as a long, or 0 when it is null or not a number; "12345" gives 12345 and
     * "abc" gives 0.
     */
    private static long parseTime(String sendTimeStamp) {
        try {
            return Long.parseLong(sendTimeStamp);
        } catch (Exception e) {
            return 0;
        }
    }
}
