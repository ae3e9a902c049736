/*
 * Wraps the app server's HTTP API. Each public method names a path and parameters and goes through
 * post or execute, which attach the bearer token, refresh it first when LoginManager says so, and
 * turn the reply envelope of success, errorMsg and data into a BaseNetworkResponse. The
 * OkHttpClient is shared from BaseNetworkUtil, and baseUrl is read again on every request.
 * Downloads take a separate asynchronous path that streams to a file and reports progress, success
 * or failure on the main thread. The connectivity helpers read the active network from
 * ConnectivityManager.
 */
package com.elretia.rig.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elretia.commonlib.BaseNetworkUtil;
import com.elretia.commonlib.DownloadUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.BuildConfig;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.NetworkChangeEvent;
import com.elretia.rig.bean.VersionInfo;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.bean.database.MiniAppGroupInfo;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.bean.network.DoubleFactorVerifyResponse;
import com.elretia.rig.bean.network.GetGraphicVerifyCodeResponse;
import com.elretia.rig.bean.network.GetSmsVerifyCodeResponse;
import com.elretia.rig.bean.network.LogData;
import com.elretia.rig.bean.network.LogFileDesc;
import com.elretia.rig.bean.network.LoginResponse;
import com.elretia.rig.bean.network.MiniAppLoginResponse;
import com.elretia.rig.bean.network.OrganizeByUserResponse;
import com.elretia.rig.bean.network.OrganizeListResponse;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.bean.network.RefreshTokenResponse;
import com.elretia.rig.bean.network.SearchAddressBookPeopleResponse;
import com.elretia.rig.bean.network.SlideImage;
import com.elretia.rig.module.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description：应用服务端接口。请求方法是阻塞的（在 io 线程调用），从不返回 null、不抛异常：
 * 失败时返回 isSuccess() 为 false 的结果，errorMsg 给出原因。
 * 服务地址为 https:// + BuildConfig.HOST_NAME，可由系统属性 rig.server.url 或 setBaseUrl 改为其他地址。
 */
public class NetworkUtil {
    public static final String SERVER_URL_PROPERTY = "rig.server.url";
    /**
     * Volatile, together with the double check in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile NetworkUtil instance;
    /**
     * The system property is read once, when the singleton is built; after that only setBaseUrl
     * changes the address.
     */
    private String baseUrl = System.getProperty(SERVER_URL_PROPERTY, "https://" + BuildConfig.HOST_NAME);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Takes effect on the next request, because execute prefixes baseUrl each time. Paths are
     * appended with their leading "/", so a base ending in "/" yields "//".
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * BackgroundLocationManager builds its push URL from this value, so a change reaches it only
     * on its next updateLocationTask.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    private OkHttpClient client() {
        return BaseNetworkUtil.getInstance().getClient();
    }

    /**
     * Uses the application context, so it works without an activity. No active network counts as
     * disconnected.
     */
    public boolean isConnected() {
        NetworkInfo info = activeNetwork(BaseApplication.getInstance());
        return info != null && info.isConnected();
    }

    public NetworkChangeEvent getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        NetworkChangeEvent event = new NetworkChangeEvent();
        event.setConnected(info != null && info.isConnected());
        // The network type is the NetworkInfo type name, or "NONE" when there is no active
        // network.
        event.setNetworkType(info == null ? "NONE" : info.getTypeName());
        return event;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which both callers treat as no connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // ---------------- 登录 ----------------

    /**
     * password 已经过 RSA 加密并转义，原样放入表单
     */
    public BaseNetworkResponse<LoginResponse.Result, String> login(String username, String password, String meId, String imageId, String imageCode, String verificationCode) {
        // Every field except password is URL-encoded, and null fields go out empty; for example, a
        // null imageCode sends "imageCode=".
        String form = "username=" + encode(username) + "&password=" + password + "&meId=" + encode(meId)
                + "&imageId=" + encode(imageId) + "&imageCode=" + encode(imageCode)
                + "&verificationCode=" + encode(verificationCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form);
        // The null token means no Authorization header is sent.
        return execute("/auth/login", null, body, new TypeReference<LoginResponse.Result>() {});
    }

