/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): a running mini program.
 */
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean isRuning();

    boolean sendUniMPEvent(String event, Object data);

    boolean closeUniMP();
}
