/*
 * Reports a network state change as a connected flag plus a network type string.
 */
package com.elretia.rig.bean;

/**
 * 网络状态改变的Event类型。
 */

public class NetworkChangeEvent {
    /**
     * 是否连接网络。
     */
    private boolean isConnected;
    /**
     * 当前的网络类型。
     */
    private String networkType;

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Writes the isConnected field; until set, the flag is false and the type is null.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
