/*
 * Wraps either a company or an employee as one node of an organization tree, with the node type
 * telling callers which of the two references to read.
 */
package com.elretia.rig.bean;

import com.elretia.rig.bean.network.OrganizeTreeCompany;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;

/**
 * 组织结构树中的节点。
 */
public class OrganizeTreeNode {

    /**
     * 组织树节点的类型。
     *
     * 0-代表单位节点。
     * 1-代表人员节点。
     */
    private int nodeType;

    private OrganizeTreeCompany organizeTreeCompany;
    private OrganizeTreeEmployee organizeTreeEmployee;

    public OrganizeTreeNode() {

    }

    /**
     * Marks the node as a company node (type 0) and leaves the employee reference null.
     */
    public OrganizeTreeNode(OrganizeTreeCompany organizeTreeCompany) {
        nodeType = 0;
        this.organizeTreeCompany = organizeTreeCompany;
    }

    /**
     * Marks the node as an employee node (type 1) and leaves the company reference null.
     */
    public OrganizeTreeNode(OrganizeTreeEmployee organizeTreeEmployee) {
        nodeType = 1;
        this.organizeTreeEmployee = organizeTreeEmployee;
    }

    /**
     * Derives the type from the company reference rather than from nodeType: a non-null company
     * gives 0, otherwise 1, so an empty node reports 1.
     */
    public int getNodeType() {
        return null != organizeTreeCompany ? 0 : 1;
    }

    public OrganizeTreeCompany getOrganizeTreeCompany() {
        return organizeTreeCompany;
    }

    public void setOrganizeTreeCompany(OrganizeTreeCompany organizeTreeCompany) {
        this.organizeTreeCompany = organizeTreeCompany;
    }

    public OrganizeTreeEmployee getOrganizeTreeEmployee() {
        return organizeTreeEmployee;
    }

    public void setOrganizeTreeEmployee(OrganizeTreeEmployee organizeTreeEmployee) {
        this.organizeTreeEmployee = organizeTreeEmployee;
    }
}
