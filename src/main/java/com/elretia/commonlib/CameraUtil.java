package com.elretia.commonlib;

import com.elretia.rig.base.BaseApplication;
import com.zalbetix.customcamera.CameraManager;

import java.util.List;

/**
 * Description：打开多张拍照的相机（com.zalbetix.customcamera），type 1 为实时列表，0 为最终列表
 */
public class CameraUtil {

    public static void openMultipleCamera(int maxPhotoCount, int changeRealTime, List<String> previewPhotoPathList,
                                          KeepAliveListener<List<String>, Exception> listener) {
        CameraManager.openCamera(BaseApplication.getInstance(), maxPhotoCount, changeRealTime, previewPhotoPathList,
                new CameraManager.CameraCallback() {
                    @Override
                    public void callback(List<String> pics, int type) {
                        listener.onSuccess(pics, type);
                    }

                    @Override
                    public void error(Exception e) {
                        listener.onFail(e);
                    }
                });
    }
}
