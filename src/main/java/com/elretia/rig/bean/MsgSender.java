/*
 * Identifies who sent a message by id, display name and icon url. The empty constructor leaves all
 * three null to be filled through setters, while the three-argument constructor sets them in that
 * order.
 */
package com.elretia.rig.bean;

/**
 * 消息发送者
 */
public class MsgSender {
    private String senderId;
    private String senderName;
    private String senderIconUrl;

    public MsgSender() {
    }

    public MsgSender(String senderId, String senderName, String senderIconUrl) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderIconUrl = senderIconUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIconUrl() {
        return senderIconUrl;
    }

    public void setSenderIconUrl(String senderIconUrl) {
        this.senderIconUrl = senderIconUrl;
    }
}
