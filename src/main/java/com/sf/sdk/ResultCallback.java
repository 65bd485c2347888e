package com.sf.sdk;

/**
 * 通用操作结果回调接口。
 */
public interface ResultCallback {

    /**
     * 操作成功时调用。
     */
    void onSuccess();

    /**
     * 操作失败时调用。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onFailed(int code, String message);
}
