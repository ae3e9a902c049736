/*
 * Stand-in for the WeCom (企业微信) SDK, a sign-in and sharing service served by no reachable
 * registry and needing the WeCom app on a phone: a link card to share.
 */
package com.tencent.wework.api.model;

public class WWMediaLink extends BaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
