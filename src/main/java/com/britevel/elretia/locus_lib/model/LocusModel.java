/*
 * Groups the points of one upload under a source id and a terminal id.
 */
package com.britevel.elretia.locus_lib.model;

import java.util.List;

/**
 * 一段轨迹：来源、终端与轨迹点
 */
public class LocusModel {
    private String sourceId;
    private String terminalId;
    /**
     * Points are text-based PosInfoModel entries kept in list order; the list is null until set.
     */
    private List<PosInfoModel> posInfoList;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public List<PosInfoModel> getPosInfoList() {
        return posInfoList;
    }

    public void setPosInfoList(List<PosInfoModel> posInfoList) {
        this.posInfoList = posInfoList;
    }
}
