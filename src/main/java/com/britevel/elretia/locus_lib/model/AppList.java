/*
 * A plain bean with no logic. Getters return what the setters stored, and fields stay null, or 0
 * for weight, until set.
 */
package com.britevel.elretia.locus_lib.model;

/**
 * 接收轨迹的应用及其权重
 */
public class AppList {
    private String appId;
    private String appProductCode;
    private String appTenantCode;
    /**
     * weight is only stored; nothing here reads or applies it.
     */
    private int weight;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppProductCode() {
        return appProductCode;
    }

    public void setAppProductCode(String appProductCode) {
        this.appProductCode = appProductCode;
    }

    public String getAppTenantCode() {
        return appTenantCode;
    }

    public void setAppTenantCode(String appTenantCode) {
        this.appTenantCode = appTenantCode;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
