package com.pelrelio.activity.addDevice.iot_bind;

import static com.pelrelio.activity.addDevice.AddFlow.shown;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Way 1 (the manual's AP tab): the phone joins the camera's hotspot and hands it the home Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AddByApTest {
    /** The hotspot of the camera waiting for set-up in stubs/devices.json, and its address. */
    static final String HOTSPOT = "IPC365_AP-12345";
    static final String HOTSPOT_IP = "192.0.2.120";

    @Test
    public void cameraOnItsHotspotGetsTheWifiAndIsBound() throws Exception {
        V2MainActivity main = AddFlow.main();
        // Way row 0 with the manual's AP tab gives Way 1; AddByDeviceQrTest uses the same hotspot
        // name and address.
        BindProcessActivity bind = AddByWifiTest.wifiStep(main, 0, true);
        AddByWifiTest.wifiPassword(bind, AddFlow.HOME_PASSWORD);
        BindApSelectFragment select = shown(bind, BindApSelectFragment.class);
        // the user goes to the system's Wi-Fi settings, joins the camera's hotspot, and comes back
        select.getView().findViewById(R.id.btn_go_setting).performClick();
        // The phone must be on the hotspot before the bind screen is returned to, so that it finds
        // the camera's hotspot when it comes back.
        AddFlow.phoneOn(HOTSPOT, "02:00:00:00:cc:01", HOTSPOT_IP);
        AddFlow.returnTo(bind);
        // This fragment only shows once the hotspot has been recognised; the naming step follows
        // it.
        shown(bind, BindIpcApFragment.class);
        AddFlow.name("Hall camera");
        AddFlow.listShows(main, "Hall camera");
    }
}
