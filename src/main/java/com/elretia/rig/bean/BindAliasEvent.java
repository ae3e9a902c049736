/*
 * Event carrying an sn and the result code of binding a push alias. Both are set at construction
 * and can be changed later through setters.
 */
package com.elretia.rig.bean;

/**
 * 个推别名绑定结果
 */
public class BindAliasEvent {
    private String sn;
    private String code;

    public BindAliasEvent(String sn, String code) {
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
