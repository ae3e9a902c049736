/*
 * Serves as one shared entry point for camera capture, album selection, image editing and preview.
 * It hands out config objects bound to itself, and its callback methods fill in any nested preview
 * or edit callbacks the caller left null before passing the work to the camera, select, edit or
 * preview helper singleton. Each of those calls gets the application context. The first
 * getInstance also starts a purge of cached image files older than six hours, run on a worker
 * thread when called from the main thread.
 */
package cn.com.britevel.rabimageintegration;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.com.britevel.commonlib.utils.ThreadTask;
import cn.com.britevel.commonlib.utils.Utils;
import cn.com.britevel.jsapi.JsApiRegister;
import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.RABImageConstants;
import cn.com.britevel.rabimagebaselib.icallback.EditImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.OpenCameraCallback;
import cn.com.britevel.rabimagebaselib.icallback.PreviewImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultUriCallback;
import cn.com.britevel.rabimagebaselib.icallback.SelectImageCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;
import cn.com.britevel.rabimagecamera.RABCameraHelper;
import cn.com.britevel.rabimageedit.RABImageEditHelper;
import cn.com.britevel.rabimagepreview.RABImagePreviewHelper;
import cn.com.britevel.rabimageselect.RABImageSelectHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * The four callback interfaces let the config objects created below, which receive this instance,
 * route their requests back into the overrides here.
 */
public class RABImageHelper implements OpenCameraCallback, PreviewImageCallback, EditImageCallback, SelectImageCallback {
    /**
     * Application context rather than an activity, kept for the life of the singleton and passed
     * to every delegate helper.
     */
    private Context mContext;
    private static RABImageHelper instance = null;

