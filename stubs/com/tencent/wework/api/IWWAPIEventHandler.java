/*
 * Stand-in for the WeCom (企业微信) SDK, a sign-in and sharing service served by no reachable
 * registry and needing the WeCom app on a phone: receives the answer to a message.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
