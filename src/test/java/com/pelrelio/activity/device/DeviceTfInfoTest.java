package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's TF card: its space, and formatting it. */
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
        AppWorld.waitFor("card read", () -> "21012M".equals(text(tf, R.id.tv_video_left_zone)));
        assertEquals("30436M", text(tf, R.id.tv_video_all_zone));
        tf.findViewById(R.id.tf_formate).performClick();
        answer(null);
        AppWorld.waitFor("formatted and closed", tf::isFinishing);
        handOver(tf, hub);
        // the camera restarts its card: the hub closes too
        assertEquals(1002, shadowOf(hub).getResultCode());

        DeviceSettingActivity again = hub(id);
        again.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
        DeviceTfInfoActivity card = click(again, R.id.lay_tf_info, DeviceTfInfoActivity.class);
        AppWorld.waitFor("card read again", () -> "30436M".equals(text(card, R.id.tv_video_left_zone)));
    }
}
