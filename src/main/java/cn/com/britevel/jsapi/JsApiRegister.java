/*
 * Registers two native handlers with CommonBridge, one for image preview and one for choosing
 * images, and routes each request by its hook name. A choose request is parsed into
 * ChooseImageParams and sent to the album, the camera or a small chooser dialog, and the returned
 * file paths go to imageResultDispose. That method either hands back the paths or decodes,
 * optionally compresses and Base64-encodes each readable file under a loading dialog. Results
 * reach the page through onSuccess or onFailure on the callback that came with the request.
 */
package cn.com.britevel.jsapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.britevel.commonlib.common.CommonBridge;
import cn.com.britevel.commonlib.common.ICallNativeRequest;
import cn.com.britevel.commonlib.common.ICallNativeResult;
import cn.com.britevel.commonlib.utils.ThreadTask;
import cn.com.britevel.rabimagebaselib.customview.LoadingDialog;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;
import cn.com.britevel.rabimagebaselib.util.ImageUtils;
import cn.com.britevel.rabimageintegration.RABImageHelper;
import cn.com.britevel.rabimagepreview.RABImagePreviewHelper;
import cn.com.britevel.rabimagepreview2.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类负责在同一处注册提供给h5使用的原生功能
 */

public class JsApiRegister {
    /**
     * The hook names also serve as the switch keys in handleRequest, so renaming a constant
     * changes both registration and routing together.
     */
    private static final String RAB_PHOTO_KIT_CHOOSE_IMAGE = "rab_photo_kit_choose_image";//相机拍摄及照片选择接口
    private static final String RAB_COMMON_PREVIEW_IMAGE = "rab_common_preview_image";//图片预览接口

    /**
     * Registers one anonymous ICallNativeRequest per hook; each captures its own final hook
     * string, which lets a single handleRequest tell the two kinds of call apart.
     */
    public void register() {
        List<String> hookList = new ArrayList<>();
        hookList.add(RAB_COMMON_PREVIEW_IMAGE);
        hookList.add(RAB_PHOTO_KIT_CHOOSE_IMAGE);
        for (final String hook : hookList) {
            CommonBridge.getInstance().callNativeRegister(hook, new ICallNativeRequest() {
                @Override
                public void callNativeRequest(Activity activity, String params, ICallNativeResult callback) {
                    handleRequest(activity, hook, params, callback);
                }
            });
        }
    }

    private void handleRequest(Activity activity, String hook, String params, ICallNativeResult callback) {
        // Only the two hooks registered above are routed here.
        switch (hook) {
            case RAB_PHOTO_KIT_CHOOSE_IMAGE:
                chooseImage(activity, params, callback);
                break;
            case RAB_COMMON_PREVIEW_IMAGE:
                previewImage(activity, params, callback);
                break;
        }
    }

