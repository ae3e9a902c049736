/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): a callback with a result code and a value.
 */
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object value);
}
