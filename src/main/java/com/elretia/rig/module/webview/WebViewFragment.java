/*
 * Hosts one JavaScript-enabled page in a bridge web view and links it to native code in both
 * directions. The page URL goes from newInstance into the fragment arguments, and onCreate reads
 * it back. onCreateView then binds a JsHandlerImpl to the page's named bridge calls before it
 * configures and loads the view. Native events go the other way: activity results and key presses
 * are serialized to JSON, Base64-encoded and pushed to fixed JavaScript handler names, and any
 * reply is ignored. bridgeWebView is only set in onCreateView, so the result and key methods rely
 * on the view having been created.
 */
package com.elretia.rig.module.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.js.OnActivityResultCall;
import com.elretia.rig.bean.js.OnKeyDownCall;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * An HTML5 Web View Fragment.
 */
public class WebViewFragment extends BaseFragment implements JsContainer {
    private static final String WEB_VIEW_URL = "web_view_url";
    private static final String CALL_JS_ON_PAGE_RESULT = "on_page_result";
    private static final String CALL_JS_ON_KEY_DOWN = "on_key_down";

    private BridgeWebView bridgeWebView;
    private JsHandler jsHandler;
    private String webViewUrl;

    /**
     * Keeping the URL in the arguments bundle rather than a field lets it survive fragment
     * recreation, because onCreate always reads it from there.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WEB_VIEW_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance; webViewUrl then
        // stays null, and that null is what reaches loadUrl.
        if (getArguments() != null) {
            webViewUrl = getArguments().getString(WEB_VIEW_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        bridgeWebView = rootView.findViewById(R.id.bridge_web_view);
        jsHandler = new JsHandlerImpl();
        // Handlers are registered before initWebView starts the load, so bridge calls the page
        // makes during its first load find a handler.
        initJsInterface(bridgeWebView, jsHandler);
        initWebView(bridgeWebView, webViewUrl);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and Intent are bundled into one object and turned into JSON by
        // fastjson; NO_WRAP keeps the Base64 text on a single line so the page receives it as one
        // string.
        String param = JSON.toJSONString(new OnActivityResultCall(requestCode, resultCode, data));
        param = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        // The page must register a handler under on_page_result to receive this; the empty
        // callback means whatever the page answers is dropped.
        bridgeWebView.callHandler(CALL_JS_ON_PAGE_RESULT, param, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * This is not a Fragment callback, so keys arrive only if the host forwards them; it always
     * returns true, reporting every key as handled whatever the page does with it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String param = JSON.toJSONString(new OnKeyDownCall(keyCode, event));
        param = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        bridgeWebView.callHandler(CALL_JS_ON_KEY_DOWN, param, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
        return true;
    }

    /**
     * Common base for the bridge handlers: its handler only logs the interface name, and each
     * subclass calls super first so every incoming call is logged before it is delegated.
     */
    private abstract class MyBridgeHandler implements BridgeHandler {
        private String interfaceName;

        public MyBridgeHandler(String interfaceName) {
            this.interfaceName = interfaceName;
        }

        @Override
        public void handler(String data, CallBackFunction callBackFunction) {
            Log.d(getClass().getSimpleName(), "WebView接口名字：" + interfaceName);
        }
    }

    private void initJsInterface(BridgeWebView webView, final JsHandler jsHandler) {
        // The handler receives this container and the view before any registration, so both are
        // available when the page first calls one of its methods.
        jsHandler.init(this, webView);
        // Each registration maps one bridge name the page calls to a JsHandler method, passing the
        // raw data string and the callback through unchanged so the handler answers the page
        // directly.
        webView.registerHandler("open_new_page", new MyBridgeHandler("open_new_page") {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.openNewPage(data, callBackFunction);
            }
        });
        webView.registerHandler("open_new_page_for_result", new MyBridgeHandler("open_new_page_for_result") {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.openNewPageForResult(data, callBackFunction);
            }
        });
        webView.registerHandler("get_device_info", new MyBridgeHandler("get_device_info") {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.getDeviceInfo(data, callBackFunction);
            }
        });
        webView.registerHandler(JsHandler.SCAN_QR_CODE, new MyBridgeHandler(JsHandler.SCAN_QR_CODE) {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.scanQrCode(data, callBackFunction);
            }
        });
        webView.registerHandler(JsHandler.GET_MINI_APP_LOGIN_INFO, new MyBridgeHandler(JsHandler.GET_MINI_APP_LOGIN_INFO) {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.getMiniAppLoginInfo(data, callBackFunction);
            }
        });
        webView.registerHandler(JsHandler.OPEN_SECURITY_CHECK_FORM_PAGE, new MyBridgeHandler(JsHandler.OPEN_SECURITY_CHECK_FORM_PAGE) {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.openSecurityCheckFormPage(data, callBackFunction);
            }
        });
        webView.registerHandler(JsHandler.OPEN_SECURITY_CHECK_USER_LIST_PAGE, new MyBridgeHandler(JsHandler.OPEN_SECURITY_CHECK_USER_LIST_PAGE) {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                super.handler(data, callBackFunction);
                jsHandler.openSecurityCheckUserListPage(data, callBackFunction);
            }
        });
    }

    private void initWebView(BridgeWebView webView, String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//适应webview大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //不使用内置缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setGeolocationEnabled(true);
        // getActivity() is non-null here because this runs from onCreateView, while the fragment
        // is attached.
        webSettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Mixed-content mode and third-party cookie control exist only from Lollipop, so older
        // devices keep the platform defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setAllowUniversalAccessFromFileURLs允许加载不同源的js
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        // BridgeWebViewClient is the client through which jsbridge moves messages between page and
        // native code; a plain client in its place would cut off every registered handler and
        // callHandler.
        webView.setWebViewClient(new BridgeWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient());
        // Loading comes last so every setting and both clients are in place before the first
        // request.
        webView.loadUrl(url);
    }
}
