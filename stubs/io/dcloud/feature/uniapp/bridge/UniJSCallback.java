/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): the answer to a native module call; keepAlive answers may come more than once.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
