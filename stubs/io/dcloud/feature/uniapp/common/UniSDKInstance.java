/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): the page instance that a native module serves.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
