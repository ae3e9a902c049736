/*
 * Callbacks: success with a value and an int code, failure with a message; onCancel does nothing
 * by default.
 */
package com.elretia.commonlib;

/**
 * 返回码，成功或失败两种都可以返回结果
 */
public interface KeepAliveListener<T, M> {
    void onSuccess(T value, int code);

    void onFail(M message);

    default void onCancel() {
    }

}
