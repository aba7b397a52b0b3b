/*
 * One recording period: a begin offset, an end offset and a reserved int, with getters, setters
 * and toString.
 */
package com.nordaren.core.model;

/**
 * 录像时间段；begin_time、end_time 为当天的秒数
 */
public class XmRecordTime {
    /**
     * Both ends count seconds from the start of the day, e.g. 3600 to 7200 is 01:00 to 02:00.
     * Nothing checks that begin_time is below end_time.
     */
    private int begin_time;
    private int end_time;
    private int reserve1;

    public int getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(int begin_time) {
        this.begin_time = begin_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    @Override
    public String toString() {
        return "XmRecordTime{" +
                "begin_time=" + begin_time +
                ", end_time=" + end_time +
                ", reserve1=" + reserve1 +
                '}';
    }
}
