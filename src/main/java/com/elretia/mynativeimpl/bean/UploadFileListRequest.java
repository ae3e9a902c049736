/*
 * Pairs a mini-program id with a list of ObsFileUploadInfo entries describing files to upload. The
 * list is stored and returned as the same reference; the empty constructor leaves both fields null
 * until set.
 */
package com.elretia.mynativeimpl.bean;

import com.elretia.commonlib.bean.ObsFileUploadInfo;

import java.util.List;

/**
 * @description: 上传文件请求-实体
 */
public class UploadFileListRequest {


    private String miniAppId;

    private List<ObsFileUploadInfo> fileInfoList;

    public UploadFileListRequest() {
    }

    public UploadFileListRequest(String miniAppId, List<ObsFileUploadInfo> fileInfoList) {
        this.miniAppId = miniAppId;
        this.fileInfoList = fileInfoList;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }

    public List<ObsFileUploadInfo> getFileInfoList() {
        return fileInfoList;
    }

    public void setFileInfoList(List<ObsFileUploadInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }
}
