/*
 * Holds a start and an end as longs, each 0 until its setter runs; the setters accept any values
 * in any order.
 */
package com.sf.sdk.model;

/**
 * 一个时间区间
 */
public class TimeRange {
    // 区间开始时间
    private long start;
    // 区间结束时间
    private long end;

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
