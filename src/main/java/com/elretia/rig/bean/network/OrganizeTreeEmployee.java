/*
 * One employee entry from the organisation tree or from an address book search. It holds the name,
 * user code, unit, department, position title and description, mobile number and email. It
 * implements Serializable so a chosen employee can travel as an Intent extra, and because every
 * field is a String no custom serialisation is needed.
 */
package com.elretia.rig.bean.network;

import java.io.Serializable;

/**
 * 组织树中的员工（在 Intent 中传递）
 */
public class OrganizeTreeEmployee implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape.
     */
    private String name;
    /**
     * The same userCode that QueryPersonInfoRequest carries, so an employee picked here can be
     * used to look up full person info.
     */
    private String userCode;
    private String unitName;
    private String deptName;
    private String positionName;
    private String positionDesc;
    /**
     * Spelled mobil here and in PersonInfo; renaming it also changes getMobil and setMobil, which
     * callers use.
     */
    private String mobil;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        this.positionDesc = positionDesc;
    }

    public String getMobil() {
        return mobil;
    }

    public void setMobil(String mobil) {
        this.mobil = mobil;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
