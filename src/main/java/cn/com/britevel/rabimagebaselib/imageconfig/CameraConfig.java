/*
 * Builds camera options and hands them to an OpenCameraCallback. CameraConfig holds the callback
 * and gives it to a new SingleConfig or MultiConfig, which the caller fills through chained
 * setters and then passes on with open. The callback object is the only state shared between them.
 * A config made with the no-argument constructor has no callback, so its open calls do nothing and
 * neither a result nor an exception reaches the callback passed in.
 */
package cn.com.britevel.rabimagebaselib.imageconfig;

import cn.com.britevel.rabimagebaselib.icallback.OnImageClickListener;
import cn.com.britevel.rabimagebaselib.icallback.OpenCameraCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultUriCallback;

import java.io.File;
import java.util.List;

/**
 * 界面配置总览，使用Builder模式
 */
public class CameraConfig {

    /**
     * Passed on to each nested config built by the two factory methods; may be null.
     */
    private OpenCameraCallback mOpenCameraCallback;

    public CameraConfig(OpenCameraCallback openCameraCallback) {
        this.mOpenCameraCallback = openCameraCallback;
    }

    /**
     * 使用单图模式，可编辑
     */
    public SingleConfig withRABCameraSingle() {
        // Each call returns a new SingleConfig, so settings are not shared between calls.
        return new SingleConfig(mOpenCameraCallback);
    }

    /**
     * 使用多选模式，可预览
     */
    public MultiConfig withRABCameraMulti() {
        return new MultiConfig(mOpenCameraCallback);
    }


    /**
     * 打开图片多选
     */
    public static class MultiConfig {

        /**
         * Target of open; stays null when the no-argument constructor is used.
         */
        private OpenCameraCallback mOpenCameraCallback;

        public MultiConfig() {
        }

        public MultiConfig(OpenCameraCallback openCameraCallback) {
            this.mOpenCameraCallback = openCameraCallback;
        }

        /**
         * 默认支持图片预览
         */
        private boolean mPreviewAble = true;

        /**
         * Defaults to false and is only stored here.
         */
        private  boolean mFullScreenPreview;
        /**
         * 预览时使用的配置
         */
        private ImagePreviewConfig mImagePreviewConfig;

        /**
         * 文件的保存路径
         */
        private File saveDir;

        /**
         * 预加载的图片路径
         */
        private List<String> preImagePaths;

        /**
         * 文件的前缀
         */
        private String prefix = "";
        /**
         * 文件的后缀
         */
        private String postfix = "";

        /**
         * 图片的最大数量
         */
        private int maxPhotoSize = Integer.MAX_VALUE;

        private boolean isOriginal = false;


        private OnImageClickListener mOnImageClickListener;


        public boolean isPreviewAble() {
            return mPreviewAble;
        }

        public MultiConfig setPreviewAble(boolean rabSelect) {
            this.mPreviewAble = rabSelect;
            return this;
        }

        public MultiConfig setImagePreviewConfig(ImagePreviewConfig imagePreviewConfig) {
            this.mImagePreviewConfig = imagePreviewConfig;
            return this;
        }

        public ImagePreviewConfig getImagePreviewConfig() {
            // Creates and keeps a default ImagePreviewConfig on first access, so later calls
            // return the same object and edits to it persist. That default has no
            // PreviewImageCallback, so its preview methods do nothing until one is set.
            if (mImagePreviewConfig == null) {
                mImagePreviewConfig = new ImagePreviewConfig();
            }
            return mImagePreviewConfig;
        }

        public File getSaveDir() {
            return saveDir;
        }

