/*
 * Holds one int, the base version code, behind a getter and a setter.
 */
package com.elretia.rig.bean;

public class BaseInfoBean {

    /**
     * 基础版本号码
     */
    private int baseVersionCode;

    /**
     * 获取基础版本号
     *
     * @return .
     */
    public int getBaseVersionCode() {
        // Returns 0 until the setter has been called.
        return baseVersionCode;
    }

    /**
     * 设置基础版本号
     *
     * @param baseVersionCode .
     */
    public void setBaseVersionCode(int baseVersionCode) {
        this.baseVersionCode = baseVersionCode;
    }
}
