/*
 * Checks ThreadPoolHolder's two entry points: executeRequest runs a NetProcessor on the pool and
 * reports to a NetCallback, and submit runs a Runnable on a pool thread behind a TaskFuture. The
 * looper is paused, so anything posted to the main thread runs only when the test idles it. This
 * lets the test see the synchronous start report apart from the later error report.
 */
package com.nordaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.nordaren.utils.net.NetCallback;
import com.nordaren.utils.net.NetProcessor;
import com.nordaren.utils.net.NetResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The pooled request: the callback hears start, then the processor's error, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThreadPoolHolderTest {

    @Test
    public void requestReportsItsErrorToTheCallback() throws Exception {
        final NetResult.NetError error = new NetResult.NetError(7);
        final List<Object> heard = new ArrayList<Object>();
        NetCallback callback = new NetCallback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onError(NetResult.NetError netError) {
                heard.add(netError);
            }

            @Override
            public void onSuccess(NetResult.NetSuccess success) {
                heard.add(success);
            }
        };
        NetProcessor failing = new NetProcessor() {
            @Override
            public NetResult process(NetResult.NetRequest request) {
                return error;
            }
        };

        ThreadPoolHolder.NetTask.executeRequest(failing, callback, new NetResult.NetRequest());
        // onStart is reported before executeRequest returns, and the paused looper holds back the
        // result until the test idles it.
        assertEquals(1, heard.size());
        // the processor runs on the pool; its result comes back through the main looper
        for (int i = 0; i < 500 && heard.size() < 2; i++) {
            // At most 500 rounds of 10 ms, about 5 s: each sleep gives the pool thread time, and
            // each idle delivers what it posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, heard.size());
        assertEquals("start", heard.get(0));
        // The processor's error object reaches onError unchanged, its code included.
        assertSame(error, heard.get(1));
        assertEquals(7, ((NetResult.NetError) heard.get(1)).code);
    }

    @Test
    public void submittedWorkRunsOnThePool() throws Exception {
        // A one-slot array, because the anonymous Runnable can capture only final locals; the 5 s
        // get bounds the wait.
        final Thread[] ran = new Thread[1];
        ThreadPoolHolder.TaskFuture f = ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
            }
        });
        f.get(5, TimeUnit.SECONDS);
        assertTrue(f.isDone());
        assertTrue(ran[0] != null && ran[0] != Thread.currentThread());
    }
}
