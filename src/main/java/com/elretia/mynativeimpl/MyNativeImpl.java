/*
 * Exposes native device features to uni-app JavaScript. Each @UniJSMethod parses its JSON argument
 * with fastjson, does its work through a helper, activity or SDK, and most answer through the
 * UniJSCallback with a serialized UniAppResponse whose first argument is the success flag.
 * Failures mostly go through returnErrorMsg; renameFile and generateUUID instead return their
 * string directly. Camera, location and Bluetooth features check the runtime permission first.
 * When it is missing they request it and fail at once, so the JS side must call again after the
 * user grants it. Many results arrive later from listeners. isInsideFolder guards the file names
 * used when watermarking and renaming.
 */
package com.elretia.mynativeimpl;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elretia.bluetoothprinter.BluetoothPrintActivity;
import com.elretia.bluetoothprinter.PrintDataBean;
import com.elretia.commonlib.BaseNetworkUtil;
import com.elretia.commonlib.CameraUtil;
import com.elretia.commonlib.FilePickerActivity;
import com.elretia.commonlib.ImageUtil;
import com.elretia.commonlib.KeepAliveListener;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.LocationManager;
import com.elretia.commonlib.ObsUtil;
import com.elretia.commonlib.ScanCodeActivity;
import com.elretia.commonlib.TextToSpeechHelper2;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.bean.ObsFileUploadInfo;
import com.elretia.commonlib.bean.ObsSignedUrlFileUploadResult;
import com.elretia.commonlib.bean.SelectPoiResponse;
import com.elretia.commonlib.bean.TextToSpeechConfig;
import com.elretia.commonlib.map.MapActivity;
import com.elretia.commonlib.map.SelectPoiActivity;
import com.elretia.facedetect.seeta.silentliving.OnCompareListener;
import com.elretia.facedetect.seeta.silentliving.OnDetectListener;
import com.elretia.mynativeimpl.bean.AddWatermarkForImages;
import com.elretia.mynativeimpl.bean.BaseNetworkRequest;
import com.elretia.mynativeimpl.bean.Coordinate;
import com.elretia.mynativeimpl.bean.DateTimeSelectorRequest;
import com.elretia.mynativeimpl.bean.FaceCompareRequest;
import com.elretia.mynativeimpl.bean.GetMiniAppUserInfoRequest;
import com.elretia.mynativeimpl.bean.Location;
import com.elretia.mynativeimpl.bean.NavigateRequest;
import com.elretia.mynativeimpl.bean.OpenCameraRequest;
import com.elretia.mynativeimpl.bean.RenameFileBean;
import com.elretia.mynativeimpl.bean.SearchPoiRequest;
import com.elretia.mynativeimpl.bean.SpeakTextRequest;
import com.elretia.mynativeimpl.bean.UniAppResponse;
import com.elretia.mynativeimpl.bean.UploadFileListRequest2;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.widget.PermissionsUtils;

import io.dcloud.feature.sdk.DCUniMPPermissionUtil;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import siren.ocean.recognize.DetectMatchManager;

public class MyNativeImpl extends UniModule {
    private static final String TAG = "MyNativeImpl";