    public BaseNetworkResponse<DoubleFactorVerifyResponse, String> queryDoubleFactorVerify(String deviceId, String username) {
        return post("/auth/double-factor", null, params("deviceId", deviceId, "username", username), new TypeReference<DoubleFactorVerifyResponse>() {});
    }

    public BaseNetworkResponse<GetGraphicVerifyCodeResponse, String> getGraphicVerifyCode(String username) {
        return post("/auth/graphic-code", null, params("username", username), new TypeReference<GetGraphicVerifyCodeResponse>() {});
    }

    public BaseNetworkResponse<GetSmsVerifyCodeResponse, String> getSmsVerifyCode(String username, String imageId, String imageCode) {
        return post("/auth/sms-code", null, params("username", username, "imageId", imageId, "imageCode", imageCode), new TypeReference<GetSmsVerifyCodeResponse>() {});
    }

    /**
     * Its null token makes refreshTokenIfNeeded return at once, so refreshing never triggers
     * another refresh.
     */
    private BaseNetworkResponse<RefreshTokenResponse, String> refreshToken(String refreshToken) {
        return post("/auth/refresh-token", null, params("refreshToken", refreshToken), new TypeReference<RefreshTokenResponse>() {});
    }

    // ---------------- 应用版本与日志 ----------------

    public BaseNetworkResponse<VersionInfo, String> getAppVersionInfo(String appPackageName, String mobileVersionName, String token) {
        return post("/app/version", token, params("packageName", appPackageName, "mobileVersionName", mobileVersionName), new TypeReference<VersionInfo>() {});
    }

    public void downloadAppFile(String url, File targetFile, String packageName, DownloadUtil.DownloadListener listener) {
        // Unlike downloadMiniApp, this sends no Authorization header.
        download(url, null, targetFile, listener);
    }

