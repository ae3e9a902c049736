/*
 * Serves requests that a web page sends through the bridge: launching in-app screens, reporting
 * device details, scanning a code, fetching login info for a mini app, and opening pages in
 * another app package. Every method reads its input from the data string as JSON. It answers
 * through the CallBackFunction with a JsResponse carrying a result code from JsHandler, which
 * encodeToBase64 serializes to JSON and Base64-encodes. init must run first, since every method
 * reaches the host through the stored JsContainer. Some answers arrive later: scanning replies
 * from the scanner's listener, and the mini app lookup replies on the main thread.
 */
package com.elretia.rig.module.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.britevel.commonlib.utils.DeviceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.ScanCodeActivity;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.bean.js.GetDeviceInfoResponse;
import com.elretia.rig.bean.js.JsResponse;
import com.elretia.rig.bean.js.OpenSecurityCheckFormPageRequest;
import com.elretia.rig.bean.js.OpenSecurityCheckUserListPageRequest;
import com.elretia.rig.bean.js.StartActivityForResultRequest;
import com.elretia.rig.bean.js.StartActivityRequest;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class JsHandlerImpl implements JsHandler {

    /**
     * Set by init and null until then; every method that launches a screen or reads resources
     * dereferences it.
     */
    private JsContainer jsContainer;

    private BridgeWebView bridgeWebView;

    @Override
    public void init(JsContainer jsContainer, BridgeWebView bridgeWebView) {
        this.jsContainer = jsContainer;
        this.bridgeWebView = bridgeWebView;
    }

    @Override
    public void openNewPage(String data, CallBackFunction callBackFunction) {
        // The page name must be a fully qualified class name, because it goes straight to
        // Class.forName.
        StartActivityRequest startActivityRequest = JSON.parseObject(data, StartActivityRequest.class);
        try {
            Class<?> activityClass = Class.forName(startActivityRequest.getPageName());
            Intent intent = new Intent(jsContainer.getActivity(), activityClass);
            // Only screens that this app declares can be opened from a page.
            if (!Activity.class.isAssignableFrom(activityClass) || intent.resolveActivity(jsContainer.getActivity().getPackageManager()) == null) {
                // Three cases become the same ClassNotFoundException: a class that is missing, one
                // that is not an Activity, and one the package manager cannot resolve. The page
                // therefore sees a single failure path whose message is the requested name.
                throw new ClassNotFoundException(startActivityRequest.getPageName());
            }

            // The page's data is passed to the new screen unchanged under the "js_data" extra.
            intent.putExtra("js_data", startActivityRequest.getData());

            jsContainer.startActivity(intent);

            // Success means only that the launch was requested. The callback is optional, and
            // nothing is reported when the new screen closes.
            if (callBackFunction != null) {
                JsResponse<Object> jsResponse = new JsResponse<>(RESULT_CODE_SUCCESS, "", "");
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }
        } catch (ClassNotFoundException e) {

            if (callBackFunction != null) {
                JsResponse<Object> jsResponse = new JsResponse<>(RESULT_CODE_FAIL, "", e.getMessage());
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }
        }
    }

    @Override
    public void openNewPageForResult(String data, CallBackFunction callBackFunction) {
        StartActivityForResultRequest request = JSON.parseObject(data, StartActivityForResultRequest.class);
        try {
            Class<?> activityClass = Class.forName(request.getPageName());
            Intent intent = new Intent(jsContainer.getActivity(), activityClass);
            // Only screens that this app declares can be opened from a page.
            if (!Activity.class.isAssignableFrom(activityClass) || intent.resolveActivity(jsContainer.getActivity().getPackageManager()) == null) {
                throw new ClassNotFoundException(request.getPageName());
            }

            intent.putExtra("js_data", request.getData());

            // The request code comes from the page. This callback fires right after the launch,
            // and any activity result does not come back through it.
            jsContainer.startActivityForResult(intent, request.getRequestCode());

            if (callBackFunction != null) {
                JsResponse<Object> jsResponse = new JsResponse<>(RESULT_CODE_SUCCESS, "", "");
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }
        } catch (ClassNotFoundException e) {

            if (callBackFunction != null) {
                JsResponse<Object> jsResponse = new JsResponse<>(RESULT_CODE_FAIL, "", e.getMessage());
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }
        }

    }

    @Override
    public void getDeviceInfo(String data, CallBackFunction callBackFunction) {
        // Without a callback there is nothing to answer, so nothing is computed.
        if (callBackFunction == null) return;
        DisplayMetrics displayMetrics = jsContainer.getResources().getDisplayMetrics();

        // densityDpi, in dots per inch, is reported to the page as the screen PPI.
        int density = displayMetrics.densityDpi;

        String screenWidth = Integer.toString(displayMetrics.widthPixels);
        String screenHeight = Integer.toString(displayMetrics.heightPixels);

        // Screen width in inches with two decimals. For example, 1080 px at 440 dpi gives 2.4545,
        // formatted as "2.45". The "#" pattern drops a leading zero, so a value under one prints
        // as ".50".
        String paramsStr = new DecimalFormat("#.00").format((float) displayMetrics.widthPixels / density);


        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;

        String deviceModel = DeviceUtils.getModel();
        int deviceVersion = DeviceUtils.getSDKVersion();

        GetDeviceInfoResponse deviceInfoResponse = new GetDeviceInfoResponse();
        deviceInfoResponse.setSystemName("Android");
        deviceInfoResponse.setAlisaDeviceName("");
        TelephonyManager telephonyManager = (TelephonyManager) jsContainer.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier is the network operator name, or an empty string when the telephony service
        // is not available.
        deviceInfoResponse.setCarrierName(telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName());
        deviceInfoResponse.setUserDeviceName("");
        deviceInfoResponse.setDeviceModel(deviceModel);
        deviceInfoResponse.setSystemVersion(deviceVersion);
        deviceInfoResponse.setScreenPPI(density);
        deviceInfoResponse.setScreenWidth(screenWidth);
        deviceInfoResponse.setScreenHeight(screenHeight);
        deviceInfoResponse.setBrand(brand);

        // Code 0 equals RESULT_CODE_SUCCESS, and this path has no failure reply.
        JsResponse<GetDeviceInfoResponse> result = new JsResponse<>(0, deviceInfoResponse, "");

        callBackFunction.onCallBack(encodeToBase64(result));
    }

    @Override
    public void scanQrCode(String data, final CallBackFunction callBackFunction) {
        // A missing callback returns before the permission check, so no permission dialog appears
        // either.
        if (callBackFunction == null) return;

        FragmentActivity fragmentActivity = jsContainer.getActivity();

        if (ActivityCompat.checkSelfPermission(fragmentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有拍照权限直接返回
            ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.CAMERA}, 33);

            JsResponse<String> jsResponse = new JsResponse(RESULT_CODE_FAIL, null, "未申请相机权限");
            callBackFunction.onCallBack(encodeToBase64(jsResponse));
            return;
        }

        // Each scan outcome maps to one result code: on success the scanned text is the data, on
        // failure the message is the error, and on cancel neither is set.
        ScanCodeActivity.scanCode(jsContainer.getActivity(), new Listener<String, String>() {
            @Override
            public void onSuccess(String result) {
                JsResponse<String> jsResponse = new JsResponse(RESULT_CODE_SUCCESS, result, null);
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }

            @Override
            public void onFail(String msg) {
                JsResponse<String> jsResponse = new JsResponse(RESULT_CODE_FAIL, null, msg);
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }

            @Override
            public void onCancel() {
                JsResponse<String> jsResponse = new JsResponse(RESULT_CODE_CANCEL, null, null);
                callBackFunction.onCallBack(encodeToBase64(jsResponse));
            }
        });
    }

    @Override
    public void getMiniAppLoginInfo(String data, final CallBackFunction callBackFunction) {
        if (callBackFunction == null) return;

        // data must be a JSON object. An "appId" that is missing or empty gets a failure reply
        // before any network call.
        JSONObject jsonObject = JSON.parseObject(data);
        String appId = jsonObject.getString("appId");

        if (TextUtils.isEmpty(appId)) {
            callBackFunction.onCallBack(encodeToBase64(new JsResponse<>(RESULT_CODE_FAIL, null, "小程序id为空")));
            return;
        }

        // The lookup runs on the IO scheduler, and its result is observed on the Android main
        // thread, so the callback is invoked on the UI thread.
        MiniAppManager.getInstance()
                .getNetworkMiniAppLoginInfo(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                               @Override
                               public void accept(RxJavaResult<MiniAppLoginInfo, String> s) throws Exception {
                                   // A result that reports failure passes its error message to the
                                   // page; a success passes the MiniAppLoginInfo as data.
                                   if (!s.isSuccess()) {
                                       JsResponse<MiniAppLoginInfo> jsResponse = new JsResponse<>(RESULT_CODE_FAIL, null, s.getErrorMsg());
                                       callBackFunction.onCallBack(encodeToBase64(jsResponse));
                                       return;
                                   }

                                   JsResponse<MiniAppLoginInfo> jsResponse = new JsResponse<>(RESULT_CODE_SUCCESS, s.getData(), null);
                                   callBackFunction.onCallBack(encodeToBase64(jsResponse));
                               }
                           },
                        new Consumer<Throwable>() {
                            // Errors raised by the stream end here, so the page gets a failure
                            // carrying the exception message instead of no reply.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                JsResponse<MiniAppLoginInfo> jsResponse = new JsResponse<>(RESULT_CODE_FAIL, null, throwable.getMessage());
                                callBackFunction.onCallBack(encodeToBase64(jsResponse));
                            }
                        });
    }

    @Override
    public void openSecurityCheckFormPage(String data, CallBackFunction callBackFunction) {
        OpenSecurityCheckFormPageRequest request = JSON.parseObject(data, OpenSecurityCheckFormPageRequest.class);

        // Both planId and consumerNo must be non-empty; otherwise the page gets a failure and
        // nothing is launched.
        if (TextUtils.isEmpty(request.getPlanId()) || TextUtils.isEmpty(request.getConsumerNo())) {
            callBackFunction.onCallBack(encodeToBase64(new JsResponse<>(RESULT_CODE_FAIL, "", "缺少planId或consumerNo")));
            return;
        }

        // An explicit component in another package. The action tells that activity which page to
        // open, and the whole request is re-serialized to JSON under the extra so the receiver
        // gets every field.
        ComponentName componentName = new ComponentName("cn.com.britevel.gas", "cn.com.britevel.gas.module.main.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);

        intent.setAction("open_security_check_form");
        // NEW_TASK lets the other package's activity start in its own task. RESET_TASK_IF_NEEDED
        // resets that task as needed when an existing one is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("activity_intent_extra_params", JSON.toJSONString(request));

        jsContainer.startActivity(intent);

        // Success is reported as soon as startActivity returns.
        callBackFunction.onCallBack(encodeToBase64(new JsResponse<>(RESULT_CODE_SUCCESS, "", "")));
    }

    @Override
    public void openSecurityCheckUserListPage(String data, CallBackFunction callBackFunction) {
        // Unlike the form page, no field is checked here, and the request is forwarded as JSON
        // whatever it holds.
        OpenSecurityCheckUserListPageRequest request = JSON.parseObject(data, OpenSecurityCheckUserListPageRequest.class);

        ComponentName componentName = new ComponentName("cn.com.britevel.gas", "cn.com.britevel.gas.module.main.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);

        // The component and flags are the same as for the form page; only this action selects the
        // user list page on the receiving side.
        intent.setAction("open_user_list_page");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("activity_intent_extra_params", JSON.toJSONString(request));

        jsContainer.startActivity(intent);

        callBackFunction.onCallBack(encodeToBase64(new JsResponse<>(RESULT_CODE_SUCCESS, "", "")));
    }

    /**
     * Serializes any response to JSON, takes its bytes in the platform default charset (UTF-8 on
     * Android) and Base64-encodes them. NO_WRAP leaves out line breaks, so the page receives one
     * unbroken string; for example, the bytes of "abc" become "YWJj".
     */
    private String encodeToBase64(Object data) {
        return Base64.encodeToString(JSON.toJSONString(data).getBytes(), Base64.NO_WRAP);
    }
}
