/*
 * Walks the wired add path end to end under Robolectric: the device list's "+", the first camera
 * type, the way choice's second row, the manual, and the LAN search list. The test polls the
 * search list until a row shows CAMERA's MAC text, clicks that row, and presses connect. It then
 * names the camera and backs out of each screen innermost first, so their results reach the device
 * list, which must then show the name.
 */
package com.pelrelio.activity.addDevice.addbywired;

import static com.pelrelio.activity.addDevice.AddFlow.back;
import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Way 2: a wired camera found on the LAN is bound from the device list's "+". */
@RunWith(RobolectricTestRunner.class)
public class AddWiredTest {
    /** A wired camera of stubs/devices.json, on the LAN and not yet bound. */
    static final String CAMERA = "PWCAM0D1E2A3D4B5E";

    @Test
    public void wiredCameraFoundOnTheLanIsBoundAndNamed() throws Exception {
        V2MainActivity main = AddFlow.main();
        AddDevice_ChoiceTypeActivity type = AddFlow.plus(main);
        clickRow((RecyclerView) type.findViewById(R.id.vList), 0, R.id.vAll);
        AddDeviceChoiceWayActivity way = next(type, AddDeviceChoiceWayActivity.class);
        // Row 1 of the way choice is the wired way; the manual then opens the LAN search by
        // itself, with no click on it.
        clickRow((RecyclerView) way.findViewById(R.id.vList), 1, R.id.vAll);
        BindManualActivity manual = next(way, BindManualActivity.class);
        final AddDeviceByWiredTipActivity search = next(manual, AddDeviceByWiredTipActivity.class);
        final ListView found = search.findViewById(R.id.list_devices);
        // This is a one-element array because the lambda cannot assign a local; -1 means no match
        // yet and keeps the wait going.
        final int[] row = {-1};
        AppWorld.waitFor("camera found", () -> {
            for (int i = 0; i < found.getAdapter().getCount(); i++) {
                // Each row's view is built from the adapter with no recycled view, so rows that
                // are not laid out are read too.
                View item = found.getAdapter().getView(i, null, found);
                if (CAMERA.equals(((TextView) item.findViewById(R.id.tv_mac)).getText().toString())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        found.performItemClick(null, row[0], row[0]);
        AddDeviceByWiredConnectActivity connect = next(search, AddDeviceByWiredConnectActivity.class);
        connect.findViewById(R.id.btn_connect).performClick();
        AddFlow.name("Porch light");
        back(connect);
        back(search);
        back(manual);
        back(way);
        back(type);
        AddFlow.listShows(main, "Porch light");
    }
}
