/*
 * Receives callbacks from the push SDK's intent service and forwards the ones the app uses.
 * Pass-through message payloads are turned into strings and handed to MsgManager.onReceivePushMsg.
 * Results of alias bind and unbind commands are logged and then posted on the default EventBus as
 * BindAliasEvent and UnBindAliasEvent. The remaining callbacks either only log or do nothing.
 */
package com.elretia.rig.module.push;

import android.content.Context;
import android.util.Log;

import com.elretia.rig.bean.BindAliasEvent;
import com.elretia.rig.bean.UnBindAliasEvent;
import com.elretia.rig.module.msglist.MsgManager;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset, once for the log and
        // again for MsgManager.
        Log.d(getClass().getSimpleName(), "onReceiveMessageData()->内容：" + new String(msg.getPayload()));

        MsgManager.onReceivePushMsg(new String(msg.getPayload()));
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d(getClass().getSimpleName(), "onReceiveClientId()->" + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("intentSer", "onReceiveCommandResult -> " + cmdMessage);

        // Actions not matched below pass through with no effect.
        int action = cmdMessage.getAction();

        // 10009: set tag, 10010: bind alias, 10011: unbind alias, 10006: third-party feedback
        if (action == 10009) {
            SetTagCmdMessage setTagCmdMsg = (SetTagCmdMessage) cmdMessage;
        } else if (action == 10010) {
            BindAliasCmdMessage bindAliasCmdMsg = (BindAliasCmdMessage) cmdMessage;
            String sn = bindAliasCmdMsg.getSn();
            String code = bindAliasCmdMsg.getCode();

            Log.d("intentSer", "bind alias result sn = " + sn + ", code = " + code);

            // A code of "0" counts as success. The comparison is null-safe, so a null code takes
            // the failure branch.
            if ("0".equals(code)) {
                Log.d("intentSer", "别名绑定成功");
            } else {
                Log.d("intentSer", "别名绑定异常，code->" + code);
            }

            // The event is posted for every outcome, so subscribers must check the code
            // themselves.
            EventBus.getDefault().post(new BindAliasEvent(sn, code));

        } else if (action == 10011) {
            UnBindAliasCmdMessage unBindAliasCmdMessage = (UnBindAliasCmdMessage) cmdMessage;
            String sn = unBindAliasCmdMessage.getSn();
            String code = unBindAliasCmdMessage.getCode();

            Log.d("intentSer", "unbindAlias result sn = " + sn + ", code = " + code);

            if ("0".equals(code)) {
                Log.d("intentSer", "别名解绑成功");
            } else {
                Log.d("intentSer", "别名解绑异常，code->" + code);
            }

            // As with binding, the event is posted whatever the code and carries the serial number
            // and code for subscribers to inspect.
            EventBus.getDefault().post(new UnBindAliasEvent(sn, code));

        } else if (action == 10006) {
            FeedbackCmdMessage feedbackCmdMsg = (FeedbackCmdMessage) cmdMessage;
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d(getClass().getSimpleName(), "onNotificationMessageArrived()->标题：" + msg.getTitle() + "，内容：" + msg.getContent());

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

}
