/*
 * Pairs a person's EmployeeFaceVo with the locally captured face data in InputFaceInfo, each held
 * by reference and replaceable through its setter.
 */
package com.elretia.rig.bean;

import com.elretia.rig.bean.network.PersonInfo;

public class FaceInfoBean {

    /**
     * Either part may be null, since no constructor sets them.
     */
    private PersonInfo.EmployeeFaceVo employeeFaceVo;
    private InputFaceInfo inputFaceInfo;

    public PersonInfo.EmployeeFaceVo getEmployeeFaceVo() {
        return employeeFaceVo;
    }

    public void setEmployeeFaceVo(PersonInfo.EmployeeFaceVo employeeFaceVo) {
        this.employeeFaceVo = employeeFaceVo;
    }

    public InputFaceInfo getInputFaceInfo() {
        return inputFaceInfo;
    }

    public void setInputFaceInfo(InputFaceInfo inputFaceInfo) {
        this.inputFaceInfo = inputFaceInfo;
    }
}
