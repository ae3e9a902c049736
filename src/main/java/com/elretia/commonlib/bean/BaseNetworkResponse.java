/*
 * Generic result of a network call: a success flag, a payload of type T and an error value of type
 * E. The fields are filled through the all-fields constructor or the setters.
 */
package com.elretia.commonlib.bean;

/**
 * 网络请求结果：失败时 errorMsg 给出原因
 */
public class BaseNetworkResponse<T, E> {
    private boolean success;
    private T data;
    private E errorMsg;

    public BaseNetworkResponse() {
    }

    /**
     * Nothing here ties the flag to the other fields; the caller decides which of data and
     * errorMsg to fill.
     */
    public BaseNetworkResponse(boolean success, T data, E errorMsg) {
        this.success = success;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public E getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(E errorMsg) {
        this.errorMsg = errorMsg;
    }
}
