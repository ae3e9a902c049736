/*
 * Plain holder for an image preview request: a full-screen flag, the list of image resources and
 * the item that is selected.
 */
package cn.com.britevel.jsapi;

import java.util.List;

/**
 * 预览图片的参数：是否全屏、图片列表与当前图片
 */
public class ImgPreParamsBean {
    /**
     * false until setFullScreen is called.
     */
    private boolean fullScreen;
    /**
     * null until set; the getter returns the same list, not a copy.
     */
    private List<String> resourceList;
    private String selectedItem;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public List<String> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<String> resourceList) {
        this.resourceList = resourceList;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }
}
