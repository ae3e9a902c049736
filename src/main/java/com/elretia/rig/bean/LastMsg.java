/*
 * Pairs one PushMsg with a count of unread messages.
 */
package com.elretia.rig.bean;

import com.elretia.rig.bean.database.PushMsg;

/**
 * 最新的一条消息。
 */

public class LastMsg {
    private PushMsg pushMsg;

    /**
     * Kept as a long although the two-argument constructor takes an int, which is widened on
     * assignment; setUnReadCount accepts the full long range.
     */
    private long unReadCount;

    public LastMsg() {
    }

    public LastMsg(PushMsg pushMsg, int unReadCount) {
        this.pushMsg = pushMsg;
        this.unReadCount = unReadCount;
    }

    public PushMsg getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(PushMsg pushMsg) {
        this.pushMsg = pushMsg;
    }

    public long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(long unReadCount) {
        this.unReadCount = unReadCount;
    }
}
