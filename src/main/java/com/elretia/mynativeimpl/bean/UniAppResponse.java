/*
 * Generic result envelope made of a success flag, a payload of type T, an error message of type M,
 * and an optional keepAlive string. keepAlive starts null and, since it has no setter, only the
 * four-argument constructor can give it a value.
 */
package com.elretia.mynativeimpl.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * UniApp封装消息
 */
public class UniAppResponse<T, M> {
    /**
     * The fastjson JSONField annotation sets the name fastjson uses for this flag to isSuccess.
     */
    @JSONField(name = "isSuccess")
    private boolean isSuccess;

    private T data;

    private M errorMsg;

    private String keepAlive = null;

    public UniAppResponse() {
    }

    public UniAppResponse(boolean isSuccess, T data, M errorMsg) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    public UniAppResponse(boolean isSuccess, T data, M errorMsg, String keepAlive) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.errorMsg = errorMsg;
        this.keepAlive = keepAlive;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public M getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(M errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getKeepAlive() {
        return keepAlive;
    }
}
