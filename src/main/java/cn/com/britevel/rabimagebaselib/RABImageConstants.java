/*
 * Holds the image library's string constants and IMAGE_CACHE_PATH, a File named by RAB_TEMP under
 * the app's external cache directory.
 */
package cn.com.britevel.rabimagebaselib;

import cn.com.britevel.commonlib.utils.Utils;

import java.io.File;

public interface RABImageConstants {
    /**
     * 拼接type
     */
    String RAB_TEMP = "rab_temp";
    /**
     * This field is evaluated when the interface is initialized. Reading the String constants does
     * not trigger that, because they are compile-time constants. Utils.getApp() must therefore be
     * ready by the first read of this field.
     */
    public static File IMAGE_CACHE_PATH =  new File(Utils.getApp().getExternalCacheDir().getAbsolutePath() + File.separator + RAB_TEMP);
    String RAB_CAMERA = "rab_camera";
    String IS_SINGLE_SELECT = "is_single";

    String MAX_SELECT_COUNT = "max_select_count";
    /**
     * 图片选择页面的配置
     */
    String IMAGE_CONFIG = "image_config";
    String RAB_IMAGE_EDIT = "rab_image_edit";
    String PREVIEW_EDIT_DONE = "preview_edit_done";
    String IS_PREVIEW_ONLY = "is_Preview_only";
    String IS_EDIT_ABLE = "is_edit_able";
    String IMAGE_PREVIEW_IS_SELECT_MODE = "image_preview_is_select_mode";
    String IS_CONFIRM = "is_confirm";

    String POSITION = "position";
}
