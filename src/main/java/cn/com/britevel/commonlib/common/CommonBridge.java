/*
 * A process-wide registry that maps names to native handlers. Callers register each handler first;
 * callNative then looks the name up at call time and either passes the request and callback to
 * that handler or fails at once.
 */
package cn.com.britevel.commonlib.common;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * H5 调用原生的注册表：按名称注册接口，按名称调用
 */
public class CommonBridge {
    private static final CommonBridge INSTANCE = new CommonBridge();
    /**
     * ConcurrentHashMap lets registration and lookup run on different threads. Registering a name
     * a second time replaces the earlier handler.
     */
    private final Map<String, ICallNativeRequest> requests = new ConcurrentHashMap<>();

    public static CommonBridge getInstance() {
        return INSTANCE;
    }

    public void callNativeRegister(String name, ICallNativeRequest request) {
        requests.put(name, request);
    }

    /**
     * 调用名为 name 的接口；没有注册时以失败回复
     */
    public void callNative(Activity activity, String name, String params, ICallNativeResult callback) {
        ICallNativeRequest request = requests.get(name);
        if (request == null) {
            callback.onFailure("没有注册的接口：" + name);
            return;
        }
        request.callNativeRequest(activity, params, callback);
    }
}
