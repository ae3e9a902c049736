/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): the base of a native module.
 */
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
    protected UniSDKInstance mUniSDKInstance;
}
