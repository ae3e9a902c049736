/*
 * Carries a message's title, overview, detail, id, send time, three int flags, sender name and
 * user code as a flat mutable object for passing a message to a mini app. Most of these fields
 * also appear in PushMsg, and senderName is added here.
 */
package com.elretia.rig.bean;

/**
 * 消息盒子推送消息到小程序的Message对象。
 */
public class PushMsgToMiniApp {
    private String msgTitle;
    private String msgOverview;
    private String msgDetail;
    private String msgId;
    /**
     * The send time is held as a String, not a number, as in PushMsg.
     */
    private String sendTimeStamp;
    /**
     * notify, read and feedbackRead are ints; PushMsg documents the same flags as 1 for yes and 0
     * for no, and nothing here checks that range.
     */
    private int notify;
    private int read;
    private int feedbackRead;
    private String senderName;
    private String userCode;

    /**
     * Leaves all strings null and all three flags 0.
     */
    public PushMsgToMiniApp() {
    }

    /**
     * Copies every argument as given, in parameter order; the three int flags sit between
     * sendTimeStamp and senderName, so swapping two of them still compiles.
     */
    public PushMsgToMiniApp(String msgTitle, String msgOverview, String msgDetail, String msgId, String sendTimeStamp, int notify, int read, int feedbackRead, String senderName, String userCode) {
        this.msgTitle = msgTitle;
        this.msgOverview = msgOverview;
        this.msgDetail = msgDetail;
        this.msgId = msgId;
        this.sendTimeStamp = sendTimeStamp;
        this.notify = notify;
        this.read = read;
        this.feedbackRead = feedbackRead;
        this.senderName = senderName;
        this.userCode = userCode;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgOverview() {
        return msgOverview;
    }

    public void setMsgOverview(String msgOverview) {
        this.msgOverview = msgOverview;
    }

    public String getMsgDetail() {
        return msgDetail;
    }

    public void setMsgDetail(String msgDetail) {
        this.msgDetail = msgDetail;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSendTimeStamp() {
        return sendTimeStamp;
    }

    public void setSendTimeStamp(String sendTimeStamp) {
        this.sendTimeStamp = sendTimeStamp;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getFeedbackRead() {
        return feedbackRead;
    }

    public void setFeedbackRead(int feedbackRead) {
        this.feedbackRead = feedbackRead;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
