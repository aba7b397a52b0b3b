/*
 * Robolectric tests for the camera's prompt sounds. One test flips the stream-tip switch, sets the
 * prompt volume to 25 and saves, then refreshes the hub and reopens the screen to see both kept.
 * The other taps the hub's status-light switch twice and checks that the volumes read afterwards
 * are still the starting 60 and 70.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's prompt sounds and volumes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSoundControlTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    @Test
    public void promptSoundAndVolumeStayOnTheCamera() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceSoundControlActivity sound = click(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
        SeekBar prompt = sound.findViewById(R.id.ctrl_broadcast_seekBar);
        // The prompt volume reads 60 and talk 70 once the camera is read.
        AppWorld.waitFor("volumes read", () -> prompt.getProgress() == 60);
        assertEquals(70, ((SeekBar) sound.findViewById(R.id.ctrl_talk_seekBar)).getProgress());
        PwSwitch streamTip = sound.findViewById(R.id.video_switch_btn);
        // The starting state is kept, so the check holds whichever way the switch starts.
        boolean was = streamTip.getState();
        tap(streamTip);
        prompt.setProgress(25);
        sound.findViewById(R.id.btn_common_title_next).performClick();
        // Saving closes the screen at once.
        assertTrue(sound.isFinishing());
        settle();

        // Refreshing the hub makes the reopened screen show what the camera now holds.
        hub.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
        DeviceSoundControlActivity again = click(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
        SeekBar promptAgain = again.findViewById(R.id.ctrl_broadcast_seekBar);
        AppWorld.waitFor("volumes read again", () -> promptAgain.getProgress() == 25);
        assertEquals(!was, ((PwSwitch) again.findViewById(R.id.video_switch_btn)).getState());
    }

    @Test
    public void statusLightLeavesTheVolumes() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        FrameLayout light = hub.findViewById(R.id.frm_lay_breathlight);
        AppWorld.waitFor("status light read", () -> light.getChildAt(0) instanceof PwSwitch);
        PwSwitch lightSwitch = (PwSwitch) light.getChildAt(0);
        boolean was = lightSwitch.getState();
        tap(lightSwitch);
        // Two taps bring the switch back to where it started.
        tap(lightSwitch);
        assertEquals(was, lightSwitch.getState());

        hub.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
        DeviceSoundControlActivity sound = click(hub, R.id.lay_remind_voice, DeviceSoundControlActivity.class);
        SeekBar prompt = sound.findViewById(R.id.ctrl_broadcast_seekBar);
        // The light taps left both volumes as they were.
        AppWorld.waitFor("volumes read", () -> prompt.getProgress() == 60);
        assertEquals(70, ((SeekBar) sound.findViewById(R.id.ctrl_talk_seekBar)).getProgress());
    }
}
