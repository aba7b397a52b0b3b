/*
 * Checks that a log started for LogType.Login reaches an appender as an out-of-time ActionBase
 * only on the fifteenth tick of LogManager's static timeoutTimer, which is read by reflection and
 * ticked by hand.
 */
package com.xm.logger_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordaren.utils.timer.RepeatTimer;
import com.xm.logger_lib.action.Action;
import com.xm.logger_lib.action.ActionBase;
import com.xm.logger_lib.appender.Appender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Test
    public void startedActionIsFlushedAsOutOfTimeOnTheFifteenthTick() throws Exception {
        final List<Action> flushed = new ArrayList<Action>();
        LogManager.addAppender(new Appender() {
            @Override
            public void append(LogType type, Action action) {
                // Only Login actions are collected, so appends of any other type cannot change the
                // counts asserted below.
                if (type == LogType.Login) {
                    flushed.add(action);
                }
            }
        });

        LogManager.startLog(LogType.Login);
        // The timer is a private static field, so it is made accessible and read with a null
        // target.
        Field field = LogManager.class.getDeclaredField("timeoutTimer");
        field.setAccessible(true);
        RepeatTimer timer = (RepeatTimer) field.get(null);
        assertTrue(timer.isRunning());
        // The ticks are driven by hand from here on.
        timer.stop();

        // Fourteen manual ticks must leave the action unflushed; the one tick after them must
        // flush exactly one.
        for (int i = 0; i < 14; i++) {
            timer.onTick();
        }
        assertTrue(flushed.isEmpty());

        timer.onTick();
        assertEquals(1, flushed.size());
        assertTrue(((ActionBase) flushed.get(0)).isOutOfTime());
    }
}
