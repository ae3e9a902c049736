/*
 * Plain mutable holder for a success flag, a key string and an error message, filled through the
 * three-argument constructor or the setters; the no-argument constructor leaves the flag false and
 * both strings null.
 */
package com.elretia.commonlib.bean;

public class ObsStringUploadResult {
    private boolean isSuccess;
    private String successKey;
    private String errorMsg;

    public ObsStringUploadResult() {
    }

    public ObsStringUploadResult(boolean isSuccess, String successKey, String errorMsg) {
        this.isSuccess = isSuccess;
        this.successKey = successKey;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getSuccessKey() {
        return successKey;
    }

    public void setSuccessKey(String successKey) {
        this.successKey = successKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