    /**
     * 给前端传入的图片添加水印
     *
     * @param jsonStr  前端传入参数
     * @param callback 回调结果
     */
    @UniJSMethod(uiThread = true)
    public void addWatermarkForImages(String jsonStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + jsonStr);
        // A blank argument and an array that parses to nothing both get the same missing-parameter
        // failure before any file is touched.
        if (TextUtils.isEmpty(jsonStr)) {
            returnErrorMsg(callback, "缺少参数");
            return;
        }
        List<AddWatermarkForImages> arrays = JSON.parseArray(jsonStr, AddWatermarkForImages.class);
        if (arrays == null || arrays.size() < 1) {
            returnErrorMsg(callback, "缺少参数");
            return;
        }
        // Holds one result map per input entry, in input order. An entry that fails is recorded in
        // its own map; it never stops the loop or changes the overall success flag.
        List<Map<String, Object>> mapResult = new ArrayList<>(arrays.size());
        for (AddWatermarkForImages modify : arrays) {
            String newImageName = modify.getNewImageName();
            if (TextUtils.isEmpty(newImageName)) {
                // Without a requested name, a random one is made: a UUID with its four hyphens
                // removed leaves 32 hex characters, then .jpg is appended.
                newImageName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            }
            File oldImageFile = new File(modify.getOldImagePath());
            // The watermarked copy always goes in the source's directory; only the file name comes
            // from the caller.
            File newImageFile = new File(oldImageFile.getParentFile(), newImageName);
            String newImagePath = newImageFile.getAbsolutePath();
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("oldImagePath", modify.getOldImagePath());
            try {
                // Names that resolve outside that directory, such as ../x.jpg, are thrown as an
                // exception so the catch below records them like any other failure.
                if (!isInsideFolder(oldImageFile.getParentFile(), newImageFile)) {
                    throw new IOException("新文件名无效");
                }
                // The path reported back is the one ImageUtil returns, not the requested
                // newImagePath.
                String realNewImagePath = ImageUtil.addWatermark(mUniSDKInstance.getContext(), modify.getOldImagePath(), modify.getWatermarkText(), newImagePath);
                resultMap.put("isSuccess", true);
                resultMap.put("newImagePath", realNewImagePath);
            } catch (Exception e) {
                resultMap.put("isSuccess", false);
                resultMap.put("newImagePath", "");
                // isSuccess and newImagePath are present on both paths; errorMsg appears only on
                // failure.
                resultMap.put("errorMsg", e.getMessage());
            } finally {
                // A set isDeleteOldImage removes the source only once its watermarked copy was
                // written, so a failure keeps the user's photo.
                if (modify.isDeleteOldImage() && Boolean.TRUE.equals(resultMap.get("isSuccess"))) {
                    Log.i(TAG, "删除成功：" + oldImageFile.delete());
                }
            }
            mapResult.add(resultMap);
        }
        // There is one reply for the whole batch, sent after every entry has been tried.
        if (callback != null) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(true, mapResult, null)));
        }
    }

    /**
     * 文件重命名
     *
     * @param requestStr 前端传入的文件路径，新的文件名
     * @return 文件新的全路径
     */
    @UniJSMethod(uiThread = false)
    public String renameFile(String requestStr) {
        // Runs off the UI thread and returns the serialized UniAppResponse as the call's result
        // instead of using a callback.
        Log.d(TAG, "方法入参：" + requestStr);
        UniAppResponse<String, String> response = new UniAppResponse<>();
        if (TextUtils.isEmpty(requestStr)) {
            return JSON.toJSONString(new UniAppResponse(false, null, "缺少参数"));
        }
        RenameFileBean bean = JSON.parseObject(requestStr, RenameFileBean.class);
        // Both the source path and the new file name are required.
        if (TextUtils.isEmpty(bean.getOldFilePath())
                || TextUtils.isEmpty(bean.getNewFileName())) {
            return JSON.toJSONString(new UniAppResponse(false, null, "缺少参数"));
        }
        File oldFile = new File(bean.getOldFilePath());
        // Only an existing regular file can be renamed; a directory is refused.
        if (!oldFile.exists() || !oldFile.isFile()) {
            return JSON.toJSONString(new UniAppResponse(false, null, "文件不存在或者不是文件"));
        }
        // The new name is resolved against the old file's directory, so a plain name keeps the
        // file where it is. A name reaching a subfolder still passes isInsideFolder, while
        // ../a.txt is rejected.
        File newFile = new File(oldFile.getParentFile(), bean.getNewFileName());
        if (!isInsideFolder(oldFile.getParentFile(), newFile)) {
            return JSON.toJSONString(new UniAppResponse(false, null, "新文件名无效"));
        }
        // A file that already has the target name is never overwritten; the call fails instead.
        if (newFile.exists() && newFile.isFile()) {
            return JSON.toJSONString(new UniAppResponse(false, null, "新名字已经有对应的文件存在"));
        }
        // renameTo reports failure only as false, so no cause is available and a generic message
        // is returned.
        if (!oldFile.renameTo(newFile)) {
            return JSON.toJSONString(new UniAppResponse(false, null, "基座错误，请联系管理员"));
        }
        // On success, data is the absolute path of the renamed file.
        return JSON.toJSONString(new UniAppResponse(true, newFile.getAbsolutePath(), null));
    }

    /**
     * 生成UUID唯一标识
     *
     * @param requestStr 无用入参
     * @return 生成的UUID
     */
    @UniJSMethod(uiThread = false)
    public String generateUUID(String requestStr) {
        // The argument is ignored. A 36-character UUID minus its 4 hyphens gives a 32-character
        // hex string.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取当前位置，经纬度
     */
    @UniJSMethod(uiThread = true)
    public void getLocation(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // The shared LocationManager gets the application context. The reply comes later from this
        // listener, not from the method's return.
        LocationManager.getInstance(mUniSDKInstance.getContext().getApplicationContext())
                .startLocation(new Listener<AMapLocation, String>() {
                    @Override
                    public void onSuccess(AMapLocation t) {
                        if (callback != null) {

                            // Fields are copied one by one, so the JS side gets exactly these
                            // keys. errorCode and errorInfo are passed through as the location
                            // result reports them.
                            JSONObject jsonObject = new JSONObject(16);
                            jsonObject.put("latitude", t.getLatitude());
                            jsonObject.put("longitude", t.getLongitude());
                            jsonObject.put("province", t.getProvince());
                            jsonObject.put("coordType", t.getCoordType());
                            jsonObject.put("city", t.getCity());
                            jsonObject.put("district", t.getDistrict());
                            jsonObject.put("cityCode", t.getCityCode());
                            jsonObject.put("adCode", t.getAdCode());
                            jsonObject.put("address", t.getAddress());
                            jsonObject.put("country", t.getCountry());
                            jsonObject.put("poiName", t.getPoiName());
                            jsonObject.put("street", t.getStreet());
                            jsonObject.put("streetNum", t.getStreetNum());
                            jsonObject.put("aoiName", t.getAoiName());
                            jsonObject.put("errorCode", t.getErrorCode());
                            jsonObject.put("errorInfo", t.getErrorInfo());
                            jsonObject.put("description", t.getDescription());
                            jsonObject.put("locationType", t.getLocationType());
                            jsonObject.put("conScenario", t.getConScenario());
                            // IgnoreNonFieldGetter stops fastjson from serializing getters that
                            // have no matching field.
                            callback.invoke(JSON.toJSONString(new UniAppResponse(true, jsonObject, null), SerializerFeature.IgnoreNonFieldGetter));
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        // The location helper's failure text becomes errorMsg.
                        returnErrorMsg(callback, s);

                    }
                });

    }

    /**
     * 获取当前终端信息
     *
     * @param requestStr 无用参数
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void getTerminalInfo(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // Numbers such as the SDK level, battery, timestamp and coordinates are stored as strings,
        // so the JS side sees one value type.
        Map<String, Object> resultMap = new HashMap<>(16);
        Context context = mUniSDKInstance.getContext().getApplicationContext();
        resultMap.put("systemVersion", Build.VERSION.SDK_INT + "");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network and one reported unavailable both give an empty networking value.
        if (networkInfo != null && networkInfo.isAvailable()) {
            resultMap.put("networking", networkInfo.getTypeName());
        } else {
            resultMap.put("networking", "");
        }
        resultMap.put("system", "Android");
        resultMap.put("manufacturer", Build.MANUFACTURER);
        resultMap.put("model", Build.MODEL);
        resultMap.put("brand", Build.BRAND);
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage; 57 is sent as the
        // string 57.
        int dumpEnergy = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        resultMap.put("dumpEnergy", dumpEnergy + "");
        // Milliseconds since the epoch at the time the map is built, not when locating finishes.
        resultMap.put("timeStamp", System.currentTimeMillis() + "");
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            resultMap.put("versionName", pkg.versionName);
            // Up to Android P the int versionCode field is read; above it the long version code is
            // used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                resultMap.put("versionCode", pkg.versionCode + "");
            }else {
                resultMap.put("versionCode", pkg.getLongVersionCode() + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        LocationManager locationManager = LocationManager.getInstance(context);
        // The location keys are set to empty strings first, so they exist in the reply even when
        // locating fails or there is no manager.
        resultMap.put("longitude", "");
        resultMap.put("latitude", "");
        resultMap.put("address", "");
        // Without a location manager, the reply is sent at once with the empty location values.
        if (null == locationManager) {
            if (callback != null) {
                callback.invoke(JSON.toJSONString(new UniAppResponse(true, resultMap, null)));
            }
        } else {
            // Both outcomes reply through onComplete with success true. A failed fix only leaves
            // the location fields empty; it does not fail the call.
            locationManager.startLocation(new Listener<AMapLocation, String>() {
                @Override
                public void onSuccess(AMapLocation t) {
                    resultMap.put("longitude", t.getLongitude() + "");
                    resultMap.put("latitude", t.getLatitude() + "");
                    resultMap.put("address", t.getAddress());
                    onComplete(resultMap);
                }

                @Override
                public void onFail(String s) {
                    onComplete(resultMap);
                }

                // The parameter shadows the captured outer map but is passed that same object.
                private void onComplete(Map<String, Object> resultMap) {
                    if (callback != null) {
                        callback.invoke(JSON.toJSONString(new UniAppResponse(true, resultMap, null)));
                    }
                }
            });

        }
    }

    /**
     * 获取当前应用的基本信息
     *
     * @param requestStr 无用参数
     * @param callback   回调函数
     */
    @UniJSMethod(uiThread = true)
    public void getBaseInfo(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // Same device and package fields as getTerminalInfo, without battery, timestamp or
        // location, and the reply is sent at once.
        Map<String, Object> resultMap = new HashMap<>(16);
        Context context = mUniSDKInstance.getContext().getApplicationContext();
        resultMap.put("systemVersion", Build.VERSION.SDK_INT + "");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            resultMap.put("networking", networkInfo.getTypeName());
        } else {
            resultMap.put("networking", "");
        }
        resultMap.put("system", "Android");
        resultMap.put("manufacturer", Build.MANUFACTURER);
        resultMap.put("model", Build.MODEL);
        resultMap.put("brand", Build.BRAND);
        // Any exception while reading package info is swallowed, which leaves versionName and
        // versionCode out of the reply.
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            resultMap.put("versionName", pkg.versionName);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                resultMap.put("versionCode", pkg.versionCode + "");
            }else {
                resultMap.put("versionCode", pkg.getLongVersionCode() + "");
            }
        } catch (Exception e) {
        }
        if (callback != null) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(true, resultMap, null)));
        }
    }

    /**
     * 发送post请求
     *
     * @param requestStr 请求封装的参数
     * @param callback   结果回调
     */
    @UniJSMethod(uiThread = true)
    public void postJsonHttp(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // The argument must be a JSON object. Only a missing or empty url is checked before the
        // request is sent.
        BaseNetworkRequest baseNetworkRequest = JSON.parseObject(requestStr, BaseNetworkRequest.class);
        if (TextUtils.isEmpty(baseNetworkRequest.getUrl())) {
            if (callback != null) {
                callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "url为空")));
            }
            return;
        }
        // Headers and body come straight from the request. The reply comes from the Callback after
        // this method has returned.
        BaseNetworkUtil.getInstance().postJson(null, baseNetworkRequest.getUrl(), baseNetworkRequest.getHeaderParams(), baseNetworkRequest.getBodyParams(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures (IOException) become failed responses carrying the
                // exception message.
                returnErrorMsg(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // OkHttp calls onResponse for any HTTP status, so every response is reported
                    // as success with the raw body text as data. string() reads the whole body,
                    // and the body can be read only once.
                    callback.invoke(JSON.toJSONString(new UniAppResponse(true, response.body().string(), null)));
                }
            }
        });
    }

    /**
     * 打开扫码页面
     *
     * @param requestStr 请求封装的参数
     * @param callback   结果回调
     */
    @UniJSMethod(uiThread = true)
    public void scanQrCode(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // 首先检查权限是否申请了
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The scanned text is returned as the data string.
            ScanCodeActivity.scanCode(mUniSDKInstance.getContext(), new Listener<String, String>() {
                @Override
                public void onSuccess(String s) {
                    if (callback != null) {
                        callback.invoke(JSON.toJSONString(new UniAppResponse(true, s, null)));
                    }
                }

                @Override
                public void onFail(String s) {
                    returnErrorMsg(callback, s);
                }

                // Cancelling the scan sends nothing back, so in that case the JS callback is never
                // invoked.
                @Override
                public void onCancel() {

                }
            });
        } else {
            // The permission is requested with code 11 and the call fails at once. Scanning
            // happens only on a later call, made after the camera is granted.
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    new String[]{Manifest.permission.CAMERA},
                    11);
            returnErrorMsg(callback, "未申请相机权限");
        }
    }

    /**
     * 调用摄像头
     *
     * @param openCamera 打开摄像头所需的请求参数
     * @param callback   回调函数
     */
    @UniJSMethod(uiThread = true)
    public void openCamera(String openCamera, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + openCamera);
        // When the camera is not granted, the method returns without invoking the callback at all.
        if (!PermissionsUtils.isGrantCamera((Activity) mUniSDKInstance.getContext(), null)) {
            return;
        }
        // The maximum photo count, the real-time flag and any preview paths are passed to
        // CameraUtil unchanged.
        OpenCameraRequest request = JSON.parseObject(openCamera, OpenCameraRequest.class);
        CameraUtil.openMultipleCamera(request.getMaxPhotoCount(), request.getChangeRealTime(),request.getPreviewPhotoPathList(), new KeepAliveListener<List<String>, Exception>() {
            @Override
            public void onSuccess(List<String> photoPaths, int code) {
                if (callback != null) {
                    // code为1时保持回调存活，可多次回传
                    if (code == 1) {
                        Log.e(TAG, JSON.toJSONString(new UniAppResponse(true, photoPaths, null,"1")));
                        // The fourth response argument, 1 here and 0 on the final reply, tells the
                        // JS side whether more photo lists may follow on this callback.
                        callback.invokeAndKeepAlive(JSON.toJSONString(new UniAppResponse(true, photoPaths, null, "1")));
                    } else {
                        // invoke ends the callback, so this is the last reply for this camera
                        // session.
                        callback.invoke(JSON.toJSONString(new UniAppResponse(true, photoPaths, null, "0")));
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failure sends a final error reply through returnErrorMsg.
                returnErrorMsg(callback, e.getMessage());
            }
        });

    }

    /**
     * 打开地图查询地址
     *
     * @param requestStr 请求参数
     * @param callback   回调结果
     */
    @UniJSMethod(uiThread = true)
    public void openAddressSearchPage(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        SearchPoiRequest searchPoiRequest = JSON.parseObject(requestStr, SearchPoiRequest.class);
        Context applicationContext = mUniSDKInstance.getContext();
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 已经申请了权限
            Intent intent = new Intent(applicationContext, MapActivity.class);
            // Only the keyword is passed to the map page.
            intent.putExtra(MapActivity.KEY_KEYWORD, searchPoiRequest.getKeyword());
            applicationContext.startActivity(intent);
            // Success with empty data is reported as soon as the page starts. Nothing picked on
            // that page comes back through this callback.
            callback.invoke(JSON.toJSONString(new UniAppResponse(true, "", null)));
        } else {
            // If either location permission is missing, both are requested with code 11 and the
            // call fails immediately; the caller retries after granting.
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    permissions,
                    11);
            returnErrorMsg(callback, "未申请定位权限");
        }
    }

    /**
     * 调用地图选择地址
     *
     * @param requestStr 请求参数
     * @param callback   回调结果
     */
    @UniJSMethod(uiThread = true)
    public void openSelectPoiPage(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Context applicationContext = mUniSDKInstance.getContext();
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 已经申请了权限
            SelectPoiActivity.startSelectPoi(applicationContext, new Listener<SelectPoiResponse, String>() {
                @Override
                public void onSuccess(SelectPoiResponse selectPoiResponse) {
                    // fastjson serializes the whole SelectPoiResponse as the data field.
                    callback.invoke(JSON.toJSONString(new UniAppResponse(true, selectPoiResponse, null)));
                }

                @Override
                public void onFail(String s) {
                    callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, s)));
                }

                @Override
                public void onCancel() {
                    callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "取消操作")));
                }
            });
        } else {
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    permissions,
                    11);
            returnErrorMsg(callback, "未申请定位权限");
        }
    }

    /**
     * 打开导航页面
     */
    @UniJSMethod(uiThread = true)
    public void openNavigatePage(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // Expects an optional start, a required end and optional waypoints in locationList, each
        // with a name, coordinate and poiid.
        NavigateRequest navigateRequest = JSON.parseObject(requestStr, NavigateRequest.class);
        // 终点
        Poi endPoi = null;
        // The end point is checked before the permission, so a missing end fails even when
        // location is granted.
        if (navigateRequest.getEnd() == null) {
            returnErrorMsg(callback, "缺少终点");
            return;
        }
        Location end = navigateRequest.getEnd();
        Coordinate endCoordinate = end.getCoordinate();
        // LatLng takes latitude first: latitude 31.2 and longitude 121.5 go in that order.
        endPoi = new Poi(end.getName(), new LatLng(endCoordinate.getLatitude(), endCoordinate.getLongitude()), end.getPoiid());
        // 起点
        Poi startPoi = null;
        // startPoi stays null when no start is given and is passed to the route parameters as
        // null.
        if (navigateRequest.getStart() != null) {
            Location start = navigateRequest.getStart();
            Coordinate startCoordinate = start.getCoordinate();
            startPoi = new Poi(start.getName(), new LatLng(startCoordinate.getLatitude(), startCoordinate.getLongitude()), start.getPoiid());
        }
        // 途经地点
        List<Poi> waypointList = null;
        // Waypoints keep the request's order; an empty or missing list leaves waypointList null.
        if (navigateRequest.getLocationList() != null
                && navigateRequest.getLocationList().size() > 0) {
            waypointList = new ArrayList<>(navigateRequest.getLocationList().size());
            for (Location location : navigateRequest.getLocationList()) {
                Coordinate coordinate = location.getCoordinate();
                LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                Poi poi = new Poi(location.getName(), latLng, location.getPoiid());
                waypointList.add(poi);
            }
        }
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Opens the route page for driving, with the optional start, the waypoints and the
            // end.
            AmapNaviParams params = new AmapNaviParams(startPoi, waypointList, endPoi, AmapNaviType.DRIVER, AmapPageType.ROUTE);
            AmapNaviPage.getInstance().showRouteActivity(mUniSDKInstance.getContext(), params, null);
            // Success is reported once the route page is shown, before any navigation takes place.
            callback.invoke(JSON.toJSONString(new UniAppResponse(true, "", null)));
        } else {
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    11);
            returnErrorMsg(callback, "未申请定位权限");
        }
    }

    /**
     * 人脸识别录入
     */
    @UniJSMethod(uiThread = true)
    public void detectFace(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "detectFace方法入参：" + requestStr);
        // The whole argument string is the storage path for the captured face, not JSON.
        if (TextUtils.isEmpty(requestStr)) {
            returnErrorMsg(callback, "缺少存储路径");
            return;
        }
        // 首先检查权限是否申请了
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The module's context must be an Activity, or this cast throws.
            DetectMatchManager.startDetect((Activity) mUniSDKInstance.getContext(), requestStr, new OnDetectListener() {
                @Override
                public void onDetect(String imageBase64, String imageOssPath) {
                    // The listener's first value is stored under faceImagePath and its second
                    // under faceFeatureCode.
                    Map<String, String> map = new HashMap<>();
                    map.put("faceImagePath", imageBase64);
                    map.put("faceFeatureCode", imageOssPath);
                    callback.invoke(JSON.toJSONString(new UniAppResponse(true, map, null)));
                }

                @Override
                public void onCancel() {
                    // Cancelling is reported as a failure with the message cancel.
                    returnErrorMsg(callback, "cancel");
                }
            });
        } else {
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    new String[]{Manifest.permission.CAMERA},
                    11);
            returnErrorMsg(callback, "未申请相机权限");
        }

    }

    /**
     * 人脸识别比对
     */
    @UniJSMethod(uiThread = true)
    public void compareFace(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "compareFace方法入参：" + requestStr);
        Log.e(TAG, "" + requestStr);
        // compareFaceByUserCode also reaches this method with a re-serialized request, so the same
        // checks apply there.
        FaceCompareRequest faceCompareRequest = JSON.parseObject(requestStr, FaceCompareRequest.class);
        if (TextUtils.isEmpty(faceCompareRequest.getFaceImagePath())) {
            returnErrorMsg(callback, "缺少源图片");
            return;
        }
        // score is the match threshold, valid from 0 to 1 inclusive. 0.8 passes, while 1.2 or -0.1
        // is rejected before the camera opens.
        if (faceCompareRequest.getScore() < 0 || faceCompareRequest.getScore() > 1.0) {
            returnErrorMsg(callback, "匹配度范围错误");
            return;
        }
        // 首先检查权限是否申请了
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Log.e("人脸数据1",faceCompareRequest.getFaceImagePath());
            Log.e("人脸数据2",""+faceCompareRequest.getScore());
            // The source image path, threshold and feature code go to the comparison screen; the
            // outcome arrives through the listener.
            DetectMatchManager.startFaceCompare(
                    (Activity) mUniSDKInstance.getContext(),
                    faceCompareRequest.getFaceImagePath(),
                    faceCompareRequest.getScore(),
                    faceCompareRequest.getFaceFeatureCode(),
                    new OnCompareListener() {
                        @Override
                        public void onCompare(float similarity) {
                            // The similarity float is returned as data with success true.
                            callback.invoke(JSON.toJSONString(new UniAppResponse(true, similarity, null)));
                        }

                        @Override
                        public void onCancel() {
                            returnErrorMsg(callback, "cancel");
                        }
                    });
        } else {
            DCUniMPPermissionUtil.requestPermissions((Activity) mUniSDKInstance.getContext(),
                    new String[]{Manifest.permission.CAMERA},
                    11);
            returnErrorMsg(callback, "未申请相机权限");
        }
    }

    /**
     * 人脸识别比对，通过userCode比对
     */
    @UniJSMethod(uiThread = true)
    public void compareFaceByUserCode(String requestStr, UniJSCallback callback) {
        Log.e(TAG, "" + requestStr);
        FaceCompareRequest faceCompareRequest = JSON.parseObject(requestStr, FaceCompareRequest.class);
        // userCode is required because it selects whose stored face image is compared.
        if (TextUtils.isEmpty(faceCompareRequest.getUserCode())) {
            returnErrorMsg(callback, "用户编码不能为空");
            return;
        }
        // Looking the person up needs a stored login with an access token. This reply is sent
        // without a null check on the callback.
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken())) {
            String errorMsg = "没有登录信息，请重新登录";
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, errorMsg)));
            return;
        }
        String token = loginInfo.getAccessToken();
        // Observable.just only starts the chain. The lookup in map runs on the IO scheduler, and
        // the result is handled on the main thread, where the face screen is opened.
        Observable.just("")
                .map(new Function<String, PersonInfo>() {
                    @Override
                    public PersonInfo apply(String s) throws Exception {
                        // A failed lookup is thrown as an exception so it takes the error consumer
                        // below.
                        BaseNetworkResponse<PersonInfo, String> networkResponse = NetworkUtil.getInstance().getPersonInfo(token, faceCompareRequest.getUserCode());
                        if (networkResponse.isSuccess()) {
                            return networkResponse.getData();
                        } else {
                            throw new Exception(networkResponse.getErrorMsg());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonInfo>() {
                               @Override
                               public void accept(PersonInfo personInfo) throws Exception {
                                   // A person without a face record or face image gets a failure
                                   // reply instead of the camera.
                                   if (personInfo == null || personInfo.getEmployeeFaceVo() == null
                                           || TextUtils.isEmpty(personInfo.getEmployeeFaceVo().getFaceImage())) {
                                       String errorMsg = "用户人像信息异常";
                                       returnErrorMsg(callback, errorMsg);
                                       return;
                                   }
                                   // The fetched image replaces faceImagePath. compareFace then
                                   // validates score, checks the camera permission and runs the
                                   // comparison with the same callback.
                                   faceCompareRequest.setFaceImagePath(personInfo.getEmployeeFaceVo().getFaceImage());
                                   compareFace(JSON.toJSONString(faceCompareRequest), callback);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Every error in the chain, including a failed lookup with its
                                   // message, is reported only as cancel.
                                   returnErrorMsg(callback, "cancel");
                               }
                           }
                );

    }

    /**
     * 蓝牙打印
     *
     * @param requestStr 打印机请求参数
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void bluetoothPrint(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // Any exception from the permission steps is caught and ignored, and printing still goes
        // ahead.
        try {
            // From Android 12 (API S), Bluetooth connect and scan are runtime permissions. Only
            // the missing ones are requested, with code 1234.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                List<String> permissionList = new ArrayList<>();
                if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add("android.permission.BLUETOOTH_CONNECT");
                }
                if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add("android.permission.BLUETOOTH_SCAN");
                }
                if (permissionList.size() > 0) {
                    ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissionList.toArray(new String[permissionList.size()]), 1234);
                }
            }
            // The request above is asynchronous, so this re-check fails on the call that asked.
            // The caller gets an error and a toast, and must call again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                    returnErrorMsg(callback, "请同意启蓝牙权限");
                    Toast.makeText(mUniSDKInstance.getContext(), "请同意启蓝牙权限", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
        }
        // The argument is a JSON array of print entries.
        List<PrintDataBean> list = JSON.parseArray(requestStr, PrintDataBean.class);
        // An empty array or request is rejected before the printer page opens.
        if (list == null || list.size() < 1) {
            returnErrorMsg(callback, "打印内容为空");
            return;
        }
        // Hands the list to the printer activity. No callback is sent on this path; the JS side
        // hears back only on the failures above.
        BluetoothPrintActivity.btPrint(mUniSDKInstance.getContext(), list);
    }

    /**
     * 通过签名URL上传文件列表
     *
     * @param requestStr 待上传的文件信息
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void uploadFileListBySignedUrl(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "uploadFileListBySignedUrl");
        // Delegates unchanged to the concurrent upload, so both entry points behave the same way.
        concurrentUploadFileListBySignedUrl(requestStr, callback);
    }

    /**
     * 通过签名URL并发上传文件列表
     *
     * @param requestStr 待上传的文件信息
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void concurrentUploadFileListBySignedUrl(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "concurrentUploadFileListBySignedUrl");
        UploadFileListRequest2 request = JSON.parseObject(requestStr, UploadFileListRequest2.class);
        List<ObsFileUploadInfo> fileList = request.getFileInfoList();
        // A blank access token, or a missing or empty file list, fails at once. An empty list is
        // sent as data so the reply still has a list shape.
        if (TextUtils.isEmpty(request.getAccessToken())
                || fileList == null
                || fileList.size() < 1) {
            if (callback != null) {
                List<Map<String, Object>> resultList = new ArrayList<>();
                callback.invoke(JSON.toJSONString(new UniAppResponse(false, resultList, "参数缺失")));
            }
            return;
        }
        // Uploads go through ObsUtil with the token, and the list of per-file outcomes arrives
        // through the listener.
        ObsUtil.uploadFileListBySignedUrl(
                request.getAccessToken(),
                request.getFileInfoList(),
                new Listener<List<ObsSignedUrlFileUploadResult>, String>() {
                    @Override
                    public void onSuccess(List<ObsSignedUrlFileUploadResult> results) {
                        // Builds one map per file with key, filePath, isSuccess and errorMsg. The
                        // overall success stays true even when some files failed, so each
                        // isSuccess must be checked.
                        List<Map<String, Object>> resultMaps = new ArrayList<>(results.size());
                        for (ObsSignedUrlFileUploadResult result : results) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("key", result.getKey());
                            map.put("filePath", result.getFilePath());
                            map.put("isSuccess", result.isSuccess());
                            map.put("errorMsg", result.getErrorMsg());
                            resultMaps.add(map);
                        }
                        UniAppResponse uniAppResponse = new UniAppResponse(true, resultMaps, null);
                        if (callback != null) {
                            callback.invoke(JSON.toJSONString(uniAppResponse));
                        }
                    }

                    // onFail means the batch as a whole failed; its message is returned with null
                    // data.
                    @Override
                    public void onFail(String s) {
                        if (callback != null) {
                            UniAppResponse uniAppResponse = new UniAppResponse(false, null, s);
                            callback.invoke(JSON.toJSONString(uniAppResponse));
                        }
                    }
                });
    }

    /**
     * 文字转语音
     *
     * @param requestStr 文字转为语音的文字
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void speakText(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        SpeakTextRequest request = JSON.parseObject(requestStr, SpeakTextRequest.class);
        TextToSpeechConfig config = new TextToSpeechConfig();
        // The request's 0 (add) / 1 (flush) are the reverse of TextToSpeech's QUEUE_FLUSH (0) / QUEUE_ADD (1).
        config.setQueueMode(request.getQueueMode() == null ? null
                : request.getQueueMode() == 1 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        // Pitch and speech rate are copied unchanged, with no range check here.
        config.setPitch(request.getPitch());
        config.setSpeechRate(request.getSpeechRate());
        // Speech uses the application context, and the listener's success string is returned as
        // data.
        TextToSpeechHelper2.getInstance().speak(mUniSDKInstance.getContext().getApplicationContext(),
                request.getText(),
                config,
                new Listener<String, String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (callback != null) {
                            callback.invoke(JSON.toJSONString(new UniAppResponse(true, s, null)));
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        returnErrorMsg(callback, s);
                    }
                });
    }

    /**
     * 日期选择器
     *
     * @param requestStr 请求时间参数，封装年，月，日，时，分，秒等
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void showDateTimePicker(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        DateTimeSelectorRequest request = JSON.parseObject(requestStr, DateTimeSelectorRequest.class);
        // At least one of the six columns must be shown; otherwise no picker is built.
        if (!request.isShowYear() && !request.isShowMonth() && !request.isShowDay()
                && !request.isShowHour() && !request.isShowMinutes() && !request.isShowSecond()) {
            returnErrorMsg(callback, "年月日时分秒至少有一项需要展示");
            return;
        }
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        Calendar selectCalendar = Calendar.getInstance();
        // Request times are in seconds and are converted to milliseconds, so 90 becomes 90000. A
        // missing start falls back to 0, the epoch.
        long startTime = request.getStartTime() == null ? 0 : request.getStartTime() * 1000;
        startCalendar.setTimeInMillis(startTime);
        // A missing end time or selected time falls back to now, so by default the range ends now
        // and the picker opens on now.
        long endTime = request.getEndTime() == null ? new Date().getTime() : request.getEndTime() * 1000;
        endCalendar.setTimeInMillis(endTime);
        long selectTime = request.getSelectTime() == null ? new Date().getTime() : request.getSelectTime() * 1000;
        selectCalendar.setTimeInMillis(selectTime);
        // 展示的列：年、月、日、时、分、秒
        boolean[] type = new boolean[]{request.isShowYear(), request.isShowMonth(), request.isShowDay(),
                request.isShowHour(), request.isShowMinutes(), request.isShowSecond()};

        // The picked date is returned in whole seconds. Dividing by 1000 drops the milliseconds,
        // so 90500 ms becomes 90.
        TimePickerBuilder builder = new TimePickerBuilder(mUniSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("timeStamp", date.getTime() / 1000);
                UniAppResponse uniAppResponse = new UniAppResponse(true, map, null);
                callback.invoke(JSON.toJSONString(uniAppResponse));
            }
        }).addOnCancelClickListener(new View.OnClickListener() {
            // Cancelling answers with a failure. Outside taps cannot cancel, because
            // setOutSideCancelable is false.
            @Override
            public void onClick(View v) {
                UniAppResponse uniAppResponse = new UniAppResponse(false, null, "取消选择");
                callback.invoke(JSON.toJSONString(uniAppResponse));
            }
        }).setType(type)
                .setCancelText("取消").setSubmitText("确认")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("请选择时间")
                .setOutSideCancelable(false).isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setTextColorCenter(0xff3c78d8)
                .setTextColorOut(Color.BLACK)
                .setDate(selectCalendar).setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true);
        // isDialog(true) puts the picker inside a dialog, which is restyled below.
        TimePickerView pickerView = builder.build();
        Dialog mDialog = pickerView.getDialog();
        if (mDialog != null) {
            // The content is stretched to full width and pinned to the bottom of the dialog, with
            // no side margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // The slide animation and bottom gravity make the dialog rise from the bottom
                // edge.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
        // show() only displays the picker; the reply comes from the select or cancel listener.
        pickerView.show();
    }

    /**
     * 选择文件
     *
     * @param requestStr 后缀
     * @param callback   回调
     */
    @UniJSMethod(uiThread = true)
    public void pickFile(String requestStr, UniJSCallback callback) {
        Log.d(TAG, "方法入参：" + requestStr);
        // An empty argument leaves extensions null. Otherwise the argument must be a JSON array of
        // strings, passed to the picker unchanged.
        List<String> extensions = null;
        if (!TextUtils.isEmpty(requestStr)) {
            extensions = JSON.parseArray(requestStr, String.class);
        }
        FilePickerActivity.pickFile(mUniSDKInstance.getContext(), extensions, new Listener<String, String>() {
            @Override
            public void onSuccess(String s) {
                Map<String, Object> map = new HashMap<>();
                // The chosen file's absolute path is returned under absolutePath.
                map.put("absolutePath", s);
                UniAppResponse uniAppResponse = new UniAppResponse(true, map, null);
                callback.invoke(JSON.toJSONString(uniAppResponse));
            }

            @Override
            public void onFail(String s) {
                returnErrorMsg(callback, s);
            }

            @Override
            public void onCancel() {
                // Cancelling gives a failure reply with a cancel message.
                returnErrorMsg(callback, "取消操作");
            }
        });
    }

    /**
     * 获取小程序用户信息
     *
     * @param interfaceInfo 包含重要信息，比如token
     * @param callback      回调
     */
    @UniJSMethod(uiThread = true)
    public void getMiniAppUserInfo(String interfaceInfo, UniJSCallback callback) {
        Log.d(TAG, "getMiniAppUserInfo");
        GetMiniAppUserInfoRequest request = JSON.parseObject(interfaceInfo, GetMiniAppUserInfoRequest.class);
        // appCode, mgtAppCode and miniAppToken are all required; the X-Apig-AppCode header value
        // is not checked.
        if (TextUtils.isEmpty(request.getAppCode())
                || TextUtils.isEmpty(request.getMgtAppCode())
                || TextUtils.isEmpty(request.getMiniAppToken())) {
            returnErrorMsg(callback, "参数缺失");
            return;
        }
        // Both codes are appended to the query string as given, with no URL encoding.
        // The host is a setting (system property rig.openapi.url), so a run can point it elsewhere.
        String url = System.getProperty("rig.openapi.url", "https://openapi.gasco.example")
                + "/mobile/appLogin/getLoginData?appCode=" + request.getAppCode()
                + "&mgtAppCode=" + request.getMgtAppCode();
        Map<String, String> headers = new HashMap<>();
        // The mini-app token is sent as a bearer token, together with AuthType APP.
        headers.put("Authorization", "Bearer " + request.getMiniAppToken());
        headers.put("AuthType", "APP");
        headers.put("X-Apig-AppCode",request.getxApigAppCode());
        // No body parameters are passed, and the reply comes from the Callback after this method
        // returns.
        BaseNetworkUtil.getInstance().postJson(null, url, headers, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                returnErrorMsg(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    String dataStr = response.body().string();
                    // Unlike postJsonHttp, the body is parsed into a JSON object so data arrives
                    // structured. Any HTTP status that reaches here is reported as success.
                    callback.invoke(JSON.toJSONString(new UniAppResponse(true, JSON.parseObject(dataStr), null)));
                }
            }
        });
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve .. segments and symbolic links before the comparison. A null
            // folder falls back to the current working directory.
            String base = (folder == null ? new File("") : folder).getCanonicalPath();
            // The trailing separator stops a sibling such as /d/ab from counting as inside /d/a. A
            // root path already ends with a separator and is left as is.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // A name such as ../x.jpg under /d resolves to /x.jpg, which lacks the /d/ prefix and
            // returns false.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * 返回错误信息
     */
    private void returnErrorMsg(UniJSCallback callback, String errorMsg) {
        // Shared failure shape: success false, null data and the message as errorMsg. Nothing is
        // sent for a null callback.
        if (callback != null) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, errorMsg)));
        }
    }
}
