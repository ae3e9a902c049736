/*
 * Stand-in for the WeCom (企业微信) SDK, a sign-in and sharing service served by no reachable
 * registry and needing the WeCom app on a phone: a file to share.
 */
package com.tencent.wework.api.model;

public class WWMediaFile extends BaseMessage {
    public String fileName;
    public String filePath;
}
