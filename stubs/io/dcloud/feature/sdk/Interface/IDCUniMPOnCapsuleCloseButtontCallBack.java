/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): told when the user taps a mini program's capsule close button.
 */
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleCloseButtontCallBack {
    void closeButtonClicked(String appId);
}
