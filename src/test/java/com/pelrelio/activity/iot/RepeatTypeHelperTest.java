package com.pelrelio.activity.iot;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The repeat label an IoT schedule shows, from the weekday mask the device stores. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTypeHelperTest {

    @Test
    public void describesMasksWithTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Once", RepeatTypeHelper.describeRepeat(context, 128));
        assertEquals("Working days", RepeatTypeHelper.describeRepeat(context, 31));
        assertEquals("Sun Mon Sat", RepeatTypeHelper.describeRepeat(context, 0x40 | 0x01 | 0x20));
        assertEquals("", RepeatTypeHelper.describeRepeat(context, 0));
    }

    @Test
    public void repeatTypesMapToMasksAndBack() {
        for (int type = 0; type < 4; type++) {
            assertEquals(type, RepeatTypeHelper.valueToRepeatType(RepeatTypeHelper.repeatTypeToValue(type)));
        }
        assertEquals(-1, RepeatTypeHelper.valueToRepeatType(0x41));
    }
}
