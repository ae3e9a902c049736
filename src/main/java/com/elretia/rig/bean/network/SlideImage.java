/*
 * One carousel image: where to load it from, where tapping it leads and an int sort key.
 */
package com.elretia.rig.bean.network;

/**
 * 工作台轮播图
 */
public class SlideImage {
    private String imgUrl;
    private String imgLink;
    /**
     * Primitive int, so a slide with no value reads 0 and sorts together with any slide given 0.
     */
    private int imgSort;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public int getImgSort() {
        return imgSort;
    }

    public void setImgSort(int imgSort) {
        this.imgSort = imgSort;
    }
}
