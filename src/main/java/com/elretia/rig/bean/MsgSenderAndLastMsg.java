/*
 * Bundles a message sender with the summary of its newest message, that message's send time and
 * the unread count, all fixed at construction since only getters exist.
 */
package com.elretia.rig.bean;

/**
 *
 * 消息发送者，和最新的一条消息。
 */
public class MsgSenderAndLastMsg {
    private MsgSender msgSender;
    private String msgOverview;
    /**
     * Kept as a long, unlike the String timestamp that PushMsg stores.
     */
    private long sendTimeStamp;
    private long unReadMsgCount;

    /**
     * Leaves the sender and overview null and both numbers 0.
     */
    public MsgSenderAndLastMsg() {

    }

    public MsgSenderAndLastMsg(MsgSender msgSender, String msgOverview, long sendTimeStamp, long unReadMsgCount) {
        this.msgSender = msgSender;
        this.msgOverview = msgOverview;
        this.sendTimeStamp = sendTimeStamp;
        this.unReadMsgCount = unReadMsgCount;
    }

    public MsgSender getMsgSender() {
        return msgSender;
    }

    public String getMsgOverview() {
        return msgOverview;
    }

    public long getSendTimeStamp() {
        return sendTimeStamp;
    }

    public long getUnReadMsgCount() {
        return unReadMsgCount;
    }

}
