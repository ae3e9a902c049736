/*
 * Pairs an object key with the local path of the file to send under it; both are plain strings and
 * neither is checked here.
 */
package com.elretia.commonlib.bean;

/**
 * 待上传的文件：对象键与本地路径
 */
public class ObsFileUploadInfo {
    private String key;
    private String filePath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
