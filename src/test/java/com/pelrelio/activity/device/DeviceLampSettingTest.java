package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.main.HomeWorld.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TimePicker;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floodlight of a camera with a lamp, reached from its row in the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLampSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    /** Picks a time (that minute of the hour the dialog offers, the current one) in the time dialog the view opens. */
    private static void pickTime(View opener, int minute) throws Exception {
        opener.performClick();
        Dialog d = dialog();
        TimePicker picker = d.findViewById(R.id.vTimePicker);
        // Only the minute is set. The hour stays as the dialog opened, which is why only minutes
        // are checked.
        picker.setCurrentMinute(minute);
        d.findViewById(R.id.vOk).performClick();
        // Settle lets the dialog close and the label update before the caller reads it.
        settle();
    }

    @Test
    public void floodlightTimerAndItsTimesStayOnTheCamera() throws Exception {
        own(PORCH);
        V2MainActivity main = home(1);
        // the row offers the lamp once it has read the lamp's mode
        AppWorld.waitFor("lamp control in the row", () -> row(main, "Porch") != null
                && Boolean.TRUE.equals(row(main, "Porch").findViewById(R.id.img_led_ctrl_setting).getTag()));
        DeviceLampSettingActivity lamp = click(row(main, "Porch"), R.id.img_led_ctrl_setting, main, DeviceLampSettingActivity.class);
        // the camera's lamp: motion-induction mode, on 18:00 to 06:00 when timed
        AppWorld.waitFor("lamp read", () -> "18:00".contentEquals(lamp.<android.widget.TextView>findViewById(R.id.tv_begin).getText()));
        // The lux threshold row shows in motion-induction mode.
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.ll_threshold_lux).getVisibility());
        // Timer mode is chosen first, so the times picked below are saved with it.
        lamp.findViewById(R.id.tvbtn_timer).performClick();
        pickTime(lamp.findViewById(R.id.tv_begin), 30);
        pickTime(lamp.findViewById(R.id.tv_end), 15);
        String begin = text(lamp, R.id.tv_begin);
        String end = text(lamp, R.id.tv_end);
        // The hours are left open. Only the picked minutes are checked, and both values go into
        // the failure message.
        assertTrue(begin + " - " + end, begin.endsWith(":30") && end.endsWith(":15"));
        lamp.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("saved and closed", lamp::isFinishing);
        handOver(lamp, main);

        DeviceLampSettingActivity again = click(row(main, "Porch"), R.id.img_led_ctrl_setting, main, DeviceLampSettingActivity.class);
        // The values read on the first screen are compared whole, hours included, after the camera
        // is read again.
        AppWorld.waitFor("lamp read again", () -> begin.equals(text(again, R.id.tv_begin)));
        assertEquals(end, text(again, R.id.tv_end));
        // The time row shows again, so timer mode was kept.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_lamp_light_time).getVisibility());
    }
}
