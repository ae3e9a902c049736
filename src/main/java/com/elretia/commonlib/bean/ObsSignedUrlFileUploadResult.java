/*
 * Outcome of one file upload: it echoes the key and local path the file was sent with, plus a
 * success flag and an error message.
 */
package com.elretia.commonlib.bean;

/**
 * 单个文件的上传结果
 */
public class ObsSignedUrlFileUploadResult {
    private String key;
    private String filePath;
    /**
     * A primitive boolean defaulting to false, so a result that was never filled in reads as
     * failed.
     */
    private boolean success;
    private String errorMsg;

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
