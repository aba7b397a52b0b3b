/*
 * Changes a wall camera's mounting view from upright to reversed through its settings hub. It
 * checks the choice in the hub as soon as the view screen hands its result back. It checks again
 * after the hub re-reads the camera, when the reopened view screen marks the reversed row.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the camera is mounted (its picture's orientation). */
@RunWith(RobolectricTestRunner.class)
public class DeviceViewSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    @Test
    public void mountingViewChangeStaysOnTheCamera() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        // The hub fills in the view text only after reading the camera, so the click waits until
        // the upright label shows.
        AppWorld.waitFor("view read", () -> shown(hub).contains(hub.getString(R.string.wall_straight)));
        DeviceViewSettingActivity view = click(hub, R.id.lay_view, DeviceViewSettingActivity.class);
        // a wall camera (type Y): its upright mount is the first row
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_top).getVisibility());
        view.findViewById(R.id.lay_bottom).performClick();
        view.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("saved and closed", view::isFinishing);
        handOver(view, hub);
        assertTrue(shown(hub).contains(hub.getString(R.string.wall_reverse)));

        hub.findViewById(R.id.lay_update_dev_info).performClick();
        // Seeing the reversed label again after the hub re-reads its info shows that the camera
        // kept the choice, not just the hub's copy.
        AppWorld.waitFor("view read again", () -> shown(hub).contains(hub.getString(R.string.wall_reverse)));
        view = click(hub, R.id.lay_view, DeviceViewSettingActivity.class);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_bottom).getVisibility());
    }
}
