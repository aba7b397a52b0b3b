/*
 * Checks what both ParseUtil readers return for good input and that each returns null for input it
 * cannot parse.
 */
package com.nordaren.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

/**
 * Reading the ping IP list and its end time that the net config stores (XmGetPingIpList /
 * XmGetPingIpEndTime).
 */
@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {

    @Test
    public void ipListKeepsRegionsWithAnAddressAndRejectsBadJson() {
        // Entries with an empty address are dropped, so three keys give a map of two.
        Map<String, String> map = ParseUtil.parseJsonMap("{\"sh\":\"host-sh.example\",\"sg\":\"\",\"fr\":\"host-fr.example\"}");
        assertEquals(2, map.size());
        assertEquals("host-sh.example", map.get("sh"));
        assertFalse(map.containsKey("sg"));
        assertNull(ParseUtil.parseJsonMap("not json"));
    }

    @Test
    public void endTimeIsReadAsLocalDateTime() {
        Calendar c = Calendar.getInstance();
        // A "year-month-day hour:minute:second" string reads back through a default-zone Calendar
        // with the same fields; a slash-separated date gives null.
        c.setTime(ParseUtil.parseDate("2024-03-05 06:07:08"));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
        assertNull(ParseUtil.parseDate("2024/03/05"));
    }
}
