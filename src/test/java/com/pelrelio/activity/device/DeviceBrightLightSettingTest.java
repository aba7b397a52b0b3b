/*
 * Robolectric test for the camera's light mode. The hub is expected to read the mode as Manual
 * first. The light screen is switched to the timer mode and saved. After the hub's refresh row is
 * clicked, the hub shows timer, and a reopened light screen marks timer and not manual.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's light (LED) mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBrightLightSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    @Test
    public void lightModeChangeStaysOnTheCamera() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        // Waits for the hub to show Manual, so the light screen opens on a mode already read.
        AppWorld.waitFor("light mode read", () -> shown(hub).contains(hub.getString(R.string.manual)));
        DeviceBrightLightSettingActivity light = click(hub, R.id.lay_led_model, DeviceBrightLightSettingActivity.class);
        AppWorld.waitFor("manual shown", () -> light.findViewById(R.id.iv_amnul).getVisibility() == View.VISIBLE);
        // Picks the timer mode before saving with the title bar's next button.
        light.findViewById(R.id.lay_timer).performClick();
        light.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("saved and closed", light::isFinishing);
        handOver(light, hub);
        assertTrue(shown(hub).contains(hub.getString(R.string.timer)));

        // Clicking the refresh row and waiting for timer again checks the mode as read back, not
        // only as the hub last set it.
        hub.findViewById(R.id.lay_update_dev_info).performClick();
        AppWorld.waitFor("light mode read again", () -> shown(hub).contains(hub.getString(R.string.timer)));
        DeviceBrightLightSettingActivity again = click(hub, R.id.lay_led_model, DeviceBrightLightSettingActivity.class);
        AppWorld.waitFor("timer shown", () -> again.findViewById(R.id.iv_timer).getVisibility() == View.VISIBLE);
        // Only one mode is marked: the manual mark must not be visible.
        assertNotEquals(View.VISIBLE, again.findViewById(R.id.iv_amnul).getVisibility());
    }
}
