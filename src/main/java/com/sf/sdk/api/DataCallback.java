/*
 * Delivers a typed result, or an error code with its message.
 */
package com.sf.sdk.api;

/**
 * @Description: 后台API回调。
 */
public interface DataCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String errorMsg);
}
