/*
 * Holds a single mutable count, 0 until setCount changes it.
 */
package com.sf.sdk.model;

public class RetryCounter {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
