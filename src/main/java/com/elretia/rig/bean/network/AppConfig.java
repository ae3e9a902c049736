/*
 * Holds four configuration values: a log level, a contact text, a password reset address and a
 * float similarity threshold. They are filled through setters and read through getters, with no
 * validation.
 */
package com.elretia.rig.bean.network;

public class AppConfig {

    /**
     * logger 记录日志级别
     */
    private int logLevel;

    /**
     * 客服联系文本
     */
    private String contactText;

    /**
     * 重置密码地址
     */
    private String retrievePasswordUrl;

    /**
     * 相似度阈值
     */
    private float similarityNum;

    /**
     * An instance that is never set keeps the defaults: 0 for logLevel, null for both texts and
     * 0.0f for similarityNum.
     */
    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getContactText() {
        return contactText;
    }

    public void setContactText(String contactText) {
        this.contactText = contactText;
    }

    public String getRetrievePasswordUrl() {
        return retrievePasswordUrl;
    }

    public void setRetrievePasswordUrl(String retrievePasswordUrl) {
        this.retrievePasswordUrl = retrievePasswordUrl;
    }

    public float getSimilarityNum() {
        return similarityNum;
    }

    public void setSimilarityNum(float similarityNum) {
        this.similarityNum = similarityNum;
    }
}
