/*
 * Carries the outcome of an app download as a mutable value: a success flag, the VersionInfo it
 * concerns, the downloaded File and an error message.
 */
package com.elretia.rig.bean;

import java.io.File;

public class AppDownloadEvent {
    private boolean mIsSuccess;
    private VersionInfo mVersionInfo;
    private File mAppFile;
    private String mErrorMsg;

    /**
     * Leaves every field at its default: false for success and null for the three references, so
     * callers fill it in through the setters.
     */
    public AppDownloadEvent() {

    }

    /**
     * Stores all four values as given with no checks; nothing ties errorMsg or appFile to the
     * success flag.
     */
    public AppDownloadEvent(boolean isSuccess, VersionInfo versionInfo, File appFile, String errorMsg) {
        mIsSuccess = isSuccess;
        mVersionInfo = versionInfo;
        mAppFile = appFile;
        mErrorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public File getAppFile() {
        return mAppFile;
    }

    public void setAppFile(File appFile) {
        mAppFile = appFile;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
