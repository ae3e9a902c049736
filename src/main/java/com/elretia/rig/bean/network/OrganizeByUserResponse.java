/*
 * The organisation the current user belongs to: its display name, plus a code path and a name
 * path.
 */
package com.elretia.rig.bean.network;

/**
 * 用户所在组织：名称及以 / 分隔的编码路径、名称路径
 */
public class OrganizeByUserResponse {
    private String name;
    /**
     * Split on / to get one code per level of the hierarchy; namePath is read the same way to get
     * the display names.
     */
    private String nodePath;
    private String namePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getNamePath() {
        return namePath;
    }

    public void setNamePath(String namePath) {
        this.namePath = namePath;
    }
}
