/*
 * Groups the values sent when asking for a mini-program user's information: an app code, a
 * management app code, a third code held in xApigAppCode, and the mini-program user token. Each is
 * a string with a plain getter and setter, and all start null because only the implicit default
 * constructor exists.
 */
package com.elretia.mynativeimpl.bean;

/**
 * @description: 获取迷你程序用户信息请求-实体
 */
public class GetMiniAppUserInfoRequest {

    /**
     * 应用Code
     */
    private String appCode;

    private String mgtAppCode;

    private String xApigAppCode;

    /**
     * 迷你程序用户token
     */
    private String miniAppToken;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getMgtAppCode() {
        return mgtAppCode;
    }

    public void setMgtAppCode(String mgtAppCode) {
        this.mgtAppCode = mgtAppCode;
    }

    public String getMiniAppToken() {
        return miniAppToken;
    }

    public void setMiniAppToken(String miniAppToken) {
        this.miniAppToken = miniAppToken;
    }

    public String getxApigAppCode() {
        return xApigAppCode;
    }

    public void setxApigAppCode(String xApigAppCode) {
        this.xApigAppCode = xApigAppCode;
    }
}
