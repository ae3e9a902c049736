/*
 * Mutable parameters for opening the security check form page: a plan id and a consumer number,
 * both null until set.
 */
package com.elretia.rig.bean.js;

/**
 * 打开安检表单页面的参数
 */
public class OpenSecurityCheckFormPageRequest {
    private String planId;
    private String consumerNo;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getConsumerNo() {
        return consumerNo;
    }

    public void setConsumerNo(String consumerNo) {
        this.consumerNo = consumerNo;
    }
}
