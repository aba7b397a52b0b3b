/*
 * Robolectric tests for the camera's TF card screen. One test reads free and total space, formats
 * the card and checks the hub's result code. It then opens a fresh hub, refreshes it and checks
 * free space now equals the total. The other test opens a camera with no card and checks the
 * toasts its card and alarm rows give.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's TF card: its space, formatting it, and a camera without one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTfInfoTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    @Test
    public void formattingTheCardEmptiesItOnTheCamera() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        DeviceTfInfoActivity tf = click(hub, R.id.lay_tf_info, DeviceTfInfoActivity.class);
        // Before formatting, 21012M of 30436M are free.
        AppWorld.waitFor("card read", () -> "21012M".equals(text(tf, R.id.tv_video_left_zone)));
        assertEquals("30436M", text(tf, R.id.tv_video_all_zone));
        tf.findViewById(R.id.tf_formate).performClick();
        answer(null);
        AppWorld.waitFor("formatted and closed", tf::isFinishing);
        // After formatting, both the card screen and the hub close.
        handOver(tf, hub);
        // the camera restarts its card: the hub closes too
        assertEquals(1002, shadowOf(hub).getResultCode());

        // A new hub is opened, since the old one has closed.
        DeviceSettingActivity again = hub(id);
        again.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
        DeviceTfInfoActivity card = click(again, R.id.lay_tf_info, DeviceTfInfoActivity.class);
        // After formatting, free space equals the 30436M total.
        AppWorld.waitFor("card read again", () -> "30436M".equals(text(card, R.id.tv_video_left_zone)));
    }

    @Test
    public void aCameraWithoutACardSaysSoOnItsCardAndAlarmRows() throws Exception {
        // A camera opened by this serial rather than PORCH has no card, as the toast below shows.
        DeviceSettingActivity hub = hub(screens("PWCAM0D1E2A3D4B5E"));
        hub.findViewById(R.id.lay_tf_info).performClick();
        waitToast(R.string.no_tf_card_was_detected);
        // firmware older than the cloud version sets no alarm without a card
        hub.findViewById(R.id.lay_alarm_switch).performClick();
        // Its alarm row refuses too, with start_alert_failed.
        waitToast(R.string.start_alert_failed);
    }
}
