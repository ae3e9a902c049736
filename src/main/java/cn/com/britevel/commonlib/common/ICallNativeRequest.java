/*
 * Contract for one named native handler, which answers through the callback it is given.
 */
package cn.com.britevel.commonlib.common;

import android.app.Activity;

/**
 * 一个按名称注册的原生接口：参数为 JSON 字符串
 */
public interface ICallNativeRequest {
    void callNativeRequest(Activity activity, String params, ICallNativeResult callback);
}
