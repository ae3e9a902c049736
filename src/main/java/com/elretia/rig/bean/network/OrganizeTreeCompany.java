/*
 * One company node in the organisation tree, holding the display name and the unit code that
 * identifies it, both null until set.
 */
package com.elretia.rig.bean.network;

/**
 * 组织树中的单位
 */
public class OrganizeTreeCompany {
    private String name;
    private String unitCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }
}
