/*
 * Pairs an access token with a list of ObsFileUploadInfo entries for files to upload, with the
 * same shape as UploadFileListRequest but a token in place of the mini-program id. The list
 * reference is kept as given, and the empty constructor leaves both fields null.
 */
package com.elretia.mynativeimpl.bean;

import com.elretia.commonlib.bean.ObsFileUploadInfo;

import java.util.List;

/**
 * @description: 上传文件请求-实体
 */
public class UploadFileListRequest2 {

    private String accessToken;

    private List<ObsFileUploadInfo> fileInfoList;

    public UploadFileListRequest2() {
    }

    public UploadFileListRequest2(String accessToken, List<ObsFileUploadInfo> fileInfoList) {
        this.accessToken = accessToken;
        this.fileInfoList = fileInfoList;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<ObsFileUploadInfo> getFileInfoList() {
        return fileInfoList;
    }

    public void setFileInfoList(List<ObsFileUploadInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }
}
