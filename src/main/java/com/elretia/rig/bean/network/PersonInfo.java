/*
 * Personal profile returned for a user: name, department, position, unit, mobile and email, plus
 * an optional nested face record. EmployeeFaceVo groups the face image, its review status and a
 * feature code. The face record is null when unset, so readers must check getEmployeeFaceVo()
 * before reaching into it.
 */
package com.elretia.rig.bean.network;

/**
 * 个人信息
 */
public class PersonInfo {
    /**
     * Overlaps OrganizeTreeEmployee in most fields but has no userCode or positionDesc.
     */
    private String name;
    private String deptName;
    private String positionName;
    private String unitName;
    private String mobil;
    private String email;
    private EmployeeFaceVo employeeFaceVo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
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

    public EmployeeFaceVo getEmployeeFaceVo() {
        return employeeFaceVo;
    }

    public void setEmployeeFaceVo(EmployeeFaceVo employeeFaceVo) {
        this.employeeFaceVo = employeeFaceVo;
    }

    /**
     * 人脸信息：图片、审核状态、特征码
     */
    public static class EmployeeFaceVo {
        private String faceImage;
        /**
         * A string, not an enum, so any check against a review state is a string comparison made
         * by the caller.
         */
        private String status;
        private String faceFeatureCode;

        public String getFaceImage() {
            return faceImage;
        }

        public void setFaceImage(String faceImage) {
            this.faceImage = faceImage;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getFaceFeatureCode() {
            return faceFeatureCode;
        }

        public void setFaceFeatureCode(String faceFeatureCode) {
            this.faceFeatureCode = faceFeatureCode;
        }
    }
}