    /**
     * 拍照或照片选择
     *
     * @param mActivity              框架的activity对象
     * @param params                 js传入的参数
     * @param iCommonResultCallback 处理结果的回调
     */
    private void chooseImage(final Activity mActivity, String params, final ICallNativeResult iCommonResultCallback) {
        // Empty input fails at once; otherwise fastjson maps the JSON keys onto the
        // ChooseImageParams setters.
        if (TextUtils.isEmpty(params)) {
            iCommonResultCallback.onFailure("参数不全");
            return;
        }
        //json 转javabean
        final ChooseImageParams chooseImageParams = JSON.parseObject(params, ChooseImageParams.class);
        if (chooseImageParams == null) {
            iCommonResultCallback.onFailure("参数格式异常");
            return;
        }
        List<String> sourceType = chooseImageParams.getSourceType();
        // A single album or camera entry skips the dialog and an unknown single entry fails.
        // Example: ["camera"] opens the camera, while ["album","camera"] or a missing list shows
        // the chooser.
        if (sourceType != null && sourceType.size() == 1) {
            String srcType = sourceType.get(0);
            if (TextUtils.equals(srcType, "album")) {
                getImagesByAlbum(mActivity, iCommonResultCallback, chooseImageParams);
            } else if (TextUtils.equals(srcType, "camera")) {
                getImageByCamera(mActivity, iCommonResultCallback, chooseImageParams);
            } else {
                iCommonResultCallback.onFailure("参数格式异常");
            }
        } else {
            // Each button starts its source and then dismisses the dialog; dismiss does not fire
            // the cancel listener, so the page is answered by the picker rather than by onCancel.
            final Dialog dialog = new Dialog(mActivity);
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.photo_pick, null);

            inflate.findViewById(R.id.tv_photo_open_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImageByCamera(mActivity, iCommonResultCallback, chooseImageParams);
                    dialog.dismiss();
                }
            });
            inflate.findViewById(R.id.tv_photo_open_open_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImagesByAlbum(mActivity, iCommonResultCallback, chooseImageParams);
                    dialog.dismiss();
                }
            });
            // Closing the chooser with back or an outside tap answers the page too.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    iCommonResultCallback.onFailure("已取消");
                }
            });
            //拿到Dialog的Window, 修改Window的一些属性
            dialog.setContentView(inflate);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Fixed width of 800 pixels, written into the window attributes after setContentView
            // and before show.
            layoutParams.width = 800;
            window.setAttributes(layoutParams);
            dialog.show();
        }
    }

    /**
     * 图片预览
     */
    private void previewImage(Activity mActivity, String params, final ICallNativeResult iCommonResultCallback) {
        if (TextUtils.isEmpty(params)) {
            iCommonResultCallback.onFailure("参数不完整或格式异常！");
            return;
        }
        ImgPreParamsBean imgPreParamsBean = JSON.parseObject(params, ImgPreParamsBean.class);
        if (imgPreParamsBean == null) {
            iCommonResultCallback.onFailure("参数不完整或格式异常！");
            return;
        }
        //图片预览配置
        ImagePreviewConfig config = new ImagePreviewConfig();
        //是否全屏显示
        config.setFullScreen(imgPreParamsBean.isFullScreen());
        //设置初次显示的图片索引
        int indexOf = imgPreParamsBean.getResourceList().indexOf(imgPreParamsBean.getSelectedItem());
        //调用图片预览功能
        RABImagePreviewHelper.getInstance().previewImage(mActivity, imgPreParamsBean.getResourceList(), indexOf, config);
        // Success is sent with an empty object right after the preview is launched, not when the
        // user closes it.
        JSONObject jsonObject = new JSONObject();
        iCommonResultCallback.onSuccess(jsonObject);
    }

    /**
     * 从相册选择图片
     */
    private void getImagesByAlbum(final Activity mActivity, final ICallNativeResult iCommonResultCallback, final ChooseImageParams chooseImageParams) {
        //剪切配置信息
        ChooseImageParams.EditorInfoBean editorInfoBean = chooseImageParams.getEditorInfo();
        //创建相册照片选取配置管理类
        ImageSelectConfig mConfigSelector = RABImageHelper.getInstance().selectAlbum();
        // The selector's own preview and edit config objects are modified and then set back, so
        // crop values travel with the selection request.
        ImagePreviewConfig imagePreviewConfig = mConfigSelector.getImagePreviewConfig();
        ImageEditConfig editConfig = imagePreviewConfig.getEditConfig();
        //配置剪切参数
        if (editorInfoBean != null) {
            imagePreviewConfig.setEditAble(editorInfoBean.isEnableEditMode());//设置是否开启编辑模式
            editConfig.setTailorWidth(editorInfoBean.getCropWidth())
                    .setTailorHeight(editorInfoBean.getCropHeight());//设置剪切宽高
        }
        imagePreviewConfig.setEditConfig(editConfig);
        // count caps how many images can be picked; previewing is switched on for every album
        // request.
        mConfigSelector.setMaxSelectCount(chooseImageParams.getCount())//设置最大选择数量
                .setPreviewAble(true)//开启预览
                .setImagePreviewConfig(imagePreviewConfig);
        // The picker ends either in the shared imageResultDispose or in onFailure carrying the
        // exception message.
        mConfigSelector.select(new ResultListPathCallback() {
            @Override
            public void resultImageList(ArrayList<String> pathList) {
                imageResultDispose(mActivity, pathList, chooseImageParams, iCommonResultCallback);
            }

            @Override
            public void resultException(Exception e) {
                iCommonResultCallback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * 相机拍摄
     */
    private void getImageByCamera(final Activity mActivity, final ICallNativeResult iCommonResultCallback, final ChooseImageParams chooseImageParams) {
        //剪切配置信息
        ChooseImageParams.EditorInfoBean editorInfoBean = chooseImageParams.getEditorInfo();
        //创建相机拍照配置管理类--多拍模式
        CameraConfig.MultiConfig multiConfig = RABImageHelper
                .getInstance()
                .openCamera()
                .withRABCameraMulti();
        // Same crop handling as the album path, applied to the multi-shot camera, where count
        // becomes the maximum number of photos.
        ImagePreviewConfig imagePreviewConfig = multiConfig.getImagePreviewConfig();
        ImageEditConfig editConfig = imagePreviewConfig.getEditConfig();
        //配置剪切参数
        if (editorInfoBean != null) {
            imagePreviewConfig.setEditAble(editorInfoBean.isEnableEditMode());//设置是否开启编辑模式
            editConfig.setTailorWidth(editorInfoBean.getCropWidth())
                    .setTailorHeight(editorInfoBean.getCropHeight());//设置剪切宽高
        }
        imagePreviewConfig.setEditConfig(editConfig);
        multiConfig.setPreviewAble(true)
                .setMaxPhotoSize(chooseImageParams.getCount())
                .setImagePreviewConfig(imagePreviewConfig);
        // Camera results take the same route as album results, so imageResultDispose handles both
        // sources identically.
        multiConfig.open(new ResultListPathCallback() {
            @Override
            public void resultImageList(ArrayList<String> pathList) {
                imageResultDispose(mActivity, pathList, chooseImageParams, iCommonResultCallback);
            }

            @Override
            public void resultException(Exception e) {
                iCommonResultCallback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * 图片处理并返回
     */
    private void imageResultDispose(Activity mActivity, final ArrayList<String> pathList, final ChooseImageParams chooseParams, final ICallNativeResult iCommonResultCallback) {
        // Both containers are final so the worker runnable can fill them; the array is stored
        // under images when processing ends.
        final JSONObject jsonObject = new JSONObject();
        final JSONArray jsonArray = new JSONArray();

        // Return type 1 sends the paths untouched as imageIds, copying the list into a JSONArray
        // through a JSON string; no file is read and no loading dialog appears.
        if (chooseParams.getReturnType() == 1) {
            jsonObject.put("imageIds", JSONArray.parseArray(JSON.toJSONString(pathList)));
            //提交数据到框架
            ThreadTask.getInstance().executorOnUIThread(new Runnable() {
                @Override
                public void run() {
                    submitJsBridgeCallback(jsonObject, iCommonResultCallback);
                }
            });
        } else {
            // The loading dialog is shown before the work is queued and is dismissed in the same
            // UI runnable that delivers the result.
            LoadingDialog.getInstance().showDialog(mActivity, "图片处理中，请稍后...");
            ThreadTask.getInstance().executorThread(new Runnable() {
                @Override
                public void run() {
                    //图像压缩处理
                    ChooseImageParams.CompressStepBean compressStep = chooseParams.getCompressStep();
                    ChooseImageParams.CompressInfoBean compressInfo = chooseParams.getCompressInfo();
                    // The step chain applies only when its flag is true and it has at least one
                    // step; otherwise compressInfo is checked, and with neither each file is
                    // encoded as-is.
                    if (compressStep != null && compressStep.isIsCompressed() && compressStep.getSteps() != null && compressStep.getSteps().size() > 0) {
                        List<ChooseImageParams.CompressStepBean.StepsBean> compressStepSteps = compressStep.getSteps();
                        //链式压缩处理
                        for (String filePath : pathList) {
                            // Empty paths and files that cannot be decoded are skipped, so images
                            // can hold fewer entries than pathList.
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            Bitmap image = BitmapFactory.decodeFile(filePath);
                            if (image == null) {
                                continue;
                            }
                            // Steps run in list order, each feeding its output Bitmap into the
                            // next.
                            for (ChooseImageParams.CompressStepBean.StepsBean step : compressStepSteps) {
                                if (step == null) {
                                    continue;
                                }
                                String compressPara = step.getCompressPara();
                                if (TextUtils.isEmpty(compressPara) || TextUtils.equals("0", compressPara)) {
                                    continue;
                                }
                                int compressType = step.getCompressType();
                                switch (compressType) {
                                    case 1:
                                        // Example: compressPara 0.7 gives quality 70.
                                        image = ImageUtils.compressByQuality(image, (int) (Double.parseDouble(compressPara) * 100));
                                        break;
                                    case 2:
                                        // The fraction is turned into a whole divisor: 0.5 gives
                                        // 2, and 0.3 gives 3 after truncation.
                                        image = ImageUtils.compressByScale(image, (int) (1 / Double.parseDouble(compressPara)));
                                        break;
                                    case 3:
                                        // compressPara is a size here; a decimal is truncated.
                                        // The Base64 result is decoded
                                        // back into a Bitmap so later steps can keep working on
                                        // it.
                                        String condensedBase64 = ImageUtils.condenseToTargetSizeAndConvertBase64(image, (int) Double.parseDouble(compressPara));
                                        byte[] decode = Base64.decode(condensedBase64, Base64.DEFAULT);
                                        image = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                        break;
                                    case 4:
                                        // When compressPara2 is empty or "0" the image passes
                                        // through this step unchanged.
                                        String compressPara2 = step.getCompressPara2();
                                        if (!TextUtils.isEmpty(compressPara2) && !TextUtils.equals("0", compressPara2)) {
                                            // Both values are sizes; decimals are truncated.
                                            image = ImageUtils.compressByScale(image, (int) Double.parseDouble(compressPara), (int) Double.parseDouble(compressPara2));
                                        }
                                    default:
                                        break;
                                }
                            }
                            // decodeByteArray in type 3 can return null, and such a file is left
                            // out of the result.
                            if (image == null) {
                                continue;
                            }
                            // The final Bitmap is recycled once its Base64 string has been added.
                            String encode = ImageUtils.bitmap2Base64(image);
                            jsonArray.add(encode);
                            image.recycle();
                        }
                    } else {
                        if (compressInfo != null && compressInfo.isIsCompressed()) {
                            String compressPara = compressInfo.getCompressPara();
                            // Empty compressPara becomes 1, giving quality 100 for type 1 and
                            // divisor 1 for type 2; a non-numeric value makes parseDouble throw
                            // NumberFormatException.
                            double compressionRatio = Double.parseDouble(TextUtils.isEmpty(compressPara) ? "1" : compressPara);
                            int compressType = compressInfo.getCompressType();
                            //压缩处理
                            for (String filePath : pathList) {
                                if (TextUtils.isEmpty(filePath)) {
                                    continue;
                                }
                                Bitmap image = BitmapFactory.decodeFile(filePath);
                                if (image == null) {
                                    continue;
                                }
                                Bitmap compressBitmap = null;
                                // compressBitmap stays null for type 3 and unknown codes; type 3
                                // adds its Base64 directly, while unknown codes add nothing for
                                // this file.
                                switch (compressType) {
                                    case 1:
                                        compressBitmap = ImageUtils.compressByQuality(image, (int) (compressionRatio * 100));
                                        break;
                                    case 2:
                                        compressBitmap = ImageUtils.compressByScale(image, (int) (1 / compressionRatio));
                                        break;
                                    case 3:
                                        //compressPara 表示压缩后的大小
                                        String base64 = ImageUtils.condenseToTargetSizeAndConvertBase64(image, (int) (compressionRatio));
                                        jsonArray.add(base64);
                                        break;
                                }
                                // The decoded source is recycled here in every case, after any
                                // compressed copy has been produced.
                                image.recycle();
                                if (compressBitmap == null) {
                                    continue;
                                }
                                String compressedBase64 = ImageUtils.bitmap2Base64(compressBitmap);
                                jsonArray.add(compressedBase64);
                                compressBitmap.recycle();
                            }
                        } else {
                            // Without compression each decodable file is encoded at its decoded
                            // size and quality settings of bitmap2Base64.
                            for (String filePath : pathList) {
                                Bitmap image = BitmapFactory.decodeFile(filePath);
                                if (image == null) {
                                    continue;
                                }
                                String encode = ImageUtils.bitmap2Base64(image);
                                jsonArray.add(encode);
                                image.recycle();
                            }
                        }
                    }
                    // images is set only after the loop, so the page receives the complete list in
                    // one answer.
                    jsonObject.put("images", jsonArray);
                    ThreadTask.getInstance().executorOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            submitJsBridgeCallback(jsonObject, iCommonResultCallback);
                            LoadingDialog.getInstance().dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * 提交数据给框架（主线程执行）
     */
    private void submitJsBridgeCallback(JSONObject jsonObject, ICallNativeResult iCommonResultCallback) {
        // Single point where chooser results reach the page; both callers post it through
        // executorOnUIThread.
        iCommonResultCallback.onSuccess(jsonObject);
    }

}
