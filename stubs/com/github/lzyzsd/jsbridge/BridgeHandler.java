/*
 * Replacement for the JsBridge library (com.github.lzyzsd:jsbridge, served by no reachable
 * registry): a handler that a page calls by name.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