        public MultiConfig setSaveDir(File saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public List<String> getPreImagePaths() {
            return preImagePaths;
        }

        /**
         * Stores the list reference as given, so later changes to the caller's list show through
         * here.
         */
        public MultiConfig setPreImagePaths(List<String> preImagePaths) {
            this.preImagePaths = preImagePaths;
            return this;
        }

        public int getMaxPhotoSize() {
            return maxPhotoSize;
        }

        /**
         * Any int is stored as given, including zero or negative values. The default
         * Integer.MAX_VALUE remains when this is never called.
         */
        public MultiConfig setMaxPhotoSize(int maxPhotoSize) {
            this.maxPhotoSize = maxPhotoSize;
            return this;
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * Prefix and postfix start as non-null strings and are replaced as given, including by
         * null.
         */
        public MultiConfig setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public String getPostfix() {
            return postfix;
        }

        public MultiConfig setPostfix(String postfix) {
            this.postfix = postfix;
            return this;
        }

        public OnImageClickListener getOnImageClickListener() {
            return mOnImageClickListener;
        }

        public MultiConfig setOnImageClickListener(OnImageClickListener onImageClickListener) {
            mOnImageClickListener = onImageClickListener;
            return this;
        }

        public boolean isFullScreenPreview() {
            return mFullScreenPreview;
        }

        public MultiConfig setFullScreenPreview(boolean mFullScreenPreview) {
            this.mFullScreenPreview = mFullScreenPreview;
            return this;
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit inside a setter chain; call it
         * separately.
         */
        public void setOriginal(boolean original) {
            isOriginal = original;
        }

        /**
         * Overload resolution sends this to openCamera(MultiConfig, ResultListPathCallback).
         * Nothing happens when no OpenCameraCallback was given.
         */
        public void open(ResultListPathCallback callback) {
            if (mOpenCameraCallback != null) {
                mOpenCameraCallback.openCamera(this, callback);

            }
        }
    }


    /**
     * 打开单图
     */
    public static class SingleConfig {

        /**
         * 是否允许编辑
         */
        private boolean mEditAble = true;
        /**
         * 编辑时的配置
         */
        private ImageEditConfig mEditConfig;
        /**
         * 图片的保存路径
         */
        private File mSavePath;

        private boolean mFullScreenPreview;

        private boolean isOriginal = false;


        /**
         * Same role as in MultiConfig: it is null after the no-argument constructor, which makes
         * both open methods no-ops.
         */
        private OpenCameraCallback mOpenCameraCallback;

        public SingleConfig() {
        }

        public SingleConfig(OpenCameraCallback openCameraCallback) {
            this.mOpenCameraCallback = openCameraCallback;
        }


        public SingleConfig setEditConfig(ImageEditConfig editConfig) {
            this.mEditConfig = editConfig;
            return this;

        }

        public ImageEditConfig getEditConfig() {
            // Lazily creates and keeps a default ImageEditConfig without an EditImageCallback. Its
            // edit calls do nothing until setEditImageCallback supplies one.
            if (mEditConfig == null) {
                mEditConfig = new ImageEditConfig();
            }
            return mEditConfig;
        }

        public boolean isFullScreenPreview() {
            return mFullScreenPreview;
        }

        public SingleConfig setFullScreenPreview(boolean mFullScreenPreview) {
            this.mFullScreenPreview = mFullScreenPreview;
            return this;
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        /**
         * Returns void, so it cannot be chained like the other setters.
         */
        public void setOriginal(boolean original) {
            isOriginal = original;
        }

        public SingleConfig setEditAble(boolean editAble) {
            this.mEditAble = editAble;
            return this;
        }

        public boolean isEditAble() {
            return mEditAble;
        }


        public File getSavePath() {
            return mSavePath;
        }

        public SingleConfig setSavePath(File savePath) {
            this.mSavePath = savePath;
            return this;
        }

        /**
         * The ResultBitmapCallback and ResultUriCallback overloads reach different openCamera
         * methods. An argument implementing both interfaces makes the call ambiguous unless it is
         * cast to one.
         */
        public void open(ResultBitmapCallback callback) {

            if (mOpenCameraCallback != null) {
                mOpenCameraCallback.openCamera(this, callback);
            }
        }

        /**
         * Same null check as the Bitmap overload; without an OpenCameraCallback the passed
         * callback is never invoked.
         */
        public void open(ResultUriCallback callback) {
            if (mOpenCameraCallback != null) {
                mOpenCameraCallback.openCamera(this, callback);
            }
        }
    }
}
