/*
 * One Robolectric test binds two cameras, gives one of them a cloud order through the SDK's
 * shadow, opens the home screen, and reads each row's cloud views. The default time zone is
 * switched to Asia/Shanghai before the app starts. tearDown closes every screen and puts back the
 * zone saved when the test instance was built.
 */
package com.pelrelio.biz.cloud;

import static com.pelrelio.activity.main.HomeWorld.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The device list shows each camera's cloud state as the pay server computes it. */
@RunWith(RobolectricTestRunner.class)
public class CloudStateTest {
    /**
     * Captured when the test instance is built, before the test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
        TimeZone.setDefault(zone);
    }

    @Test
    public void deviceListShowsEachCamerasCloudState() throws Exception {
        // the phone keeps China time: its first key is refused and the query keyed again on the server's time
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppWorld.start();
        String account = AppWorld.register("secret12");
        AppWorld.login(account, "secret12");
        // Only this camera's id is kept, because only it gets an order; it is the camera whose row
        // is read as Yard.
        int yard = AppWorld.bindCamera("PWCAM2B3C4D5E6F7A");
        AppWorld.bindCamera("PWCAM1A2B3C4D5E6F");
        XmCloudeOrderInfo order = new XmCloudeOrderInfo();
        order.setCloud_enable_state(true);
        // The order began a day ago and ends 10 days from now less a minute, which leaves 863 940
        // s (9 d 23 h 59 min); the asserted "10 day(s) left" means the count is rounded up.
        order.setOrder_start_time((int) (System.currentTimeMillis() / 1000) - 86400);
        order.setOrder_end_time((int) (System.currentTimeMillis() / 1000) + 10 * 86400 - 60);
        ShadowXmSysApi.setCloudOrder(yard, order);

        V2MainActivity main = Screens.build(V2MainActivity.class, new Intent(AppWorld.app(), V2MainActivity.class)).get();
        // A row can exist before its cloud state is known, so the wait also requires Yard's prompt
        // and Porch's cloud point to be shown.
        AppWorld.waitFor("the cloud states", () -> row(main, "Yard") != null && row(main, "Porch") != null
                && row(main, "Yard").findViewById(R.id.vCloudPrompt).isShown()
                && row(main, "Porch").findViewById(R.id.img_cloud_point).isShown());
        assertEquals("Cloud storage: 10 day(s) left", ((TextView) row(main, "Yard").findViewById(R.id.vCloudPrompt)).getText().toString());
        // The camera with an order shows only the prompt, and the one without shows only the
        // point.
        assertEquals(View.GONE, row(main, "Yard").findViewById(R.id.img_cloud_point).getVisibility());
        assertEquals(View.GONE, row(main, "Porch").findViewById(R.id.vCloudPrompt).getVisibility());
    }
}