    private RABImageHelper() {
        this.mContext = Utils.getApp().getApplicationContext();
        // Any cleanup failure is caught and printed, including the "init first" exception when the
        // cache directory is missing, so construction always finishes.
        try {
            this.cleanTempRabImages();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public static void init(Application app) {
        // Initialises Utils only and never registers the JS API.
        Utils.init(app);
    }

    public static void init(Application app, boolean registerJsApi) {
        Utils.init(app);
        if (registerJsApi) {
            // Each call with true builds and registers a fresh JsApiRegister.
            new JsApiRegister().register();
        }

    }

    public static RABImageHelper getInstance() {
        if (RABImageHelper.instance == null) {
            // The second null check under the class lock stops two threads that both saw null from
            // each building an instance.
            synchronized (RABImageHelper.class) {
                if (RABImageHelper.instance == null) {
                    RABImageHelper.instance = new RABImageHelper();
                }
            }
        }

        return RABImageHelper.instance;
    }

    public CameraConfig openCamera() {
        // Each call returns a new config bound to this helper; nothing is cached between calls.
        return new CameraConfig(this);
    }

    public ImageSelectConfig selectAlbum() {
        return new ImageSelectConfig(this);
    }

    public ImageEditConfig editImage() {
        return new ImageEditConfig(this);
    }

    public ImagePreviewConfig previewImage() {
        return new ImagePreviewConfig(this);
    }

    @Override
    public void selectAlbum(ImageSelectConfig selectConfig, ResultListPathCallback callback) {
        // Only callbacks left null are replaced, so callbacks the caller supplied take precedence
        // over this helper.
        if (selectConfig.getImagePreviewConfig().getPreviewImageCallback() == null) {
            selectConfig.getImagePreviewConfig().setPreviewImageCallback(this);
        }

        if (selectConfig.getImagePreviewConfig().getEditConfig().getEditImageCallback() == null) {
            selectConfig.getImagePreviewConfig().getEditConfig().setEditImageCallback(this);
        }

        RABImageSelectHelper.getInstance().selectAlbum(this.mContext, selectConfig, callback);
    }

    public void selectAlbum(ResultListPathCallback callback) {
        ImageSelectConfig imageSelectConfig = new ImageSelectConfig();
        // Sets both callbacks unconditionally, because the config is freshly built here.
        imageSelectConfig.getImagePreviewConfig().setPreviewImageCallback(this).getEditConfig().setEditImageCallback(this);
        this.selectAlbum(imageSelectConfig, callback);
    }

    @Override
    public void editImage(String path, ImageEditConfig editImageConfig, ResultBitmapCallback callback) {
        // Plain delegation with no callback defaulting, since editing opens no further preview or
        // edit step.
        RABImageEditHelper.getInstance().editImage(this.mContext, path, editImageConfig, callback);
    }

    @Override
    public void editImage(Bitmap bitmap, ImageEditConfig editImageConfig, ResultBitmapCallback callback) {
        RABImageEditHelper.getInstance().editImage(this.mContext, bitmap, editImageConfig, callback);
    }

    @Override
    public void previewImage(List<RABImage> images, int currentIndex, ImagePreviewConfig previewImageConfig, ResultListRABImageCallback callback) {
        // This variant takes RABImage items and a result callback, so the select flag is left as
        // configured.
        if (previewImageConfig.getEditConfig().getEditImageCallback() == null) {
            previewImageConfig.getEditConfig().setEditImageCallback(this);
        }

        RABImagePreviewHelper.getInstance().previewImage(this.mContext, images, currentIndex, previewImageConfig, callback);
    }

    @Override
    public void previewImage(List<String> images, int currentIndex, ImagePreviewConfig previewImageConfig) {
        if (previewImageConfig.getEditConfig().getEditImageCallback() == null) {
            previewImageConfig.getEditConfig().setEditImageCallback(this);
        }

        // Without a result callback, selection is forced off for path-list previews.
        previewImageConfig.setSelectAble(false);
        RABImagePreviewHelper.getInstance().previewImage(this.mContext, images, currentIndex, previewImageConfig);
    }

    @Override
    public void previewImage(Bitmap bitmap, ImagePreviewConfig previewImageConfig) {
        if (previewImageConfig.getEditConfig().getEditImageCallback() == null) {
            previewImageConfig.getEditConfig().setEditImageCallback(this);
        }

        previewImageConfig.setSelectAble(false);
        // A single bitmap is shown view-only; the edit callback is still defaulted above before
        // editing is switched off.
        previewImageConfig.setEditAble(false);
        RABImagePreviewHelper.getInstance().previewImage(this.mContext, bitmap, previewImageConfig);
    }

    @Override
    public void openCamera(CameraConfig.SingleConfig singleConfig, ResultBitmapCallback callback) {
        if (singleConfig.getEditConfig().getEditImageCallback() == null) {
            singleConfig.getEditConfig().setEditImageCallback(this);
        }

        RABCameraHelper.getInstance().openCamera(this.mContext, singleConfig, callback);
    }

    @Override
    public void openCamera(CameraConfig.SingleConfig singleConfig, ResultUriCallback callback) {
        if (singleConfig.getEditConfig().getEditImageCallback() == null) {
            singleConfig.getEditConfig().setEditImageCallback(this);
        }

        RABCameraHelper.getInstance().openCamera(this.mContext, singleConfig, callback);
    }

    @Override
    public void openCamera(CameraConfig.MultiConfig multiConfig, ResultListPathCallback callback) {
        if (multiConfig.getImagePreviewConfig().getPreviewImageCallback() == null) {
            multiConfig.getImagePreviewConfig().setPreviewImageCallback(this);
        }

        // Unlike the other overrides, the edit callback is defaulted only when the preview step is
        // editable.
        if (multiConfig.getImagePreviewConfig().isEditAble() && multiConfig.getImagePreviewConfig().getEditConfig().getEditImageCallback() == null) {
            multiConfig.getImagePreviewConfig().getEditConfig().setEditImageCallback(this);
        }

        RABCameraHelper.getInstance().openCamera(this.mContext, multiConfig, callback);
    }

    private void cleanTempRabImages() throws Exception {
        // A null app, or a cache path that is null, absent or not a directory, counts as not
        // initialised and throws.
        if (Utils.getApp() == null || RABImageConstants.IMAGE_CACHE_PATH == null || !RABImageConstants.IMAGE_CACHE_PATH.exists() || !RABImageConstants.IMAGE_CACHE_PATH.isDirectory()) {
            throw new Exception("u should init first!");
        }

        // On the main thread the file walk is handed to ThreadTask so disk I/O does not block the
        // caller; on any other thread it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadTask.getInstance().executorThread(() -> {
                this.deleteFileWithFilter();
            }, 1);
        } else {
            this.deleteFileWithFilter();
        }
    }

    private void deleteFileWithFilter() {
        // The checks are repeated because this can run later on a worker thread, after the
        // directory has changed.
        File dir = RABImageConstants.IMAGE_CACHE_PATH;
        if (dir == null) {
            return;
        } else if (!dir.exists()) {
            return;
        } else if (!dir.isDirectory()) {
            return;
        }

        // remove cached files older than six hours
        this.deleteFile(dir, (file) -> {
            long nowTime = System.currentTimeMillis();
            long lastModified = file.lastModified();
            // 21600000 ms is 6 × 60 × 60 × 1000. A file last modified 7 hours ago has an age of
            // 25200000, which is over the limit, so it is deleted. A file aged exactly 21600000 is
            // kept, because the comparison is strict.
            return file.isFile() && nowTime - lastModified > 21600000L;
        });
    }


    /**
     * Recurses depth-first and deletes matching files only; directories are descended into but
     * never removed. A null listing, when the path is unreadable or not a directory, or an empty
     * listing does nothing.
     */
    private void deleteFile(File rootFile, FileFilter filter) {
        File[] files = rootFile.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (filter.accept(file) && file.exists() && file.isFile()) {
                    // The result of delete is ignored, so a file that cannot be removed is
                    // silently skipped and will be tried again on the next cleanup.
                    file.delete();
                } else if (file.isDirectory()) {
                    this.deleteFile(file, filter);
                }
            }

        }
    }
}
