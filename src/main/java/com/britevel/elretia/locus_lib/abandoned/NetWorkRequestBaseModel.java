/*
 * Middle layer of the envelope, filled by BaseStsRequestModel: the request's own data as one
 * Base64 string next to the shared API attribute block.
 */
package com.britevel.elretia.locus_lib.abandoned;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NetWorkRequestBaseModel implements Serializable {

    private static final long serialVersionUID = 7152649858344926616L;

    /**
     * Holds the Base64 text of the UTF-8 JSON of the request object, not the raw JSON, so its
     * content is only readable after Base64 decoding.
     */
    @JSONField(name = "REQUEST_DATA")
    private String REQUEST_DATA;

    @JSONField(name = "API_ATTRS")
    private NetWorkAPIBaseModel API_ATTRS;

    public String getREQUEST_DATA() {
        return REQUEST_DATA;
    }

    public void setREQUEST_DATA(String REQUEST_DATA) {
        this.REQUEST_DATA = REQUEST_DATA;
    }

    public NetWorkAPIBaseModel getAPI_ATTRS() {
        return API_ATTRS;
    }

    public void setAPI_ATTRS(NetWorkAPIBaseModel API_ATTRS) {
        this.API_ATTRS = API_ATTRS;
    }

    @Override
    public String toString() {
        return "NetWorkRequestBaseModel{" +
                "REQUEST_DATA='" + REQUEST_DATA + '\'' +
                ", API_ATTRS=" + API_ATTRS +
                '}';
    }
}
