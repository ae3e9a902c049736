/*
 * Stand-in for the AMap navigation page (a host program with phone-only native code): showRouteActivity records the route it was asked to show (getLastParams)
 * in place of opening AMap's route page.
 */
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams lastParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * The context and callback go unused; the callback is never called.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        lastParams = params;
    }

    public AmapNaviParams getLastParams() {
        return lastParams;
    }
}
