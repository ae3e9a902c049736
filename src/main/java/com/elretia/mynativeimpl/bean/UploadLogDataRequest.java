/*
 * Payload for uploading a batch of log entries: fields that identify the calling app, plus a list
 * of LogDetail records. Each record holds a type, text, creation time and an extra JSON string.
 */
package com.elretia.mynativeimpl.bean;

import java.util.List;

/**
 * 小程序上传日志的参数
 */
public class UploadLogDataRequest {
    private String appId;
    private String accessToken;
    private String appName;
    private String appVersion;
    /**
     * Null until set; an empty list is a different value from null.
     */
    private List<LogDetail> logDetailList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public List<LogDetail> getLogDetailList() {
        return logDetailList;
    }

    public void setLogDetailList(List<LogDetail> logDetailList) {
        this.logDetailList = logDetailList;
    }

    /**
     * 一条日志
     */
    public static class LogDetail {
        private String logType;
        private String logContent;
        /**
         * A primitive long, so an entry that was never set carries 0 rather than null.
         */
        private long logCreateTime;
        /**
         * Extra parameters already serialised as JSON text. They are stored as a String, so
         * nothing here parses them.
         */
        private String extendParamJson;

        public String getLogType() {
            return logType;
        }

        public void setLogType(String logType) {
            this.logType = logType;
        }

        public String getLogContent() {
            return logContent;
        }

        public void setLogContent(String logContent) {
            this.logContent = logContent;
        }

        public long getLogCreateTime() {
            return logCreateTime;
        }

        public void setLogCreateTime(long logCreateTime) {
            this.logCreateTime = logCreateTime;
        }

        public String getExtendParamJson() {
            return extendParamJson;
        }

        public void setExtendParamJson(String extendParamJson) {
            this.extendParamJson = extendParamJson;
        }
    }
}
