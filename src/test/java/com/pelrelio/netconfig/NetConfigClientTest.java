/*
 * Two Robolectric tests fetch the firmware upgrade notes through NetConfigManager and expect the
 * same result string. One forces the Shanghai default zone, so the first key is refused and must
 * be retried. The other stores a host preference whose webcn entry does not answer, so the fetch
 * must move to the other host. tearDown restores the saved zone.
 */
package com.pelrelio.netconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordaren.utils.AppUtils;
import com.pelrelio.AppWorld;
import com.pelrelio.webstub.WebStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The configuration fetch: a refused key is retried with the other one, a host that does not answer with the other host. */
@RunWith(RobolectricTestRunner.class)
public class NetConfigClientTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void refusedKeyIsRetriedWithTheOtherKey() throws Exception {
        // the phone keeps China time: the CMS (UTC) refuses its first key
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppWorld.start();
        assertEquals("true|Camera firmware upgrade|A new firmware is ready for your camera.\r\nOpen the camera's settings to upgrade it.",
                firmwareNotes());
    }

    @Test
    public void silentHostIsRetriedWithTheOtherHost() throws Exception {
        AppWorld.start();
        // webcn points at a local address that does not answer and weben at WebStub's host; commit
        // writes synchronously, so the preference is in place before the fetch.
        AppWorld.app().getSharedPreferences("__NotifyNetConfigSp__" + AppUtils.getPrefsSuffix(AppWorld.app()), Context.MODE_PRIVATE).edit()
                .putString("__notify_link_ip__", "{\"webcn\":\"127.0.0.1:9\",\"weben\":\"" + WebStub.start().host() + "\"}").commit();
        assertEquals("true|Camera firmware upgrade|A new firmware is ready for your camera.\r\nOpen the camera's settings to upgrade it.",
                firmwareNotes());
    }

    /** The firmware notes, as DeviceListFragment asks for them (country "CN"). */
    private static String firmwareNotes() throws Exception {
        // The callback's outcome is flattened to "needChange|title|content", or to "error", so one
        // assertEquals checks all three parts.
        final CompletableFuture<String> notes = new CompletableFuture<>();
        NetConfigManager.getInstance(AppWorld.app(), "CN").checkUpgradeInfo(new NetConfig.UpgradeCallback() {
            @Override
            public void onResult(boolean needChange, String title, String content) {
                notes.complete(needChange + "|" + title + "|" + content);
            }

            @Override
            public void onError() {
                notes.complete("error");
            }
        });
        // Blocks for up to 20 s; if no callback arrives, a TimeoutException fails the test.
        return notes.get(20, TimeUnit.SECONDS);
    }
}
