/*
 * Carries a single mini app id for an information query, read and written through plain accessors.
 */
package com.elretia.rig.bean.uniapp;

/**
 * Description：请求查询小程序信息
 */
public class QueryMiniAppInfoRequest {

    // 小程序唯一id
    private String miniAppId;

    public String getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }
}
