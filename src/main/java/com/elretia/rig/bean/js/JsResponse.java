/*
 * Response to the H5 page, simply a JsCallback built from a status code, a data value and a
 * message.
 */
package com.elretia.rig.bean.js;

/**
 * 返回给 H5 的结果：状态码、数据与消息
 */
public class JsResponse<T> extends JsCallback<T> {

    public JsResponse(int statusCode, T dataResult, String msg) {
        super(statusCode, dataResult, msg);
    }
}
