/*
 * Describes a group of mobile mini apps: its id, its workspace name and the list of MiniAppInfo
 * entries it contains.
 */
package com.elretia.rig.bean.database;

import java.util.List;

/**
 * 移动端小程序分组的信息对象。
 */

public class MiniAppGroupInfo {
    /**
     * 分组id
     */
    private String id;

    /**
     * 分组名称
     */
    private String mobileWorkspaceName;

    /**
     * 小程序信息列表。
     */
    private List<MiniAppInfo> mobileAppList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileWorkspaceName() {
        return mobileWorkspaceName;
    }

    public void setMobileWorkspaceName(String mobileWorkspaceName) {
        this.mobileWorkspaceName = mobileWorkspaceName;
    }

    /**
     * Returns the stored list reference directly, which stays null until setMobileAppList is
     * called, so callers iterating it must check for null.
     */
    public List<MiniAppInfo> getMobileAppList() {
        return mobileAppList;
    }

    /**
     * Stores the caller's list without copying, so later edits to that list change this group.
     */
    public void setMobileAppList(List<MiniAppInfo> mobileAppList) {
        this.mobileAppList = mobileAppList;
    }
}
