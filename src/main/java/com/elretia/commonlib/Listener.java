/*
 * Asynchronous result callback: a success value, a failure message, and an optional cancel that
 * does nothing by default.
 */
package com.elretia.commonlib;

public interface Listener<T, M> {
    /**
     * （异步通信结束后数据处理任务）成功回调
     */
    void onSuccess(T value);

    /**
     * （异步通信结束后数据处理任务）失败回调
     */
    void onFail(M str);

    /**
     * 取消回调
     */
    default void onCancel(){

    }
}
