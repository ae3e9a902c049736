/*
 * Describes the outcome of a second identity check: which method was used, the stored phone tail
 * digits and whether verification passed.
 */
package com.elretia.rig.bean.network;

/**
 * Description：二步身份认证
 */
public class DoubleFactorVerifyResponse {

    /**
     * These two constants are the values authMethod is expected to hold. setAuthMethod does not
     * enforce them, so any other String is stored as given.
     */
    public static final String AUTH_METHOD_CAPTCHA = "captcha";
    public static final String AUTH_METHOD_MOBILE = "mobile";

    /**
     * 身份认证方法
     * captcha：验证码
     * mobile：预留手机尾号
     */
    private String authMethod;

    // 预留手机尾号
    private String mobileLast4;

    /**
     * 身份是否验证
     */
    private boolean verifyResult;

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getMobileLast4() {
        return mobileLast4;
    }

    public void setMobileLast4(String mobileLast4) {
        this.mobileLast4 = mobileLast4;
    }

    public boolean isVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }
}
