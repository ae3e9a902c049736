/*
 * Contract between the web page bridge and native code. Each named page request pairs with one
 * method that takes the page's data string and a callback, and outcomes are reported with the
 * three result codes below.
 */
package com.elretia.rig.module.webview;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * J S Handler
 */
public interface JsHandler {

    // 成功
    int RESULT_CODE_SUCCESS = 0;

    // 取消
    int RESULT_CODE_CANCEL = 1;

    // 失败
    int RESULT_CODE_FAIL = -1;

    // 启动新页面
    String OPEN_NEW_PAGE = "open_new_page";

    // 启动新界面，并返回数据
    String OPEN_NEW_PAGE_FOR_RESULT = "open_new_page_for_result";

    // 获取设备信息
    String GET_DEVICE_INFO = "get_device_info";

    // 扫码
    String SCAN_QR_CODE = "scan_qr_code";

    // 获取小程序登录信息
    String GET_MINI_APP_LOGIN_INFO = "get_mini_app_login_info";

    // 打开安检表单界面
    String OPEN_SECURITY_CHECK_FORM_PAGE = "open_security_check_form_page";

    // 打开安检任务 用户列表界面
    String OPEN_SECURITY_CHECK_USER_LIST_PAGE = "open_security_check_user_list_page";

    /**
     * Must be called before any other method, because the implementation stores both references
     * and reaches the host through the container in every launch or lookup.
     */
    void init(JsContainer jsContainer, BridgeWebView bridgeWebView);

    void openNewPage(String data, CallBackFunction callBackFunction);

    void openNewPageForResult(String data, CallBackFunction callBackFunction);

    void getDeviceInfo(String data, CallBackFunction callBackFunction);

    void scanQrCode(String data, CallBackFunction callBackFunction);

    void getMiniAppLoginInfo(String data, CallBackFunction callBackFunction);

    void openSecurityCheckFormPage(String data, CallBackFunction callBackFunction);

    void openSecurityCheckUserListPage(String data, CallBackFunction callBackFunction);
}
