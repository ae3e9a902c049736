/*
 * Base for request models that turns a request instance into an okhttp JSON body: the instance is
 * serialized, Base64-encoded, and nested inside the NetWorkBaseModel envelope.
 */
package com.britevel.elretia.locus_lib.model;

import com.alibaba.fastjson.JSON;
import com.britevel.elretia.locus_lib.abandoned.NetWorkAPIBaseModel;
import com.britevel.elretia.locus_lib.abandoned.NetWorkBaseModel;
import com.britevel.elretia.locus_lib.abandoned.NetWorkRequestBaseModel;
import com.britevel.elretia.locus_lib.util.EncodeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BaseStsRequestModel implements Serializable {
    // json格式
    public final static MediaType OKHTTP_JSON = MediaType.parse("application/json;charset=UTF-8");

    /**
     * The argument, not this, is what gets serialized, with its subclass properties; e.g. an
     * object with no properties set becomes {} and then the Base64 text e30=.
     */
    public RequestBody conversionJsonToBase64String(BaseStsRequestModel requestModel) {
        String jsonString = JSON.toJSONString(requestModel);
        String paramsString = "";
        // If UTF-8 were unsupported, the stack trace is printed and REQUEST_DATA is sent as an
        // empty string instead of the call failing.
        try {
            paramsString = EncodeUtils.base64Encode2String(jsonString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 以下参数为基本参数
        NetWorkAPIBaseModel netWorkAPIBaseModel = prepareParameter();

        // 完整参数
        NetWorkBaseModel netWorkBaseModel = new NetWorkBaseModel();

        NetWorkRequestBaseModel netWorkRequestBaseModel = new NetWorkRequestBaseModel();
        netWorkRequestBaseModel.setAPI_ATTRS(netWorkAPIBaseModel);
        netWorkRequestBaseModel.setREQUEST_DATA(paramsString);

        netWorkBaseModel.setREQUEST(netWorkRequestBaseModel);


        String postParams = JSON.toJSONString(netWorkBaseModel);

        // okhttp encodes postParams with the UTF-8 charset named in OKHTTP_JSON.
        RequestBody requestBody = RequestBody.create(OKHTTP_JSON, postParams);
        return requestBody;
    }

    /**
     * 封装基础参数
     */
    private NetWorkAPIBaseModel prepareParameter() {
        return new NetWorkAPIBaseModel();
    }

}
