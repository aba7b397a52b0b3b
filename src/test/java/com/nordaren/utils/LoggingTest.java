/*
 * Checks Logger2's static debug switch, which silences debug output from both LogUtil entry points
 * while info still reaches the log, and Logger2.caller, which names the method that called the
 * method asking.
 */
package com.nordaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The release switch (Logger2.setDebug(false) in the app) and the caller position in lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * The debug switch is static, so each test ends with it back on, and later tests still log.
     */
    @After
    public void restore() {
        Logger2.setDebug(true);
    }

    @Test
    public void debugOffSilencesDebugButNotInfo() {
        ShadowLog.clear();
        Logger2.setDebug(false);
        LogUtil.Logger2.d("T", "hidden");
        LogUtil.d("T", "hidden too");
        Logger2.info("T", "shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
    }

    @Test
    public void callerNamesWhoCalledTheAskingMethod() {
        assertTrue(asking(), asking().contains("LoggingTest::callerNamesWhoCalledTheAskingMethod"));
    }

    private String asking() {
        return Logger2.caller();
    }
}
