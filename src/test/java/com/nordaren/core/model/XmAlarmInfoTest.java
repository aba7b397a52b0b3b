package com.nordaren.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmAlarmInfoTest {

    /**
     * Area and sensitivity screens send a new XmAlarmInfo carrying only mode/reserve1; merged into
     * the cache it must leave the alarm switch as it was.
     */
    @Test
    public void partialUpdateKeepsCachedState() {
        XmAllConfigInfo cache = new XmAllConfigInfo();
        // The cached info starts with state 1.
        XmAlarmInfo stored = new XmAlarmInfo(1);
        stored.setMode(new int[16]);
        stored.setReserve1(new int[]{1, 2, 3, 4});
        cache.setAlarmSwitch(stored);

        XmAlarmInfo update = new XmAlarmInfo();
        int[] mode = new int[16];
        mode[0] = 2;
        update.setMode(mode);
        // The -1 entries keep the cached values, and 70 replaces index 1, as the assertion below
        // checks.
        update.setReserve1(new int[]{-1, 70, -1, -1});
        cache.setAlarmSwitch(update);

        // An update built with the no-argument constructor leaves the cached state unchanged.
        assertEquals(1, cache.getAlarmSwitch().getState());
        assertEquals(2, cache.getAlarmSwitch().getMode()[0]);
        assertArrayEquals(new int[]{1, 70, 3, 4}, cache.getAlarmSwitch().getReserve1());

        // An info built with a state does replace the cached state, here with 0.
        cache.setAlarmSwitch(new XmAlarmInfo(0));
        assertEquals(0, cache.getAlarmSwitch().getState());
    }
}
