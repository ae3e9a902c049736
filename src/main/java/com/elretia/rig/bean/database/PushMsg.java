/*
 * Models one message in the message list: its database key, text, message id, send time, read and
 * notify flags, handler details, owning user, speech text and four extra arguments. Equality and
 * hashing use msgId alone, so two objects with the same msgId count as one message in hash sets
 * and in equals-based list lookups, whatever their other fields or database ids.
 */
package com.elretia.rig.bean.database;

/**
 * 消息列表中每一条消息的封装。
 */
public class PushMsg {
    /**
     * 数据库主键。
     */
    private Long id;

    /**
     * 消息标题。
     */
    private String msgTitle;

    /**
     * 消息概述。
     */
    private String msgOverview;

    /**
     * 消息详情。
     */
    private String msgDetail;

    /**
     * 消息的id
     */
    private String msgId;

    /**
     * 消息发送的时间戳。
     */
    private String sendTimeStamp;

    /**
     * 是否弹出通知(1-是，0-否)
     */
    private int notify;

    /**
     * 是否已读(1-是，0-否)
     */
    private int read;

    /**
     * 消息是否已读反馈(1-是，0-否)
     */
    private int feedbackRead;

    /**
     * 消息对应触发的动作类型。
     */
    private int handlerType;

    /**
     * 消息关联的id。
     */
    private String handlerId;

    /**
     * 消息类型
     */
    private String msgType;

    /**
     * miniApp的图标信息。
     */
    private String handlerIconUrl;

    /**
     * miniApp的名称。
     */
    private String handlerName;

    /**
     * 该MiniApp消息所属的用户id。
     */
    private String userCode;

    /**
     * 播报文本。
     */
    private String speechText;

    /**
     * 扩展参数。
     */
    private String arg0;

    /**
     * 扩展参数。
     */
    private String arg1;

    /**
     * 扩展参数
     */
    private String arg2;

    /**
     * 扩展参数
     */
    private String arg3;

    /**
     * Fills every field except speechText, which stays null until setSpeechText is called; the
     * parameters follow field order, with arg0 to arg3 last.
     */
    public PushMsg(Long id, String msgTitle, String msgOverview, String msgDetail,
                   String msgId, String sendTimeStamp, int notify, int read,
                   int feedbackRead, int handlerType, String handlerId, String msgType,
                   String handlerIconUrl, String handlerName, String userCode,
                   String arg0, String arg1, String arg2, String arg3) {
        this.id = id;
        this.msgTitle = msgTitle;
        this.msgOverview = msgOverview;
        this.msgDetail = msgDetail;
        this.msgId = msgId;
        this.sendTimeStamp = sendTimeStamp;
        this.notify = notify;
        this.read = read;
        this.feedbackRead = feedbackRead;
        this.handlerType = handlerType;
        this.handlerId = handlerId;
        this.msgType = msgType;
        this.handlerIconUrl = handlerIconUrl;
        this.handlerName = handlerName;
        this.userCode = userCode;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Leaves every reference null and every int 0, which by the field comments means no
     * notification, unread and no read feedback.
     */
    public PushMsg() {
    }

    /**
     * Returns the boxed database key, which is null until set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * notify, read and feedbackRead are documented as 1 for yes and 0 for no; their setters accept
     * any int.
     */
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

    /**
     * handlerType is a plain int whose values this class does not define.
     */
    public int getHandlerType() {
        return handlerType;
    }

    public void setHandlerType(int handlerType) {
        this.handlerType = handlerType;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getHandlerIconUrl() {
        return handlerIconUrl;
    }

    public void setHandlerIconUrl(String handlerIconUrl) {
        this.handlerIconUrl = handlerIconUrl;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * speechText has a getter and a setter but no parameter in the full constructor.
     */
    public String getSpeechText() {
        return speechText;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal, which also covers a message whose msgId is null.
        if (this == obj) {
            return true;
        }
        // Any object that is not a PushMsg, including null, fails the instanceof test and falls
        // through to false.
        if (obj instanceof PushMsg) {
            PushMsg otherPushMsg = (PushMsg) obj;
            // Equal only when this msgId is non-null and matches the other's; for example, two
            // objects both with msgId "a1" but different ids and titles are equal, while two
            // separate objects that both have a null msgId are not.
            if (null != getMsgId() && getMsgId().equals(otherPushMsg.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes msgId when it is present, so equal messages share a hash; with a null msgId it
        // uses the identity hash, which fits equals treating such an object as equal only to
        // itself.
        return null != getMsgId() ? getMsgId().hashCode() : super.hashCode();
    }
}
