/*
 * Parameters an H5 page sends to open a native page and wait for its result: the page name, a data
 * string and a request code.
 */
package com.elretia.rig.bean.js;

/**
 * H5 打开原生页面并等待结果的参数
 */
public class StartActivityForResultRequest {
    private String pageName;
    private String data;
    /**
     * Primitive int, so a missing value reads 0; OnActivityResultCall carries the same code back,
     * which is how a result can be paired with its request.
     */
    private int requestCode;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
