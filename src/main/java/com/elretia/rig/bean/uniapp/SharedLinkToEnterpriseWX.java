/*
 * Parameters for sharing a web link card to Enterprise WeChat: a thumbnail url, the page url the
 * card opens, and the card's title and description text. All four are plain strings with no
 * defaults, so any field left unset stays null and is passed on that way.
 */
package com.elretia.rig.bean.uniapp;

/**
 * 分享链接到企业微信的参数
 */
public class SharedLinkToEnterpriseWX {
    private String thumbUrl;
    private String webpageUrl;
    private String title;
    private String description;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
