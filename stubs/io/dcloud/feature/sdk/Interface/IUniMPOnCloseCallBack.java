/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): told when a mini program closes.
 */
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appId);
}
