/*
 * Stand-in for the WeCom (企业微信) SDK, a sign-in and sharing service served by no reachable
 * registry and needing the WeCom app on a phone: it answers every message at once as the WeCom app would when the user agrees: an
 * authorisation gets a fresh code, a share is reported done.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.util.UUID;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return true;
            }

            @Override
            public boolean isWWAppInstalled() {
                // Always true here; the WeCom SDK checks whether the WeCom app is installed on the
                // device.
                return true;
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                BaseMessage resp;
                if (message instanceof WWAuthMessage.Req) {
                    WWAuthMessage.Resp authResp = new WWAuthMessage.Resp();
                    authResp.code = UUID.randomUUID().toString().replace("-", "");
                    authResp.state = ((WWAuthMessage.Req) message).state;
                    resp = authResp;
                } else {
                    resp = new BaseMessage();
                }
                resp.errCode = BaseMessage.ERR_OK;
                if (handler != null) {
                    new Handler(Looper.getMainLooper()).post(() -> handler.handleResp(resp));
                }
                return true;
            }
        };
    }
}
