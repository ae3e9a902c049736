/*
 * Wraps one result of any type T together with an int status code and a message string; getters
 * and setters expose all three.
 */
package com.elretia.rig.bean.js;

public class JsCallback<T> {


    /**
     * 状态码
     */
    private int statusCode;

    /**
     * 返回结果集
     */
    private T dataResult;

    /**
     * 错误消息(若成功则提示)
     */
    private String msg = "";

    /**
     * Sets only the status code. dataResult stays null and msg keeps its empty-string default
     * rather than null.
     */
    public JsCallback(int statusCode) {
        this.statusCode = statusCode;
    }

    public JsCallback(int statusCode, T dataResult, String msg) {
        this.statusCode = statusCode;
        this.dataResult = dataResult;
        this.msg = msg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public T getDataResult() {
        return dataResult;
    }

    public void setDataResult(T dataResult) {
        this.dataResult = dataResult;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
