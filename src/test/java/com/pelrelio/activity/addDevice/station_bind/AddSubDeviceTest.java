package com.pelrelio.activity.addDevice.station_bind;

import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.basestation.ActivitySubDeviceBind;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.SettingsWorld;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Way 5: a sub-device paired under the account's base station from the base station's "+" in the device list. */
@RunWith(RobolectricTestRunner.class)
public class AddSubDeviceTest {
    static final String BASE_STATION = "PWBS0123456789AB";

    @Test
    public void subDeviceIsPairedAndBound() throws Exception {
        V2MainActivity main = AddFlow.main(BASE_STATION);
        final View list = AddFlow.deviceList(main).getView();
        AppWorld.waitFor("base station online", () -> list.findViewById(R.id.vAdd) != null && list.findViewById(R.id.vAdd).isShown());
        list.findViewById(R.id.vAdd).performClick();
        AppWorld.idle();
        BindManualActivity manual = next(main, BindManualActivity.class);
        ActivitySearchSubDevice search = next(manual, ActivitySearchSubDevice.class);
        clickRow((RecyclerView) search.findViewById(R.id.vSubList), 0, R.id.vAll);
        next(search, ActivitySubDeviceBind.class);
        AddFlow.name("Gate cam");
        AddFlow.listShows(main, "Gate cam");

        // its settings open on its rows, and a name given there reads back
        DeviceSettingActivity hub = SettingsWorld.hubFromList(main, "Gate cam");
        AppWorld.waitFor("rows read", () -> ((ViewGroup) hub.findViewById(R.id.frm_lay_breathlight)).getChildAt(0) instanceof PwSwitch);
        hub.findViewById(R.id.lay_rename).performClick();
        SettingsWorld.answer("Gate porch");
        SettingsWorld.back(hub, main);
        AddFlow.listShows(main, "Gate porch");
    }
}
