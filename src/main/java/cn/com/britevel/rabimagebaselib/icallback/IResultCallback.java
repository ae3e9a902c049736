/*
 * Base for the result callbacks; receives any exception raised while producing a result.
 */
package cn.com.britevel.rabimagebaselib.icallback;

/**
 * 接口使用抛出的回调
 * Exception ：内部会有异常的抛出
 */
public interface IResultCallback {
    void resultException(Exception e);
}
