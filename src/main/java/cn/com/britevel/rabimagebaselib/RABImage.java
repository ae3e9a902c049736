/*
 * Mutable record of one image: its path, a time value and whether it is checked.
 */
package cn.com.britevel.rabimagebaselib;

/**
 * 一张图片：路径、时间与是否选中（按对象比较，编辑后路径会变）
 */
public class RABImage {
    /**
     * equals and hashCode are not overridden, so collections find an image by identity and not by
     * path.
     */
    private String path;
    private long time;
    private boolean check;

    public RABImage() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
