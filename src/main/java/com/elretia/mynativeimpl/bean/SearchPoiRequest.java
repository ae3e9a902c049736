/*
 * Carries the single keyword, which may be null, used by the address search page.
 */
package com.elretia.mynativeimpl.bean;

/**
 * 地址搜索页面的关键字
 */
public class SearchPoiRequest {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
