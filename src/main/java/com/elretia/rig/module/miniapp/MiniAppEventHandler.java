/*
 * Dispatches named events from uni mini apps to native handlers and answers each one through the
 * supplied DCUniMPJSCallback with a serialized UniAppResponse. handlerEvent finds a static method
 * in this class whose name equals the event name and whose parameters are exactly (Context,
 * String, Object, DCUniMPJSCallback), then invokes it by reflection, so adding an event means
 * adding a method with that signature. Most handlers parse the data argument as a JSON string and
 * check the required fields. They run network or database work on the io scheduler and deliver the
 * result on the Android main thread. Failures are reported as success false with a message rather
 * than thrown back to the mini app.
 */
package com.elretia.rig.module.miniapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.britevel.elretia.locus_lib.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elretia.commonlib.EnterpriseWeiXinUtil;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.SignatureActivity;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.facedetect.seeta.silentliving.OnCompareListener;
import com.elretia.mynativeimpl.bean.UniAppResponse;
import com.elretia.mynativeimpl.bean.UploadLogDataRequest;
import com.elretia.rig.AppInfo;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.FaceInfoBean;
import com.elretia.rig.bean.InputFaceInfo;
import com.elretia.rig.bean.OpenOtherPageBean;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.database.MiniAppGroupInfo;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.bean.database.MiniAppRegisterTask;
import com.elretia.rig.bean.js.OpenSecurityCheckFormPageRequest;
import com.elretia.rig.bean.js.OpenSecurityCheckUserListPageRequest;
import com.elretia.rig.bean.network.LogData;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.bean.uniapp.QueryMiniAppInfoRequest;
import com.elretia.rig.bean.uniapp.QueryPersonInfoRequest;
import com.elretia.rig.bean.uniapp.SharedFileToEnterpriseWX;
import com.elretia.rig.bean.uniapp.SharedLinkToEnterpriseWX;
import com.elretia.rig.bean.uniapp.SharedTextToEnterpriseWX;
import com.elretia.rig.module.contact.OrganizeListActivity;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.personinfo.FaceManager;
import com.elretia.rig.util.BackgroundLocationManager;
import com.elretia.rig.util.DeviceIdUtil;
import com.elretia.rig.util.NetworkUtil;
import com.google.gson.Gson;
import com.tencent.wework.api.model.WWAuthMessage;

import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import siren.ocean.recognize.DetectMatchManager;

/**
 * Holds no state; every handler is static and receives the hosting context, the appId given to
 * handlerEvent, the raw event payload and the callback.
 */
