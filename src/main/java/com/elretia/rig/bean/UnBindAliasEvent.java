/*
 * Mutable event carrying an sn string and a result code for a push alias unbind; both can be
 * replaced through setters after construction.
 */
package com.elretia.rig.bean;

/**
 * 个推别名解绑结果
 */
public class UnBindAliasEvent {
    private String sn;
    private String code;

    public UnBindAliasEvent(String sn, String code) {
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
