/*
 * Robolectric tests for the base station's settings hub, opened from the station's row in the home
 * device list. stationHub waits until that row reads Online, clicks its vSetting control and
 * checks that the hub names the station. One test changes the Wi-Fi channel and the name, then
 * checks the hub, the list and the station's own state. The other restarts and deletes the
 * station, counting reboots through ShadowXmSysApi and counting the list's rows.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.main.HomeWorld.row;
import static com.pelrelio.activity.main.HomeWorld.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base station's settings hub, reached from its row in the device list, and its Wi-Fi channel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBaseStationSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    private static DeviceBaseStationSettingActivity stationHub(V2MainActivity main) throws Exception {
        // The row may not exist yet, so it is checked for null before its online text is read.
        AppWorld.waitFor("station online", () -> row(main, "Base station") != null
                && "Online".contentEquals(((android.widget.TextView) row(main, "Base station").findViewById(R.id.dev_online_text)).getText()));
        DeviceBaseStationSettingActivity hub = click(row(main, "Base station"), R.id.vSetting, main, DeviceBaseStationSettingActivity.class);
        assertEquals("Base station", text(hub, R.id.vDeviceName));
        return hub;
    }

    @Test
    public void renameAndWifiChannelStayOnTheStation() throws Exception {
        // The returned id is used later to read the station's state through the SDK.
        int id = own(BASE_STATION);
        V2MainActivity main = home(1);
        DeviceBaseStationSettingActivity hub = stationHub(main);
        // The hub starts on channel 6 once it has read the station.
        AppWorld.waitFor("channel read", () -> "6".equals(text(hub, R.id.vChannelIndex)));

        DevBaseStationChannelSetActivity channel = click(hub, R.id.vLayoutWifiChannel, DevBaseStationChannelSetActivity.class);
        ListView channels = channel.findViewById(R.id.listview);
        // List positions count from zero, so position 10 is the eleventh entry. The asserts below
        // read it as channel 11.
        channels.performItemClick(null, 10, 10);
        settle();
        channel.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("saved and closed", channel::isFinishing);
        handOver(channel, hub);
        assertEquals("11", text(hub, R.id.vChannelIndex));
        // Checks the value held in the station's state, not only the hub's text.
        assertEquals(11, AppWorld.sdk().XmGetBaseStationState(id).getValue(XmBaseStationControl.XM_BASESTATION_WORK_WIFI_CHANNAL));
        DevBaseStationChannelSetActivity again = click(hub, R.id.vLayoutWifiChannel, DevBaseStationChannelSetActivity.class);
        // Builds the row at position 10 straight from the adapter, so its selection mark can be
        // checked without scrolling the list.
        View eleventh = ((ListView) again.findViewById(R.id.listview)).getAdapter().getView(10, null, null);
        assertEquals(View.VISIBLE, eleventh.findViewById(R.id.img_select).getVisibility());
        back(again, hub);

        hub.findViewById(R.id.vRename).performClick();
        answer("Hallway hub");
        AppWorld.waitFor("new name in the hub", () -> "Hallway hub".equals(text(hub, R.id.vDeviceName)));
        back(hub, main);
        AppWorld.waitFor("new name in the list", () -> row(main, "Hallway hub") != null);
    }

    @Test
    public void restartAndDeleteReachTheStation() throws Exception {
        int id = own(BASE_STATION, PORCH);
        V2MainActivity main = home(2);
        DeviceBaseStationSettingActivity hub = stationHub(main);
        hub.findViewById(R.id.vReboot).performClick();
        answer(null);
        // Exactly one reboot reaches the station.
        AppWorld.waitFor("restarted", () -> ShadowXmSysApi.reboots(id) == 1);

        // A fresh hub is opened from the list for the delete step.
        hub = stationHub(main);
        hub.findViewById(R.id.vDelete).performClick();
        answer(null);
        AppWorld.waitFor("hub closed", hub::isFinishing);
        // Two devices are owned at the start, so one row is left once the station goes.
        AppWorld.waitFor("station gone from the list", () -> list(main).getChildCount() == 1);
        assertNull(row(main, "Base station"));
    }
}
