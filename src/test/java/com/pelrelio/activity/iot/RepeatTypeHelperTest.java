package com.pelrelio.activity.iot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repeat types an IoT schedule offers and the weekday masks the device stores for them. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTypeHelperTest {

    @Test
    public void repeatTypesMapToMasksAndBack() {
        for (int type = 0; type < 4; type++) {
            assertEquals(type, RepeatTypeHelper.valueToRepeatType(RepeatTypeHelper.repeatTypeToValue(type)));
        }
        assertEquals(-1, RepeatTypeHelper.valueToRepeatType(0x41));
    }
}
