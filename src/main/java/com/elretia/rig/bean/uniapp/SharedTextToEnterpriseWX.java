/*
 * Holds one text value, stored in the field content and accessed through getText and setText.
 */
package com.elretia.rig.bean.uniapp;

/**
 * Description：分享文本到企业微信
 */
public class SharedTextToEnterpriseWX {

    private String content;

    public String getText() {
        return content;
    }

    public void setText(String content) {
        this.content = content;
    }
}
