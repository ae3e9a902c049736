package com.elretia.rig.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elretia.rig.module.miniapp.MiniAppManager;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.lang.ref.SoftReference;

/**
 * Forwards a broadcast that carries JSON in its "data" extra to a running mini app as an event.
 * MainService registers it so that only senders holding the app's signature permission reach it.
 */
public class ScsAppReceiver extends BroadcastReceiver {
    public static final String ACTION_FINISH_SECURITY_CHECK_FORM_INPUT = "finish_security_check_form_input";

    private static final String KEY_DATA = "data";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(ACTION_FINISH_SECURITY_CHECK_FORM_INPUT.equals(action)){
            String data = intent.getStringExtra(KEY_DATA);
            // A missing or empty extra ends here, so nothing is parsed or sent.
            if(TextUtils.isEmpty(data)){
                return;
            }
            JSONObject jsonData;
            try {
                jsonData = JSON.parseObject(data);
            } catch (Exception e) {
                // Data that is not a JSON object is dropped like a missing extra.
                return;
            }
            sendEventGasManager(jsonData);
        }
    }

    private void sendEventGasManager(JSONObject jsonData) {
        SoftReference<IUniMP> uniMPSoftReference = MiniAppManager.getInstance()
                .getUniMpMap()
                .get("__UNI__APP_ID");
        // The mini app is looked up under a fixed id. A missing entry or a cleared soft reference
        // means it is not open, and the event is dropped.
        if(uniMPSoftReference == null){
            return;
        }
        IUniMP iUniMP = uniMPSoftReference.get();
        if(iUniMP == null){
            return;
        }
        // The event is sent only while the mini app is running; otherwise it is dropped, not
        // queued.
        if(iUniMP.isRuning()){
            iUniMP.sendUniMPEvent("finishSecurityCheckFormInput",JSON.toJSONString(jsonData));
        }
    }
}