public class MiniAppEventHandler {
    /**
     * Looks up the handler by exact, case-sensitive name among the methods declared in this class
     * only, so private handlers are found and inherited ones are not. The reflective call is made
     * from inside this class, which lets it invoke private methods without setAccessible. For
     * example eventName "getFaceInfo" runs getFaceInfo(context, appId, data, callback), while
     * "getfaceinfo" finds nothing and answers the wrong-name error. Only exceptions thrown before
     * a handler returns reach these catches; failures inside later Rx callbacks are answered by
     * the handlers themselves.
     */
    public static void handlerEvent(Context context, String appId, String eventName, Object data, DCUniMPJSCallback callback) {
        try {
            // The parameter types must match exactly, so a method with the right name but other
            // parameters is not found and is reported as a wrong event name.
            Method miniAppMethod = MiniAppEventHandler.class.getDeclaredMethod(eventName, Context.class, String.class, Object.class, DCUniMPJSCallback.class);
            // The receiver is null because every handler is static.
            miniAppMethod.invoke(null, context, appId, data, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // This path and the one below pass the callback the object built by JSON.toJSON,
            // whereas the handlers pass a JSON string.
            callback.invoke(JSON.toJSON(new UniAppResponse(false, null, "事件名称错误")));
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // InvocationTargetException wraps what the handler threw, such as a ClassCastException
            // when data is not a String or a fastjson parse error, so its cause carries the useful
            // message. Without a cause, the exception's own message is used, which may be null.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            callback.invoke(JSON.toJSON(new UniAppResponse(false, null, cause.getMessage())));
        }
    }

    /**
     * 弃用请使用：openSignaturePage
     */
    @Deprecated
    private static void signature(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        // Deprecated twin of openSignaturePage with the same intent and listener, except that the
        // parsed activity result is passed back whole, signDatas included. The cast assumes data
        // is a JSON string; a non-string payload throws before any UI starts.
        String dataStr = (String) data;
        Log.e("signature",dataStr);
        JSONObject jsonData = JSON.parseObject(dataStr);

        // UUID.toString always yields 36 characters, so the check always holds and the id becomes
        // the first 16 characters, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567-e89b-12.
        String uuid = UUID.randomUUID().toString();
        if (uuid.length() > 16) uuid = uuid.substring(0, 16);
        jsonData.put("JAVA_UUID", uuid);
        jsonData.put("appName", "易作业");

        Intent intent = new Intent(context, SignatureActivity.class);
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from a non-activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // filePath is removed so that it travels only as the file_path extra. The remaining
        // fields, plus JAVA_UUID and appName, form signature_user_info.
        String filePath = (String) jsonData.remove("filePath");
        intent.putExtra("file_path", filePath);
        intent.putExtra("signature_user_info", jsonData.toJSONString());

        // The listener is registered through a static setter before startActivity, so it is in
        // place when the signature page reports. The mini app is answered from the listener, not
        // from this method.
        SignatureActivity.setSignatureListener(new Listener<String, String>() {
            @Override
            public void onSuccess(String result) {
                UniAppResponse responseData = new UniAppResponse(true, JSON.parseObject(result), null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                // The activity's error code is passed through unchanged as the failure message.
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }
        });

        context.startActivity(intent);
    }

    /**
     * Opens SignatureActivity for the mini app and answers only when the activity reports back.
     * The payload must be a JSON object string. filePath becomes an intent extra, and every other
     * field is forwarded as signature user info together with a 16-character JAVA_UUID and a fixed
     * appName.
     */
    private static void openSignaturePage(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        String dataStr = (String) data;
        Log.e("openSignaturePage",dataStr);
        JSONObject jsonData = JSON.parseObject(dataStr);

        String uuid = UUID.randomUUID().toString();
        if (uuid.length() > 16) uuid = uuid.substring(0, 16);
        jsonData.put("JAVA_UUID", uuid);
        jsonData.put("appName", "易作业");

        Intent intent = new Intent(context, SignatureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String filePath = (String) jsonData.remove("filePath");
        intent.putExtra("file_path", filePath);
        intent.putExtra("signature_user_info", jsonData.toJSONString());

        SignatureActivity.setSignatureListener(new Listener<String, String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject response = JSON.parseObject(result);
                // signDatas is stripped from the activity result before it is returned, so the
                // mini app gets only the remaining fields; this is the one difference from
                // signature.
                response.remove("signDatas");
                UniAppResponse responseData = new UniAppResponse(true, response, null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }
        });

        context.startActivity(intent);
    }

    /**
     * Reports the user's face audit status and last successful comparison time; the payload is
     * ignored. When cached face info exists it is answered at once while a network refresh runs
     * alongside. Without a cache, the answer waits for the network fetch.
     */
    private static void getFaceInfo(Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        LogUtils.e("开始获取人脸数据");
        FaceManager.getCacheFaceInfo().flatMap(new Function<RxJavaResult<FaceInfoBean, String>, ObservableSource<RxJavaResult<FaceInfoBean, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<FaceInfoBean, String>> apply(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                if (result.isSuccess()) {
                    // Fire-and-forget refresh: its result is neither awaited nor reported, and the
                    // mini app receives the cached data.
                    FaceManager.getNetworkFaceInfo().subscribeOn(Schedulers.io()).subscribe();
                    return Observable.just(result);
                } else {
                    return FaceManager.getNetworkFaceInfo();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<FaceInfoBean, String>>() {
                    @Override
                    public void accept(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                        UniAppResponse responseData;
                        if (result.isSuccess()) {
                            FaceInfoBean faceInfoBean = result.getData();

                            Map<String, Object> data = new HashMap<>();
                            // A user who never collected a face has no face record and so no status.
                            data.put("auditStatus", faceInfoBean.getEmployeeFaceVo() == null ? null : faceInfoBean.getEmployeeFaceVo().getStatus());
                            // Only these two fields are exposed to the mini app; the face feature
                            // code and the local photo path in FaceInfoBean are not sent.
                            data.put("lastFaceCompareSuccessTime", faceInfoBean.getInputFaceInfo().getLastFaceCompareTime());

                            responseData = new UniAppResponse(true, data, null);
                        } else {
                            // A failed lookup from cache and network alike is answered with its
                            // error message instead of empty data.
                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                        }
                        LogUtils.e("人脸数据为：" + JSON.toJSONString(responseData));
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Compares a live face against the stored face photo and returns the similarity. Face info
     * comes from the cache and falls back to the network, with no background refresh. The handler
     * refuses when no face has been collected, while the photo is still under audit, when the
     * photo was rejected, or when the local photo file is missing. Any other status proceeds to
     * comparison.
     */
    private static void compareFace(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData = JSON.parseObject((String) data);

        // getFloat returns a boxed value, so a payload without score fails on unboxing here,
        // before anything is subscribed, and handlerEvent reports the error.
        final float score = jsonData.getFloat("score");

        FaceManager.getCacheFaceInfo().flatMap(new Function<RxJavaResult<FaceInfoBean, String>, ObservableSource<RxJavaResult<FaceInfoBean, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<FaceInfoBean, String>> apply(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                if (result.isSuccess()) {
                    return Observable.just(result);
                } else {
                    return FaceManager.getNetworkFaceInfo();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<FaceInfoBean, String>>() {
                    @Override
                    public void accept(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                        UniAppResponse responseData;
                        if (result.isSuccess()) {
                            FaceInfoBean faceInfoBean = result.getData();

                            PersonInfo.EmployeeFaceVo employeeFaceVo = faceInfoBean.getEmployeeFaceVo();
                            if (employeeFaceVo == null) {
                                responseData = new UniAppResponse(false, null, "未采集人脸图片");
                                callback.invoke(JSON.toJSONString(responseData));
                            } else {
                                // The constants are compared first so that a null status does not
                                // throw; it simply falls through to the comparison branch.
                                if ("APPROVING".equals(employeeFaceVo.getStatus())) {
                                    responseData = new UniAppResponse(false, null, "人脸图片审核中");
                                    callback.invoke(JSON.toJSONString(responseData));
                                } else if ("FAIL".equals(employeeFaceVo.getStatus())) {
                                    responseData = new UniAppResponse(false, null, "人脸图片审核被驳回");
                                    callback.invoke(JSON.toJSONString(responseData));
                                } else {
                                    String cacheFaceLocalPath = faceInfoBean.getInputFaceInfo().getFacePath();
                                    // An empty path and a path to a deleted file both end in the
                                    // missing-photo answer, because the comparison needs the file
                                    // on disk.
                                    if (!TextUtils.isEmpty(cacheFaceLocalPath) && new File(cacheFaceLocalPath).exists()) {
                                        LogUtils.e("人脸数据为1：" + cacheFaceLocalPath + "," + score + "," + faceInfoBean.getEmployeeFaceVo().getFaceFeatureCode());
                                        // While AppInfo.sIsHwCheck is set, the comparison is
                                        // skipped and the answer is success with data 1 instead of
                                        // a similarity string.
                                        if (AppInfo.sIsHwCheck) {
                                            responseData = new UniAppResponse(true, 1, null);
                                            callback.invoke(JSON.toJSONString(responseData));
                                        } else {
                                            // score is handed to the comparison, but the decision
                                            // below uses DetectMatchManager.sSimilarityNum, not
                                            // score.
                                            DetectMatchManager.startFaceCompare(context, cacheFaceLocalPath, score, faceInfoBean.getEmployeeFaceVo().getFaceFeatureCode(), new OnCompareListener() {
                                                @Override
                                                public void onCompare(float similar) {
                                                    // Both outcomes answer success with the similarity
                                                    // as a string, so the mini app must judge the value
                                                    // itself. Only a value strictly above sSimilarityNum
                                                    // first records the compare time; for example, with
                                                    // a threshold of 0.8, a similarity of exactly 0.8
                                                    // returns at once without recording. If recording
                                                    // fails, the answer becomes a failure even though
                                                    // the faces matched.
                                                    if (similar > DetectMatchManager.sSimilarityNum) {
                                                        FaceManager.updateLastFaceCompareTime()
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Consumer<RxJavaResult<InputFaceInfo, String>>() {
                                                                    @Override
                                                                    public void accept(RxJavaResult<InputFaceInfo, String> result) throws Exception {
                                                                        // The emitted result is not inspected, so any
                                                                        // emission from updateLastFaceCompareTime counts as
                                                                        // success.
                                                                        UniAppResponse responseData = new UniAppResponse(true, String.valueOf(similar), null);
                                                                        callback.invoke(JSON.toJSONString(responseData));
                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                                                                        callback.invoke(JSON.toJSONString(responseData));
                                                                    }
                                                                });
                                                    } else {
                                                        UniAppResponse responseData = new UniAppResponse(true, String.valueOf(similar), null);
                                                        callback.invoke(JSON.toJSONString(responseData));
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    // Closing the comparison screen answers failure with
                                                    // a cancel message.
                                                    UniAppResponse responseData = new UniAppResponse(false, null, "取消人脸识别");
                                                    callback.invoke(JSON.toJSONString(responseData));
                                                }
                                            });
                                        }
                                    } else {
                                        responseData = new UniAppResponse(false, null, "人脸图片不存在");
                                        callback.invoke(JSON.toJSONString(responseData));
                                    }
                                }
                            }
                        } else {
                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Turns the mini app's log entries into LogData records stamped with this device's and user's
     * details, and uploads them in one request using the access token from the payload. The checks
     * run in a fixed order: appId, then accessToken, then a non-empty log list. Each failed check
     * answers with its own message.
     */
    private static void uploadLogData(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        final UploadLogDataRequest request = JSON.parseObject((String) data, UploadLogDataRequest.class);
        // This is the appId inside the payload, not the appId argument of the handler.
        if (TextUtils.isEmpty(request.getAppId())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }
        // Because appId was already checked above, only a missing accessToken reaches the else
        // branch at the end.
        if (!TextUtils.isEmpty(request.getAccessToken()) && !TextUtils.isEmpty(request.getAppId())) {
            // A null list and an empty list are rejected alike.
            if (request.getLogDetailList() == null || request.getLogDetailList().size() < 1) {
                callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "日志列表为空")));
                return;
            }

            LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
            // unKnow is the fallback account when no user is logged in or the stored username is
            // empty.
            String loginAccount = "unKnow";
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUsername())) {
                loginAccount = loginInfo.getUsername();
            }

            String deviceType = LogData.SYSTEM_TYPE_ANDROID;
            String appVersionName = "unKnow";
            try {
                // The host app's own version name is recorded alongside the mini app version sent
                // in the request. String.valueOf turns a null versionName into the text null.
                PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
                appVersionName = String.valueOf(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // version name stays "unKnow"
            }
            String deviceUUID = DeviceIdUtil.getDeviceId();

            List<UploadLogDataRequest.LogDetail> logDetailList = request.getLogDetailList();
            List<LogData> logDataList = new ArrayList<>(logDetailList.size());
            LogData logData;
            // Every record shares the same app, account and device fields. Only the type, content,
            // creation time and extended params come from each entry, and the list order is kept.
            for (UploadLogDataRequest.LogDetail logDetail : logDetailList) {
                logData = new LogData(request.getAppId(), request.getAppName(), LogData.SOURCE_TYPE_MINI,
                        loginAccount, deviceType, appVersionName, request.getAppVersion(),
                        deviceUUID, logDetail.getLogType(), logDetail.getLogContent(),
                        logDetail.getLogCreateTime(), logDetail.getExtendParamJson());
                logDataList.add(logData);
            }

            // just wraps the prepared list so that the blocking upload inside map runs on the io
            // scheduler. An exception thrown by uploadLogData reaches the error consumer below.
            Observable.just(logDataList).map(new Function<List<LogData>, BaseNetworkResponse<String, String>>() {
                @Override
                public BaseNetworkResponse<String, String> apply(List<LogData> logDataList) throws Exception {
                    return NetworkUtil.getInstance().uploadLogData(request.getAccessToken(), logDataList);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseNetworkResponse<String, String>>() {
                        @Override
                        public void accept(BaseNetworkResponse<String, String> response) throws Exception {
                            UniAppResponse responseData;
                            // A response that arrives but reports failure still answers failure
                            // with the server's message; success carries an empty string as its
                            // data.
                            if (!response.isSuccess()) {
                                responseData = new UniAppResponse(false, null, response.getErrorMsg());
                                callback.invoke(JSON.toJSONString(responseData));
                            } else {
                                responseData = new UniAppResponse(true, "", null);
                                callback.invoke(JSON.toJSONString(responseData));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    });
        } else {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序token、id为空")));
        }
    }

    /**
     * Fetches fresh login info for a mini app from the network, but only if that mini app has been
     * downloaded. The mini app is named by the payload's appId, which may differ from the appId of
     * the caller.
     */
    private static void getNewMiniAppLoginInfo(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData = JSON.parseObject((String) data);

        final String miniAppId = jsonData.getString("appId");
        if (TextUtils.isEmpty(miniAppId)) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }

        MiniAppManager.getInstance().getDownloadMiniAppInfo(miniAppId).flatMap(new Function<RxJavaResult<MiniAppInfo, String>, ObservableSource<RxJavaResult<MiniAppLoginInfo, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<MiniAppLoginInfo, String>> apply(RxJavaResult<MiniAppInfo, String> result) throws Exception {
                if (result.isSuccess()) {
                    MiniAppInfo miniAppInfo = result.getData();
                    return MiniAppManager.getInstance().getNetworkMiniAppLoginInfo(miniAppInfo);
                } else {
                    // Throwing inside flatMap ends the stream with this message, which the error
                    // consumer below passes on to the mini app.
                    throw new Exception("小程序未下载");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppLoginInfo, String> result) throws Exception {
                        UniAppResponse responseData;
                        if (!result.isSuccess()) {
                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                            callback.invoke(JSON.toJSONString(responseData));
                        } else {
                            MiniAppLoginInfo info = result.getData();
                            responseData = new UniAppResponse(true, info, null);
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Opens the organization picker and, once a contact is chosen, looks up that person's details
     * with the current user's token. The mini app is answered with the PersonInfo, a failure
     * message, or the cancel message.
     */
    private static void selectContact(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData = JSON.parseObject((String) data);

        OrganizeListActivity.getContact(context, new Listener<OrganizeTreeEmployee, String>() {
            @Override
            public void onSuccess(OrganizeTreeEmployee employee) {
                final String token = LoginManager.getInstance().getCurrentUserToken();
                final String userCode = employee.getUserCode();

                // The signed-in user's token and the chosen employee's userCode are both required;
                // if either is missing, the handler answers failure before any request is made.
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userCode)) {
                    UniAppResponse responseData = new UniAppResponse(false, null, "token或ldap账号为空");
                    callback.invoke(JSON.toJSONString(responseData));
                    return;
                }

                // just("") only carries execution onto the io scheduler; the string is ignored and
                // the blocking getPersonInfo call runs inside map. A server-side failure is
                // rethrown so that it reaches the error consumer with the server's message.
                Observable.just("").map(new Function<String, PersonInfo>() {
                    @Override
                    public PersonInfo apply(String ldap) throws Exception {
                        BaseNetworkResponse<PersonInfo, String> response = NetworkUtil.getInstance().getPersonInfo(token, userCode);
                        if (response.isSuccess()) {
                            return response.getData();
                        } else {
                            throw new Exception(response.getErrorMsg());
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<PersonInfo>() {
                            @Override
                            public void accept(PersonInfo personInfo) throws Exception {
                                UniAppResponse responseData = new UniAppResponse(true, personInfo, null);
                                callback.invoke(JSON.toJSONString(responseData));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                                callback.invoke(JSON.toJSONString(responseData));
                            }
                        });
            }

            @Override
            public void onFail(String errorCode) {
            }

            @Override
            public void onCancel() {
                // Cancelling the picker answers failure with a cancel message.
                UniAppResponse responseData = new UniAppResponse(false, null, "取消选择");
                callback.invoke(JSON.toJSONString(responseData));
            }
        });
    }

    /**
     * Registers a background location task for a mini app and then refreshes the location
     * scheduler. It reads the mini app's stored login info and takes client_id, prod_code and
     * tenant_code from the access token's payload. It then saves a location task with the
     * requested interval.
     */
    private static void registerLocationTask(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData;
        // Unlike most handlers here, a malformed payload is answered directly with the parser's
        // message instead of surfacing through handlerEvent.
        try {
            jsonData = JSON.parseObject((String) data);
        } catch (Exception e) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "json解析异常：" + e.getMessage())));
            return;
        }

        final String miniAppId = jsonData.getString("appId");
        // interval is read as a boxed Long, so it is null when absent, and it is stored as read.
        final Long interval = jsonData.getLong("interval");
        if (TextUtils.isEmpty(miniAppId)) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }

        MiniAppManager.getInstance().getMiniAppLoginInfo(miniAppId).flatMap(new Function<RxJavaResult<MiniAppLoginInfo, String>, ObservableSource<RxJavaResult<MiniAppRegisterTask, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<MiniAppRegisterTask, String>> apply(RxJavaResult<MiniAppLoginInfo, String> result) throws Exception {
                if (result.isSuccess()) {
                    MiniAppLoginInfo loginInfo = result.getData();
                    String accessToken = loginInfo.getAccessToken();
                    // payload part of the JWT access token
                    String payLoadStr = new String(Base64.decode(accessToken.split("\\.")[1], Base64.URL_SAFE));
                    Map<String, String> payLoadMap = JSON.parseObject(payLoadStr, Map.class);

                    MiniAppRegisterTask registerTask = new MiniAppRegisterTask();
                    registerTask.setMiniAppId(miniAppId);
                    // String.valueOf turns a missing claim into the text null rather than failing,
                    // so an incomplete payload still produces a task.
                    registerTask.setAppId(String.valueOf(payLoadMap.get("client_id")));
                    registerTask.setAppProductCode(String.valueOf(payLoadMap.get("prod_code")));
                    registerTask.setAppTenantCode(String.valueOf(payLoadMap.get("tenant_code")));
                    registerTask.setTaskTypeCode(MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION);
                    registerTask.setInterval(interval);

                    return MiniAppManager.getInstance().registerMiniAppTask(registerTask);
                } else {
                    throw new Exception(result.getErrorMsg());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppRegisterTask, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppRegisterTask, String> result) throws Exception {
                        UniAppResponse responseData;
                        if (!result.isSuccess()) {
                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                            callback.invoke(JSON.toJSONString(responseData));
                        } else {
                            // The location manager is refreshed only after the task has been
                            // stored. A failed registration leaves it untouched.
                            BackgroundLocationManager.getInstance().updateLocationTask();
                            MiniAppRegisterTask task = result.getData();
                            responseData = new UniAppResponse(true, task, null);
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Removes the mini app's location task and, on success, refreshes the background location
     * scheduler, mirroring registerLocationTask. Only the payload's appId is needed; no access
     * token is read.
     */
    private static void unRegisterLocationTask(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData = JSON.parseObject((String) data);

        final String miniAppId = jsonData.getString("appId");
        if (TextUtils.isEmpty(miniAppId)) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }

        MiniAppManager.getInstance().unRegisterMiniAppTask(miniAppId, MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppRegisterTask, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppRegisterTask, String> result) throws Exception {
                        UniAppResponse responseData;
                        if (!result.isSuccess()) {
                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                            callback.invoke(JSON.toJSONString(responseData));
                        } else {
                            // Called only after a successful removal, in the same order as in
                            // registerLocationTask; the removed task is returned to the caller.
                            BackgroundLocationManager.getInstance().updateLocationTask();
                            MiniAppRegisterTask task = result.getData();
                            responseData = new UniAppResponse(true, task, null);
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Opens one fixed online mini app through openOnlineHtml and keeps the payload's other fields,
     * such as redirectPath.
     */
    private static void openITSM(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData;
        // A null or empty payload is allowed and becomes an empty JSON object; otherwise the cast
        // expects a JSON string.
        if (data != null && !TextUtils.isEmpty((String) data)) {
            jsonData = JSON.parseObject((String) data);
        } else {
            jsonData = new JSONObject();
        }
        // put replaces any miniAppId the caller sent, so this handler always targets the same mini
        // app.
        jsonData.put("miniAppId", "483931c58fab46c8b8b03ee1478f7605");

        openOnlineHtml(context, appId, jsonData.toJSONString(), callback);
    }

    /**
     * Builds its payload the same way as openITSM and forwards it to openOnlineHtml, with
     * miniAppId set by this handler rather than by the caller.
     */
    private static void openClockIn(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData;
        // A null or empty payload becomes an empty object, so the put below always has a target.
        if (data != null && !TextUtils.isEmpty((String) data)) {
            jsonData = JSON.parseObject((String) data);
        } else {
            jsonData = new JSONObject();
        }
        jsonData.put("miniAppId", "");

        openOnlineHtml(context, appId, jsonData.toJSONString(), callback);
    }

    /**
     * Public entry that routes a page request to the online or offline opener according to
     * pageType. Gson parses the payload only to read the type. A parse failure, or a null result
     * such as the one Gson gives for an empty string, answers the parameter error.
     */
    public static void openOtherPage(Context context, String appId, Object data, DCUniMPJSCallback callback) {
        OpenOtherPageBean bean;
        try {
            bean = new Gson().fromJson((String) data, OpenOtherPageBean.class);
        } catch (Exception e) {
            bean = null;
        }
        if (bean == null) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "参数异常")));
            return;
        }
        // 1: online page, 5: offline mini app
        if (bean.getPageType() == 1) {
            // The original string, not the bean, is passed on, so openOnlineHtml reads miniAppId
            // and redirectPath from it again with fastjson. The empty appId does not matter,
            // because openOnlineHtml never reads its appId argument.
            openOnlineHtml(context, "", data, callback);
        } else if (bean.getPageType() == 5) {
            openOfflineApp(context, bean, callback);
        } else {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "暂不支持")));
        }
    }

    /**
     * Opens a mini app the user is allowed to see, optionally at redirectPath. Permission is
     * decided by whether miniAppId appears in the group list freshly fetched from the network. The
     * login info for that app is then fetched and the mini app launched, and success is answered
     * right after the launch call.
     */
    private static void openOnlineHtml(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        JSONObject jsonData = JSON.parseObject((String) data);

        final String miniAppId = jsonData.getString("miniAppId");
        final String mRedirectPath = jsonData.getString("redirectPath");
        if (TextUtils.isEmpty(miniAppId)) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }

        MiniAppManager.getInstance().getNetworkMiniAppGroupList().map(new Function<List<MiniAppGroupInfo>, MiniAppInfo>() {
            @Override
            public MiniAppInfo apply(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                MiniAppInfo miniAppInfo = null;
                // break leaves only the inner loop, so later groups are still scanned, and a later
                // group holding the same id replaces the match; for an id that appears once the
                // result is the same.
                for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                    List<MiniAppInfo> miniAppList = groupInfo.getMobileAppList();
                    for (MiniAppInfo info : miniAppList) {
                        if (miniAppId.equals(info.getAppId())) {
                            miniAppInfo = info;
                            break;
                        }
                    }
                }

                if (miniAppInfo == null) {
                    // Thrown inside map, so the permission message reaches the error consumer
                    // below.
                    throw new Exception("你没有该小程序的权限，请联系管理员");
                }

                return miniAppInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(final MiniAppInfo miniAppInfo) throws Exception {
                        // Login info is requested only after the permission check succeeds, and
                        // its failures are answered by its own consumers, separately from list
                        // errors.
                        MiniAppManager.getInstance().getMiniAppLoginInfo(miniAppInfo.getAppId()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                                    @Override
                                    public void accept(RxJavaResult<MiniAppLoginInfo, String> result) throws Exception {
                                        UniAppResponse responseData;
                                        if (!result.isSuccess()) {
                                            responseData = new UniAppResponse(false, null, result.getErrorMsg());
                                            callback.invoke(JSON.toJSONString(responseData));
                                        } else {
                                            MiniAppLoginInfo loginInfo = result.getData();
                                            if (!TextUtils.isEmpty(mRedirectPath)) {
                                                // redirectPath is passed to the launch as arg0 on
                                                // the MiniAppInfo; an empty path leaves arg0 as it
                                                // was fetched.
                                                miniAppInfo.setArg0(mRedirectPath);
                                            }
                                            MiniAppManager.getInstance().openMiniApp(context, miniAppInfo, loginInfo, MiniAppManager.LAUNCH_FROM_OTHER, null);
                                            // Success here means only that the launch was
                                            // requested; nothing waits for the mini app to start.
                                            callback.invoke(JSON.toJSONString(new UniAppResponse(true, "", null)));
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                                        callback.invoke(JSON.toJSONString(responseData));
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Finds the requested mini app in the freshly fetched group list, under the same permission
     * rule as openOnlineHtml, and passes it to MiniAppManager.checkUniApp together with the
     * callback. Unlike openOnlineHtml, no success is answered here; from that point on checkUniApp
     * holds the callback. Only list errors and the permission failure are answered by this method.
     */
    private static void openOfflineApp(final Context context, OpenOtherPageBean bean, final DCUniMPJSCallback callback) {
        final OpenOtherPageBean pageBean = bean;
        MiniAppManager.getInstance().getNetworkMiniAppGroupList().map(new Function<List<MiniAppGroupInfo>, MiniAppInfo>() {
            @Override
            public MiniAppInfo apply(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                MiniAppInfo miniAppInfo = null;
                for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                    List<MiniAppInfo> miniAppList = groupInfo.getMobileAppList();
                    for (MiniAppInfo info : miniAppList) {
                        if (pageBean.getMiniAppId().equals(info.getAppId())) {
                            // The redirect path is set on the matched info inside map, on the io
                            // thread, before it is handed on.
                            if (!TextUtils.isEmpty(pageBean.getRedirectPath())) {
                                info.setArg0(pageBean.getRedirectPath());
                            }
                            miniAppInfo = info;
                            break;
                        }
                    }
                }

                if (miniAppInfo == null) {
                    throw new Exception("你没有该小程序的权限，请联系管理员");
                }

                return miniAppInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(MiniAppInfo miniAppInfo) throws Exception {
                        MiniAppManager.getInstance().checkUniApp(context, miniAppInfo, callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }

    /**
     * Launches a security-check form in a separate app by explicit component and answers success
     * as soon as the intent is sent. planId and consumerNo are both required. They are the only
     * fields forwarded, as a JSON string in activity_intent_extra_params.
     */
    private static void openSecurityCheckFormPage(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        OpenSecurityCheckFormPageRequest openSecurityCheckFormPageRequest = JSON.parseObject((String) data, OpenSecurityCheckFormPageRequest.class);
        if (TextUtils.isEmpty(openSecurityCheckFormPageRequest.getPlanId()) || TextUtils.isEmpty(openSecurityCheckFormPageRequest.getConsumerNo())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "缺少planId或consumerNo")));
            return;
        }else{
            ComponentName componentName = new ComponentName("cn.com.britevel.gas", "cn.com.britevel.gas.module.main.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("open_security_check_form");
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("planId",openSecurityCheckFormPageRequest.getPlanId());
            jsonObject.put("consumerNo",openSecurityCheckFormPageRequest.getConsumerNo());
            intent.putExtra("activity_intent_extra_params",jsonObject.toJSONString());
            // If the target app is not installed, startActivity throws ActivityNotFoundException,
            // which escapes this method and is answered by handlerEvent with its message.
            context.startActivity(intent);
            callback.invoke(JSON.toJSONString(new UniAppResponse(true, "", null)));
        }
    }

    /**
     * Performs the same launch as openSecurityCheckFormPage with the open_user_list_page action,
     * but validates nothing. The parsed request is serialized back whole as the extra, so only
     * fields known to OpenSecurityCheckUserListPageRequest are forwarded.
     */
    private static void openSecurityCheckUserListPage(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        OpenSecurityCheckUserListPageRequest openSecurityCheckUserListPageRequest = JSON.parseObject((String) data, OpenSecurityCheckUserListPageRequest.class);
        ComponentName componentName = new ComponentName("cn.com.britevel.gas", "cn.com.britevel.gas.module.main.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction("open_user_list_page");
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity_intent_extra_params", JSON.toJSONString(openSecurityCheckUserListPageRequest));
        context.startActivity(intent);
        callback.invoke(JSON.toJSONString(new UniAppResponse(true, "", null)));
    }

    /**
     * Looks up any person by userCode for the mini app. It uses the access token from the stored
     * LoginInfo, not the current-user token that selectContact uses. When the userCode or the
     * token is missing, it answers without making a request.
     */
    private static void queryPersonInfo(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        final QueryPersonInfoRequest request = JSON.parseObject((String) data, QueryPersonInfoRequest.class);
        if (TextUtils.isEmpty(request.getUserCode())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "账号不能为空")));
            return;
        }
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "没有登录信息，请重新登录")));
            return;
        }
        final String token = loginInfo.getAccessToken();
        // As in selectContact, just("") only moves the blocking lookup onto the io scheduler, and
        // a failed response is rethrown to reach the error consumer.
        Observable.just("").map(new Function<String, PersonInfo>() {
            @Override
            public PersonInfo apply(String account) throws Exception {
                BaseNetworkResponse<PersonInfo, String> response = NetworkUtil.getInstance().getPersonInfo(token, request.getUserCode());
                if (response.isSuccess()) {
                    return response.getData();
                } else {
                    throw new Exception(response.getErrorMsg());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonInfo>() {
                    @Override
                    public void accept(PersonInfo personInfo) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(true, personInfo, null);
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, throwable.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });


    }

    /**
     * Starts the enterprise WeiXin login through EnterpriseWeiXinUtil and ignores the payload.
     * Success is answered with empty data; the auth response itself is not sent to the mini app.
     */
    private static void loginToEnterpriseWeiXin(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        EnterpriseWeiXinUtil.getInstance().login(new Listener<WWAuthMessage.Resp, String>() {
            @Override
            public void onSuccess(WWAuthMessage.Resp resp) {
                UniAppResponse responseData = new UniAppResponse(true, "", null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                // The failure code from the login is forwarded as the message unchanged.
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }
        });
    }

    /**
     * Shares plain text through EnterpriseWeiXinUtil, refusing empty text before the share starts.
     * Success, failure and cancellation each answer once, and a failure code is passed on as the
     * message.
     */
    private static void sharedTextToEnterpriseWeiXin(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        SharedTextToEnterpriseWX request = JSON.parseObject((String) data, SharedTextToEnterpriseWX.class);
        if (TextUtils.isEmpty(request.getText())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "内容为空")));
            return;
        }
        EnterpriseWeiXinUtil.getInstance().sharedTextToEnterpriseWeiXin(request.getText(), new Listener<String, String>() {
            // The success argument is ignored; success always answers with empty data.
            @Override
            public void onSuccess(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(true, "", null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onCancel() {
                UniAppResponse responseData = new UniAppResponse(false, null, "取消操作");
                callback.invoke(JSON.toJSONString(responseData));
            }
        });
    }

    /**
     * Shares a web link. Only webpageUrl is required; thumbUrl, title and description are
     * forwarded as given, even when empty.
     */
    private static void sharedLinkToEnterpriseWeiXin(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        SharedLinkToEnterpriseWX request = JSON.parseObject((String) data, SharedLinkToEnterpriseWX.class);
        if (TextUtils.isEmpty(request.getWebpageUrl())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "内容为空")));
            return;
        }
        EnterpriseWeiXinUtil.getInstance().sharedLinkToEnterpriseWeiXin(request.getThumbUrl(), request.getWebpageUrl(), request.getTitle(), request.getDescription(), new Listener<String, String>() {
            @Override
            public void onSuccess(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(true, "", null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onCancel() {
                UniAppResponse responseData = new UniAppResponse(false, null, "取消操作");
                callback.invoke(JSON.toJSONString(responseData));
            }
        });
    }

    /**
     * Shares a file by name and path, both of which are required, and answers success, failure or
     * cancellation in the same way as the text share.
     */
    private static void sharedFileToEnterpriseWeiXin(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        SharedFileToEnterpriseWX request = JSON.parseObject((String) data, SharedFileToEnterpriseWX.class);
        if (TextUtils.isEmpty(request.getFileName()) || TextUtils.isEmpty(request.getFilePath())) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "文件信息缺失")));
            return;
        }
        EnterpriseWeiXinUtil.getInstance().sharedFileToEnterpriseWeiXin(request.getFileName(), request.getFilePath(), new Listener<String, String>() {
            @Override
            public void onSuccess(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(true, "", null);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onFail(String errorCode) {
                UniAppResponse responseData = new UniAppResponse(false, null, errorCode);
                callback.invoke(JSON.toJSONString(responseData));
            }

            @Override
            public void onCancel() {
                UniAppResponse responseData = new UniAppResponse(false, null, "取消操作");
                callback.invoke(JSON.toJSONString(responseData));
            }
        });
    }

    /**
     * Returns the MiniAppInfo for the payload's miniAppId by searching the freshly fetched group
     * list. Unlike the openers, the search runs in the consumer on the main thread. A missing app
     * is answered as a plain failure rather than through the error consumer.
     */
    private static void getMiniAppInfo(final Context context, String appId, Object data, final DCUniMPJSCallback callback) {
        QueryMiniAppInfoRequest request = JSON.parseObject((String) data, QueryMiniAppInfoRequest.class);
        final String miniAppId = request.getMiniAppId();
        if (TextUtils.isEmpty(miniAppId)) {
            callback.invoke(JSON.toJSONString(new UniAppResponse(false, null, "小程序id为空")));
            return;
        }

        MiniAppManager.getInstance().getNetworkMiniAppGroupList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppGroupInfo>>() {
                    @Override
                    public void accept(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                        MiniAppInfo miniAppInfo = null;
                        for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                            List<MiniAppInfo> miniAppList = groupInfo.getMobileAppList();
                            for (MiniAppInfo info : miniAppList) {
                                // As in openOnlineHtml, break exits only the inner loop, so the
                                // last match across groups is the one returned.
                                if (miniAppId.equals(info.getAppId())) {
                                    miniAppInfo = info;
                                    break;
                                }
                            }
                        }
                        // The not-found case is decided after the whole list has been scanned, so
                        // an empty group list gives the same answer as an unknown id.
                        if (miniAppInfo == null) {
                            UniAppResponse responseData = new UniAppResponse(false, null, "没有对应的小程序信息");
                            callback.invoke(JSON.toJSONString(responseData));
                        } else {
                            UniAppResponse responseData = new UniAppResponse(true, miniAppInfo, null);
                            callback.invoke(JSON.toJSONString(responseData));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        UniAppResponse responseData = new UniAppResponse(false, null, e.getMessage());
                        callback.invoke(JSON.toJSONString(responseData));
                    }
                });
    }
}
