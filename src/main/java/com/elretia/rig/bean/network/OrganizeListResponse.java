/*
 * Pairs the two lists from one organisation query page: one of OrganizeTreeCompany units and one
 * of OrganizeTreeEmployee entries.
 */
package com.elretia.rig.bean.network;

import java.util.List;

/**
 * Description：组织架构分页查询，封装json结果集
 */
public class OrganizeListResponse {

    // 分页查询组织对象
    private List<OrganizeTreeCompany> hrOrgUnitVoList;
    // 分页查询员工对象
    private List<OrganizeTreeEmployee> employeeVoList;

    /**
     * Both lists stay null until set, so readers must handle null as well as empty.
     */
    public OrganizeListResponse() {
    }

    /**
     * Keeps the passed list references directly, so later changes to those lists show through the
     * getters.
     */
    public OrganizeListResponse(List<OrganizeTreeCompany> hrOrgUnitVoList
        , List<OrganizeTreeEmployee> employeeVoList) {
        this.hrOrgUnitVoList = hrOrgUnitVoList;
        this.employeeVoList = employeeVoList;
    }

    public List<OrganizeTreeCompany> getHrOrgUnitVoList() {
        return hrOrgUnitVoList;
    }

    public void setHrOrgUnitVoList(List<OrganizeTreeCompany> hrOrgUnitVoList) {
        this.hrOrgUnitVoList = hrOrgUnitVoList;
    }

    public List<OrganizeTreeEmployee> getEmployeeVoList() {
        return employeeVoList;
    }

    public void setEmployeeVoList(List<OrganizeTreeEmployee> employeeVoList) {
        this.employeeVoList = employeeVoList;
    }
}
