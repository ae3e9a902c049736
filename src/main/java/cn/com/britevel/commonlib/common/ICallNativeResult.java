/*
 * Callback through which a native handler reports either a JSON result or a failure message.
 */
package cn.com.britevel.commonlib.common;

import com.alibaba.fastjson.JSONObject;

/**
 * 原生接口的结果
 */
public interface ICallNativeResult {
    void onSuccess(JSONObject result);

    void onFailure(String message);
}
