/*
 * Robolectric tests that pair a sub-device under a base station, then check the device list, the
 * sub-device's settings and releasing its channel. Both tests start from AddFlow.main with the
 * station's serial and call pairGate. pairGate waits for the station's "+" (vAdd) to show and taps
 * it. It goes through BindManualActivity to ActivitySearchSubDevice, picks the first found row,
 * moves on to ActivitySubDeviceBind and names the device. The device list view that pairGate
 * returns is kept and reused for later lookups.
 */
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

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Way 5: a sub-device paired under the account's base station from the base station's "+" in the device list. */
@RunWith(RobolectricTestRunner.class)
public class AddSubDeviceTest {
    /**
     * Serial given to AddFlow.main in both tests, so the account starts out owning this base
     * station.
     */
    static final String BASE_STATION = "PWBS0123456789AB";

    @Test
    public void subDeviceIsPairedAndBound() throws Exception {
        V2MainActivity main = AddFlow.main(BASE_STATION);
        View list = pairGate(main);

        // the low-power sub-device stands in its station's group, which the station's row closes and opens
        AddFlow.listShows(main, "Gate cam");
        // The first tap on the station's row collapses its group and the second expands it again.
        // The assertFalse between them proves the sub-device's row really hides.
        tapStationRow(list);
        assertFalse(AddFlow.shows(list, "Gate cam"));
        tapStationRow(list);
        AddFlow.listShows(main, "Gate cam");

        // its settings open on its rows with its battery level, and a name given there reads back
        DeviceSettingActivity hub = SettingsWorld.hubFromList(main, "Gate cam");
        // The breath-light frame holds a PwSwitch only once the rows are read, so the battery
        // check waits on a filled hub rather than an empty one.
        AppWorld.waitFor("rows read", () -> ((ViewGroup) hub.findViewById(R.id.frm_lay_breathlight)).getChildAt(0) instanceof PwSwitch);
        AppWorld.waitFor("battery level", () -> "85".equals(SettingsWorld.text(hub, R.id.vBatteryVol)));
        hub.findViewById(R.id.lay_rename).performClick();
        SettingsWorld.answer("Gate porch");
        // The list is checked only after going back to the main screen, where the renamed row
        // appears.
        SettingsWorld.back(hub, main);
        AddFlow.listShows(main, "Gate porch");
    }

    /** Releasing the channel on the station's sub-device list frees it: the sub-device can be added again. */
    @Test
    public void releaseFreesTheChannel() throws Exception {
        V2MainActivity main = AddFlow.main(BASE_STATION);
        View list = pairGate(main);
        ActivitySearchSubDevice search = subDevices(main, list);
        // The first row must read "Added" after pairGate before its delete icon is tapped.
        AppWorld.waitFor("Gate added", () -> AddFlow.shows(search.findViewById(R.id.vSubList), "Added"));
        clickRow((RecyclerView) search.findViewById(R.id.vSubList), 0, R.id.img_delete);
        AddFlow.click(AddFlow.dialogSaying("Release this channel?"), R.id.dialog_ok);
        // Release is done once no row shows the sub-device's MAC text any more.
        AppWorld.waitFor("row gone", () -> !AddFlow.shows(search.findViewById(R.id.vSubList), "02:00:00:00:00:16"));
        // vLeft closes the search screen and backAll unwinds the rest, so subDevices can start
        // again from the device list's "+".
        search.findViewById(R.id.vLeft).performClick();
        AddFlow.backAll(search);

        ActivitySearchSubDevice again = subDevices(main, list);
        // After the release, the same sub-device is offered again as "Tap to add".
        AppWorld.waitFor("Gate to add", () -> AddFlow.shows(again.findViewById(R.id.vSubList), "Tap to add"));
    }

    private static void tapStationRow(View list) {
        View station = list.findViewById(R.id.vAdd);
        // vAdd sits somewhere inside the station's row. Climbing parents until the direct child of
        // the RecyclerView reaches the row itself, whose click toggles the group.
        while (!(station.getParent() instanceof RecyclerView)) {
            station = (View) station.getParent();
        }
        station.performClick();
        // Lets the work posted by the click finish before the caller checks what the list shows.
        AppWorld.idle();
    }

    /** Gate, paired through the station's "+" and named "Gate cam"; the device list's view. */
    private static View pairGate(V2MainActivity main) throws Exception {
        View list = AddFlow.deviceList(main).getView();
        ActivitySearchSubDevice search = subDevices(main, list);
        // Row 0 is the first sub-device the search lists; clicking its vAll part picks it.
        clickRow((RecyclerView) search.findViewById(R.id.vSubList), 0, R.id.vAll);
        next(search, ActivitySubDeviceBind.class);
        AddFlow.name("Gate cam");
        return list;
    }

    private static ActivitySearchSubDevice subDevices(V2MainActivity main, View list) throws Exception {
        // The "+" must both exist and be shown before it is clicked; the wait is labelled as the
        // station coming online.
        AppWorld.waitFor("base station online", () -> list.findViewById(R.id.vAdd) != null && list.findViewById(R.id.vAdd).isShown());
        list.findViewById(R.id.vAdd).performClick();
        AppWorld.idle();
        // Two next calls walk main to the manual binding screen and on to the sub-device search,
        // which is returned.
        BindManualActivity manual = next(main, BindManualActivity.class);
        return next(manual, ActivitySearchSubDevice.class);
    }
}
