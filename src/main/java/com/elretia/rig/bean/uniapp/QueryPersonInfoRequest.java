/*
 * Request naming the person to look up by userCode, the same code that OrganizeTreeEmployee
 * carries.
 */
package com.elretia.rig.bean.uniapp;

/**
 * 查询人员信息的参数
 */
public class QueryPersonInfoRequest {
    private String userCode;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
