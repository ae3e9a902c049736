/*
 * Mutable holder for preview settings, shared by the camera view, the settings menu and the stored
 * preferences. Its getters and setters are also what JSON saving and loading go through.
 */
package siren.ocean.recognize.entity;

/**
 * 相机参数：前后摄像头、预览尺寸、预览旋转角度与是否镜像
 */
public class CameraParameter {
    /**
     * 1 selects the front camera in CameraView; 0 selects the back one.
     */
    private int facing = 1;
    private int previewWidth = 640;
    private int previewHeight = 480;
    /**
     * Passed to setDisplayOrientation; the menu offers only multiples of 90.
     */
    private int orientation = 90;
    private boolean mirror = true;

    public int getFacing() { return facing; }
    public void setFacing(int facing) { this.facing = facing; }
    public int getPreviewWidth() { return previewWidth; }
    public void setPreviewWidth(int previewWidth) { this.previewWidth = previewWidth; }
    public int getPreviewHeight() { return previewHeight; }
    public void setPreviewHeight(int previewHeight) { this.previewHeight = previewHeight; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public boolean isMirror() { return mirror; }
    public void setMirror(boolean mirror) { this.mirror = mirror; }
}
