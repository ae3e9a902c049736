/*
 * Image captcha returned by the server: an id string for this challenge, and the encoded image,
 * which must be decoded to bytes before it can be shown.
 */
package com.elretia.rig.bean.network;

/**
 * 图形验证码：id 与 JPEG 的 Base64
 */
public class GetGraphicVerifyCodeResponse {
    private String id;
    private String imageBase64;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
