/*
 * Describes a page to open: an int page type, a mini app id and a redirect path, all plain mutable
 * fields.
 */
package com.elretia.rig.bean;

public class OpenOtherPageBean {

    /**
     * 页面类型
     */
    private int pageType;

    /**
     * 小程序id
     */
    private String miniAppId;

    /**
     * 重定向路径
     */
    private String redirectPath;

    /**
     * Returns 0 when unset; this class gives no meaning to particular page type values.
     */
    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * The id and path stay null until set and are stored without checks.
     */
    public String getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getRedirectPath() {
        return redirectPath;
    }

    public void setRedirectPath(String redirectPath) {
        this.redirectPath = redirectPath;
    }
}
