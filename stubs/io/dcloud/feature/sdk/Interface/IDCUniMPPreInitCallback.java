/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): told when the SDK has started.
 */
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
