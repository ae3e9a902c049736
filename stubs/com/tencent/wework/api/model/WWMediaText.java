/*
 * Stand-in for the WeCom (企业微信) SDK, a sign-in and sharing service served by no reachable
 * registry and needing the WeCom app on a phone: text to share.
 */
package com.tencent.wework.api.model;

public class WWMediaText extends BaseMessage {
    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }
}
