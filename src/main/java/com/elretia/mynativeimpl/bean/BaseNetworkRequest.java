/*
 * Carries the url, string headers and object-valued body fields of one request. All three start
 * null and are set by whoever builds it.
 */
package com.elretia.mynativeimpl.bean;

import java.util.Map;

/**
 * 小程序发起的 POST JSON 请求
 */
public class BaseNetworkRequest {
    private String url;
    private Map<String, String> headerParams;
    /**
     * Values are typed Object, so a body field can hold any value type, not just strings.
     */
    private Map<String, Object> bodyParams;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }

    public void setBodyParams(Map<String, Object> bodyParams) {
        this.bodyParams = bodyParams;
    }
}
