/*
 * Robolectric tests for the camera's TF-card recording schedule. A button shows it is chosen by
 * its background colour: background reads the ColorDrawable colour, color_btn_normal meaning
 * chosen and color_btn_disable not chosen. cameraHolds reads the XmRecordTime the camera keeps,
 * with begin and end in seconds from midnight. One test sets a custom 22 to 6 range with
 * event-only recording. The other picks the night preset.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.NumberPicker;

import com.nordaren.core.model.XmRecordTime;
import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** When the camera records to its TF card: a time range of the day, all the time or on events only. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordTimeSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    private static int background(View v) {
        // Works only while the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static XmRecordTime cameraHolds(int cameraId) throws Exception {
        AppWorld.Answer<XmRecordTime> got = new AppWorld.Answer<>();
        AppWorld.sdk().xmGetInfoManager(cameraId).xmGetRecordTime(got);
        return (XmRecordTime) got.await();
    }

    @Test
    public void customRangeAndEventRecordingStayOnTheCamera() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        DeviceRecordTimeSettingActivity record = click(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        // The colour that marks a chosen button; all-day is chosen when the screen opens.
        int chosen = record.getResources().getColor(R.color.color_btn_normal);
        assertEquals(chosen, background(record.findViewById(R.id.btn_all_day)));
        record.findViewById(R.id.btn_default).performClick();
        // The range popup's view is held in the activity's field popupView and is read by
        // reflection.
        View popup = ReflectionHelpers.getField(record, "popupView");
        ((NumberPicker) popup.findViewById(R.id.timepicker_start)).setValue(22);
        ((NumberPicker) popup.findViewById(R.id.timepicker_end)).setValue(6);
        // Confirms the 22 to 6 range before event-only recording is chosen.
        popup.findViewById(R.id.time_set_sure).performClick();
        record.findViewById(R.id.tvbtn_event).performClick();
        settle();
        record.findViewById(R.id.btn_common_title_next).performClick();
        waitToast(R.string.set_success);
        AppWorld.waitFor("closed", record::isFinishing);

        DeviceRecordTimeSettingActivity again = click(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        assertEquals(chosen, background(again.findViewById(R.id.btn_default)));
        // The range reads back in this exact form, with a space before the dash and none after it.
        assertEquals("22:00 -06:00", text(again, R.id.tv_default));
        assertEquals(chosen, background(again.findViewById(R.id.tvbtn_event)));
    }

    @Test
    public void nightPresetIsHeldAsHoursCrossingMidnight() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        DeviceRecordTimeSettingActivity record = click(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        record.findViewById(R.id.btn_night).performClick();
        record.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("saved and closed", record::isFinishing);
        XmRecordTime held = cameraHolds(id);
        // 18 * 3600 = 64800 seconds and 8 * 3600 = 28800. The begin later than the end is how the
        // range crosses midnight.
        assertEquals(18 * 3600, held.getBegin_time());
        assertEquals(8 * 3600, held.getEnd_time());
        DeviceRecordTimeSettingActivity again = click(hub, R.id.lay_record_time, DeviceRecordTimeSettingActivity.class);
        assertEquals(again.getResources().getColor(R.color.color_btn_normal), background(again.findViewById(R.id.btn_night)));
        // The night preset is chosen and the day preset is not.
        assertEquals(again.getResources().getColor(R.color.color_btn_disable), background(again.findViewById(R.id.btn_day)));
    }
}
