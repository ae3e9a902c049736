/*
 * Parameters for sharing a file to Enterprise WeChat: the file name to show and the path of the
 * file, both null until set.
 */
package com.elretia.rig.bean.uniapp;

/**
 * 分享文件到企业微信的参数
 */
public class SharedFileToEnterpriseWX {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
