/*
 * Immutable result passed along an RxJava stream: a success flag plus a data value and an error
 * value of independent types, all fixed once constructed.
 */
package com.elretia.rig.bean;

/**
 * Description：RxJava 流中传递的结果
 */
public class RxJavaResult<T, E> {
    private final boolean success;
    private final T data;
    private final E errorMsg;

    public RxJavaResult(boolean success, T data, E errorMsg) {
        this.success = success;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public E getErrorMsg() {
        return errorMsg;
    }
}
