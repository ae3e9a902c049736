/*
 * Replacement for the JsBridge library's BridgeWebView (served by no reachable registry).
 * The page calls window.WebViewJavascriptBridge.callHandler(name, data, callback), which reaches
 * the native handler registered under that name through a JavaScript interface; native code
 * calls a handler the page registered with callHandler(name, data, callback).
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f;},"
            + "callHandler:function(k,d,f){var id='cb_'+(++n);if(f)c[id]=f;WebViewJavascriptBridgeNative.callNative(k,d==null?'':String(d),id);},"
            + "_respond:function(id,d){var f=c[id];delete c[id];if(f)f(d);},"
            + "_handle:function(k,d,id){var f=h[k];if(f)f(d,function(r){WebViewJavascriptBridgeNative.respond(id,r==null?'':String(r));});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addJavascriptInterface(this, "WebViewJavascriptBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "native_" + (++callbackId);
        callbacks.put(id, callBack);
        evaluateJavascript("WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")", null);
    }

    /**
     * Called by the page (on the JavaScript thread): runs the named handler on the main thread.
     */
    @JavascriptInterface
    public void callNative(String handlerName, String data, String jsCallbackId) {
        mainHandler.post(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, result -> evaluateJavascript("WebViewJavascriptBridge._respond("
                        + JSONObject.quote(jsCallbackId) + "," + JSONObject.quote(result) + ")", null));
            }
        });
    }

    /**
     * Called by the page with its answer to a callHandler from native code.
     */
    @JavascriptInterface
    public void respond(String nativeCallbackId, String data) {
        mainHandler.post(() -> {
            CallBackFunction callBack = callbacks.remove(nativeCallbackId);
            if (callBack != null) {
                callBack.onCallBack(data);
            }
        });
    }
}
