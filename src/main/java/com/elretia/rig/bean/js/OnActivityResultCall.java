/*
 * Immutable snapshot of a native activity result for the H5 side, reduced to the request code, the
 * result code and one string.
 */
package com.elretia.rig.bean.js;

import android.content.Intent;

/**
 * 原生页面返回的结果，发给 H5
 */
public class OnActivityResultCall {
    private final int requestCode;
    private final int resultCode;
    private final String data;

    public OnActivityResultCall(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        // Only the "js_data" string extra is kept; a null intent or a missing extra both leave
        // data null.
        this.data = data == null ? null : data.getStringExtra("js_data");
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }
}
