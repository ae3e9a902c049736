/*
 * Position-report request: an organization id plus a list of PointInfoModel entries. When this
 * instance is handed to the inherited conversionJsonToBase64String, they are serialized,
 * Base64-encoded and wrapped as REQUEST_DATA.
 */
package com.britevel.elretia.locus_lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户位置上报实体
 */
public class HomeUpdatePeoplePosInfoRequestModel extends BaseStsRequestModel implements Serializable {
    private static final long serialVersionUID = 3464441971083703246L;

    private String orgId;

    //用户位置信息列表
    private List<PointInfoModel> posInfoList;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public List<PointInfoModel> getPosInfoList() {
        return posInfoList;
    }

    public void setPosInfoList(List<PointInfoModel> posInfoList) {
        this.posInfoList = posInfoList;
    }
}
