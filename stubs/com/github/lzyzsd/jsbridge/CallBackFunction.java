/*
 * Replacement for the JsBridge library: the answer to one call across the bridge.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
