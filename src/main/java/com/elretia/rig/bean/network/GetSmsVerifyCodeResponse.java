/*
 * Outcome of requesting an SMS code: a success flag that is false by default, and an error message
 * string that is null until set.
 */
package com.elretia.rig.bean.network;

/**
 * 发送短信验证码的结果
 */
public class GetSmsVerifyCodeResponse {
    private boolean success;
    private String errorMsg;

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
