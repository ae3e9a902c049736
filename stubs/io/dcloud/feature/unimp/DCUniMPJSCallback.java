/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): the answer to a mini program's event.
 */
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
    void invoke(Object data);
}
