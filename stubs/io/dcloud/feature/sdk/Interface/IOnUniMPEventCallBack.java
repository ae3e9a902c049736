/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): receives the events that a mini program sends to the host.
 */
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback);
}
