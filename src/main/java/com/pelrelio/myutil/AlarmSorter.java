/*
 * Sorts alarm entries in place by begin time in milliseconds, either ascending or descending.
 */
package com.pelrelio.myutil;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmSorter {

    public static final void sort(List<XmIndexAlarmFile> list, final boolean ascending) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return;
        }
        // The zone offset is read once, so every comparison in one sort uses the same value.
        final Calendar c = Calendar.getInstance();
        final long tz = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        Collections.sort(list, new Comparator<XmIndexAlarmFile>() {
            @Override
            public int compare(XmIndexAlarmFile o1, XmIndexAlarmFile o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                // Multiplying by -1 reverses the order for descending; entries with equal times
                // keep their original relative order because Collections.sort is stable.
                return Long.compare(o1.getBeginTimeMillis(tz), o2.getBeginTimeMillis(tz)) * (ascending ? 1 : -1);
            }
        });
    }
}