    public BaseNetworkResponse<String, String> uploadLogFile(String token, File file, LogFileDesc logFileDesc) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("desc", JSON.toJSONString(logFileDesc))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        return execute("/log/file", token, body, new TypeReference<String>() {});
    }

    public BaseNetworkResponse<String, String> uploadLogData(String token, List<LogData> logDataList) {
        // The list is serialized as a JSON array body.
        return post("/log/data", token, logDataList, new TypeReference<String>() {});
    }

    // ---------------- 工作台与小程序 ----------------

    public BaseNetworkResponse<List<SlideImage>, String> getSlideImageList(String token) {
        // A null body goes out as the empty JSON object "{}".
        return post("/workbench/slides", token, null, new TypeReference<List<SlideImage>>() {});
    }

    public BaseNetworkResponse<List<MiniAppGroupInfo>, String> getMiniAppGroupList(String token) {
        return post("/mini-app/groups", token, null, new TypeReference<List<MiniAppGroupInfo>>() {});
    }

    public void downloadMiniApp(String token, String url, File targetFile, String appId, DownloadUtil.DownloadListener listener) {
        download(url, token, targetFile, listener);
    }

    public BaseNetworkResponse<String, String> addOftenMiniApp(String token, MiniAppInfo miniAppInfo) {
        return post("/mini-app/often/add", token, params("appId", miniAppInfo.getAppId()), new TypeReference<String>() {});
    }

    public BaseNetworkResponse<String, String> removeNormalApp(String token, MiniAppInfo miniAppInfo) {
        return post("/mini-app/often/remove", token, params("appId", miniAppInfo.getAppId()), new TypeReference<String>() {});
    }

    public BaseNetworkResponse<MiniAppLoginResponse, String> exchangeMiniAppToken(String token, MiniAppInfo miniAppInfo) {
        return exchangeMiniAppToken(token, miniAppInfo.getAppId());
    }

    public BaseNetworkResponse<MiniAppLoginResponse, String> exchangeMiniAppToken(String token, String miniAppId) {
        return post("/mini-app/token", token, params("appId", miniAppId), new TypeReference<MiniAppLoginResponse>() {});
    }

    public BaseNetworkResponse<String, String> uploadMiniAppBehaviorCount(String token, List<MiniAppBehaviorLog> logs) {
        return post("/mini-app/behavior", token, logs, new TypeReference<String>() {});
    }

    // ---------------- 个人信息与人脸 ----------------

    public BaseNetworkResponse<PersonInfo, String> getPersonInfo(String token, String userCode) {
        return post("/person/info", token, params("userCode", userCode), new TypeReference<PersonInfo>() {});
    }

    public BaseNetworkResponse<String, String> uploadFaceInfo(String token, String faceImage, String faceFeatureCode) {
        return post("/person/face", token, params("faceImage", faceImage, "faceFeatureCode", faceFeatureCode), new TypeReference<String>() {});
    }

    public BaseNetworkResponse<String, String> getSignedUploadUrl(String token, String key) {
        return post("/obs/signed-url", token, params("key", key), new TypeReference<String>() {});
    }

    // ---------------- 消息 ----------------

    public BaseNetworkResponse<List<PushMsg>, String> getUnReadMsgList(String token) {
        return post("/msg/unread", token, null, new TypeReference<List<PushMsg>>() {});
    }

    public BaseNetworkResponse<String, String> feedbackMsgRead(String token, List<String> msgIds) {
        return post("/msg/read", token, msgIds, new TypeReference<String>() {});
    }

    public BaseNetworkResponse<List<PushMsg>, String> getPushMsgListBySender(String token, String senderId, long lastSendTimeStamp, int pageSize) {
        return post("/msg/by-sender", token, params("senderId", senderId, "lastSendTimeStamp", lastSendTimeStamp, "pageSize", pageSize), new TypeReference<List<PushMsg>>() {});
    }

    // ---------------- 通讯录 ----------------

    public BaseNetworkResponse<OrganizeListResponse, String> getOrganizeList(String token, String unitCode) {
        return post("/contact/organize", token, params("unitCode", unitCode), new TypeReference<OrganizeListResponse>() {});
    }

    public BaseNetworkResponse<List<OrganizeByUserResponse>, String> getOrganizeByUser(String token, String username) {
        return post("/contact/organize-by-user", token, params("username", username), new TypeReference<List<OrganizeByUserResponse>>() {});
    }

    public BaseNetworkResponse<SearchAddressBookPeopleResponse, String> searchAddressBookPeople(String token, String search, Integer pageNum, Integer pageSize) {
        return post("/contact/search", token, params("search", search, "pageNum", pageNum, "pageSize", pageSize), new TypeReference<SearchAddressBookPeopleResponse>() {});
    }

    // ---------------- 公共部分 ----------------

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Null becomes an empty string. The catch covers the UTF-8 charset lookup and then returns the
     * raw value.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    private <T> BaseNetworkResponse<T, String> post(String path, String token, Object body, TypeReference<T> type) {
        // Example: params("appId", "x") becomes {"appId":"x"}.
        String json = body == null ? "{}" : JSON.toJSONString(body);
        return execute(path, token, RequestBody.create(BaseNetworkUtil.JSON_TYPE, json), type);
    }

    /**
     * 令牌快到期时先刷新；服务端拒绝用户自己的令牌时按登录失效处理，小程序令牌被拒只是本次请求失败
     */
    private <T> BaseNetworkResponse<T, String> execute(String path, String token, RequestBody body, TypeReference<T> type) {
        // Every failure lands in the outer catch and becomes a failed response, so callers never
        // see an exception. That includes errors in the refresh, the connection and JSON parsing.
        try {
            // The refresh runs before the header is built, so a newly issued token is the one
            // sent.
            token = refreshTokenIfNeeded(token);
            Request.Builder builder = new Request.Builder().url(baseUrl + path).post(body);
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            try (Response response = client().newCall(builder.build()).execute()) {
                // The rejected token is compared with the access token LoginManager holds now, so
                // a token replaced since the call began does not log the user out. A 401 sent
                // without a token falls through to the generic server-error result.
                if (response.code() == 401 && !TextUtils.isEmpty(token)) {
                    LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
                    if (loginInfo != null && token.equals(loginInfo.getAccessToken())) {
                        LoginManager.getInstance().onTokenInvalid();
                    }
                    return new BaseNetworkResponse<>(false, null, "登录已失效，请重新登录");
                }
                // The body is read once here, and try-with-resources closes the response on every
                // path.
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    return new BaseNetworkResponse<>(false, null, "服务器异常(" + response.code() + ")");
                }
                // Text that is not JSON throws and ends in the catch. A missing success field
                // reads as false, and a missing errorMsg gives the generic message.
                JSONObject result = JSON.parseObject(text);
                if (!result.getBooleanValue("success")) {
                    String errorMsg = result.getString("errorMsg");
                    return new BaseNetworkResponse<>(false, null, TextUtils.isEmpty(errorMsg) ? "请求失败" : errorMsg);
                }
                // data is taken back as JSON text and parsed into the requested type, while String
                // results keep that text as is. For example, data {"a":1} with a String type
                // yields the text {"a":1}. A null data still yields a successful response with
                // null data.
                String data = result.getString("data");
                @SuppressWarnings("unchecked")
                T value = data == null ? null : type.getType() == String.class ? (T) data : JSON.parseObject(data, type.getType());
                return new BaseNetworkResponse<>(true, value, null);
            }
        } catch (Exception e) {
            return new BaseNetworkResponse<>(false, null, "网络异常：" + e.getMessage());
        }
    }

    /**
     * A refresh happens only when a token is given, LoginManager says a refresh is due, and the
     * token is the user's current access token. Any other case, or a failed refresh, keeps the
     * original token, so the request still goes out.
     */
    private String refreshTokenIfNeeded(String token) {
        if (TextUtils.isEmpty(token) || !LoginManager.getInstance().needRefreshToken()) {
            return token;
        }
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || !token.equals(loginInfo.getAccessToken())) {
            return token;
        }
        BaseNetworkResponse<RefreshTokenResponse, String> response = refreshToken(loginInfo.getRefreshToken());
        if (!response.isSuccess() || response.getData() == null) {
            return token;
        }
        // The new access token is taken from what onTokenRefresh returns for the refreshed data.
        return LoginManager.getInstance().onTokenRefresh(response.getData()).getAccessToken();
    }

    /**
     * 后台下载到 targetFile，回调在主线程
     */
    private void download(String url, String token, File targetFile, DownloadUtil.DownloadListener listener) {
        // The same task object identifies this download in every listener call.
        final DownloadUtil.DownloadTask task = new DownloadUtil.DownloadTask(url, targetFile);
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        // enqueue runs the call on OkHttp's threads, so this method returns at once, and each
        // listener call is posted to mainHandler.
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(e);
            }

            private void postFail(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.fail(task, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // A non-2xx status or a missing body is thrown as an IOException, so it goes
                    // through the same postFail path as other errors.
                    if (!r.isSuccessful() || r.body() == null) {
                        throw new IOException("下载失败(" + r.code() + ")");
                    }
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed on as total.
                    long total = r.body().contentLength();
                    File parent = targetFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // Missing parent directories are created first. If that fails, opening the
                        // FileOutputStream throws and the failure is posted.
                        parent.mkdirs();
                    }
                    long done = 0;
                    // FileOutputStream truncates an existing target file.
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(targetFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // A final copy is taken for each chunk, because the Runnable runs
                            // later while done keeps growing. Progress is posted once per read of
                            // up to 8192 bytes.
                            final long current = done;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.progress(task, current, total);
                                }
                            });
                        }
                    }
                    // Posted after both streams are closed, so the file is complete when success
                    // runs. Posts run in order on the main looper, so success follows the last
                    // progress call.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(task);
                        }
                    });
                } catch (Exception e) {
                    postFail(e);
                }
            }
        });
    }
}
