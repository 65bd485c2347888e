package com.sf.sdk;

/**
 * 通用异步回调接口。
 *
 * @param <T> 操作成功时返回的结果类型
 */
public interface GenericCallback<T> {

    /**
     * 操作成功时调用。
     *
     * @param result 操作结果
     */
    void onSuccess(T result);

    /**
     * 操作失败时调用。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onFailed(int code, String message);
}
