package com.sf.sdk.callback;

/**
 * Single-method callback, so it can be given as a lambda.
 */
public interface Consumer2<T> {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}
