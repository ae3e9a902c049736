/*
 * Delivers a batch of newly fetched PushMsg objects together with a string naming how the fetch
 * was triggered.
 */
package com.elretia.rig.bean;

import com.elretia.rig.bean.database.PushMsg;

import java.util.List;

/**
 * 接收新消息的Event事件。
 */
public class ReceiveNewMsgEvent {

    /**
     * 通过静默的方式拉取最新消息。
     */
    public static final String TRIGGER_WAY_SILENT = "silent";

    /**
     * 通过手动刷新的方式拉取最新消息。
     */
    public static final String TRIGGER_WAY_MANUAL_PULL = "manual_pull";

    /**
     * 新获取到的消息列表。
     */
    private List<PushMsg> pushMsgList;

    /**
     * 触发更新的方式。
     */
    private String updateWay;

    /**
     * Leaves the list and the update way null.
     */
    public ReceiveNewMsgEvent() {

    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getPushMsgList; updateWay is meant to be one of the TRIGGER_WAY constants, but any string is
     * accepted.
     */
    public ReceiveNewMsgEvent(List<PushMsg> pushMsgList, String updateWay) {
        this.pushMsgList = pushMsgList;
        this.updateWay = updateWay;
    }

    public List<PushMsg> getPushMsgList() {
        return pushMsgList;
    }

    public void setPushMsgList(List<PushMsg> pushMsgList) {
        this.pushMsgList = pushMsgList;
    }

    public String getUpdateWay() {
        return updateWay;
    }

    public void setUpdateWay(String updateWay) {
        this.updateWay = updateWay;
    }
}
