/*
 * Parameters for opening a native page without waiting for a result: the page name and a data
 * string, both null until set.
 */
package com.elretia.rig.bean.js;

/**
 * H5 打开原生页面的参数：类名与数据
 */
public class StartActivityRequest {
    private String pageName;
    private String data;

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
}
