package com.sf.sdk;

/**
 * 单值结果回调。
 *
 * @param <T> 值类型
 */
public interface ValueCallback2<T> {
    /**
     * The only method here, with no separate failure path, unlike GenericCallback. Any error must
     * be carried in the value itself.
     */
    void onResult(T value);
}
