/*
 * Holds a device time zone as an index into a fixed table of 34 labelled UTC offsets, listed in
 * ascending offset order. An instance stores only the index; its label is
 * TimeZoneArrays[zoneType]. That lookup throws ArrayIndexOutOfBoundsException for an index outside
 * 0..33, and neither constructor nor setter checks the range.
 */
package com.nordaren.core.model;

/**
 * 设备时区；zoneType 为 TimeZoneArrays 中的下标
 */
public class XmTimezone {
    /**
     * The camera's time zone table, indexed by zoneType. Each entry starts with "UTC+HH:MM" or
     * "UTC-HH:MM", the form CommonUtils.findNearestTimeZoneIndex parses.
     */
    public static final String[] TimeZoneArrays = {
            "UTC-12:00(International Date Line West)",
            "UTC-11:00(Samoa)",
            "UTC-10:00(Hawaii)",
            "UTC-09:00(Alaska)",
            "UTC-08:00(Pacific Time)",
            "UTC-07:00(Mountain Time)",
            "UTC-06:00(Central Time)",
            "UTC-05:00(Eastern Time)",
            "UTC-04:30(Caracas)",
            "UTC-04:00(Atlantic Time)",
            "UTC-03:30(Newfoundland)",
            "UTC-03:00(Brasilia)",
            "UTC-02:00(Mid-Atlantic)",
            "UTC-01:00(Azores)",
            "UTC+00:00(London)",
            "UTC+01:00(Paris)",
            "UTC+02:00(Cairo)",
            "UTC+03:00(Moscow)",
            "UTC+03:30(Tehran)",
            "UTC+04:00(Dubai)",
            "UTC+04:30(Kabul)",
            "UTC+05:00(Islamabad)",
            "UTC+05:30(New Delhi)",
            "UTC+05:45(Kathmandu)",
            "UTC+06:00(Dhaka)",
            "UTC+06:30(Yangon)",
            "UTC+07:00(Bangkok)",
            "UTC+08:00(Beijing)",
            "UTC+09:00(Tokyo)",
            "UTC+09:30(Adelaide)",
            "UTC+10:00(Sydney)",
            "UTC+11:00(Solomon Islands)",
            "UTC+12:00(Auckland)",
            "UTC+13:00(Nuku'alofa)"
    };

    /**
     * An index picks the table entry, e.g. 14 is UTC+00:00 and 27 is UTC+08:00.
     */
    private int zoneType;

    /**
     * Leaves zoneType at 0, which selects the UTC-12:00 entry, not UTC itself.
     */
    public XmTimezone() {
    }

    public XmTimezone(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    @Override
    public String toString() {
        // Prints only the index, not the label from the table.
        return "XmTimezone{zoneType=" + zoneType + '}';
    }
}
