/*
 * Holds a calendar time split into six ints, from year down to second, with no validation and no
 * time zone.
 */
package com.nordaren.core.model;

/**
 * 时间（年月日时分秒）
 */
public class XmShmTime {
    private int nYear;
    /**
     * Ranges are not checked, so a month of 13 or a second of 60 is stored as given. This class
     * does not fix whether months count from 0 or from 1.
     */
    private int nMonth;
    private int nDay;
    private int nHour;
    private int nMinute;
    private int nSecond;

    public int getnYear() {
        return nYear;
    }

    public void setnYear(int nYear) {
        this.nYear = nYear;
    }

    public int getnMonth() {
        return nMonth;
    }

    public void setnMonth(int nMonth) {
        this.nMonth = nMonth;
    }

    public int getnDay() {
        return nDay;
    }

    public void setnDay(int nDay) {
        this.nDay = nDay;
    }

    public int getnHour() {
        return nHour;
    }

    public void setnHour(int nHour) {
        this.nHour = nHour;
    }

    public int getnMinute() {
        return nMinute;
    }

    public void setnMinute(int nMinute) {
        this.nMinute = nMinute;
    }

    public int getnSecond() {
        return nSecond;
    }

    public void setnSecond(int nSecond) {
        this.nSecond = nSecond;
    }

    /**
     * Prints the raw fields rather than a formatted time, so single-digit values have no leading
     * zero, e.g. nMinute=5 rather than 05.
     */
    @Override
    public String toString() {
        return "XmShmTime{" +
                "nYear=" + nYear +
                ", nMonth=" + nMonth +
                ", nDay=" + nDay +
                ", nHour=" + nHour +
                ", nMinute=" + nMinute +
                ", nSecond=" + nSecond +
                '}';
    }
}
