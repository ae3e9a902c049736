/*
 * Stand-in for the Getui push SDK's PushManager (the SDK is served by no reachable registry and
 * its push server cannot be had here). It keeps a client id for this install and answers alias
 * commands at once with success, handing the result to the registered intent service as the SDK
 * would. Messages are pushed by calling the intent service's onReceiveMessageData.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;
    private String clientId;
    private int sn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            // The id is made locally and onReceiveClientId never fires, while Getui gets the id
            // from its server and passes it to that method.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        deliver(context, new BindAliasCmdMessage(String.valueOf(++sn), "0"));
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        deliver(context, new UnBindAliasCmdMessage(String.valueOf(++sn), "0"));
        return true;
    }

    private void deliver(Context context, GTCmdMessage message) {
        if (intentService == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A bare newInstance with no Service lifecycle; Getui starts the registered
                // service through an Intent.
                intentService.newInstance().onReceiveCommandResult(context, message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
