/*
 * Holds the current path of a file and the new name it should take; neither value is checked here.
 */
package com.elretia.mynativeimpl.bean;

/**
 * 重命名文件的参数
 */
public class RenameFileBean {
    private String oldFilePath;
    private String newFileName;

    public String getOldFilePath() {
        return oldFilePath;
    }

    public void setOldFilePath(String oldFilePath) {
        this.oldFilePath = oldFilePath;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }
}
