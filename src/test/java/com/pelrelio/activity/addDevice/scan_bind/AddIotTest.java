package com.pelrelio.activity.addDevice.scan_bind;

import static com.pelrelio.activity.addDevice.AddFlow.back;
import static com.pelrelio.activity.addDevice.AddFlow.next;
import static com.pelrelio.activity.addDevice.AddFlow.shown;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.iot_bind.BindApSelectFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindApStartFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.iot_bind.SmartBindManualFragment;
import com.pelrelio.activity.addDevice.iot_bind.SmartConfigFragment;
import com.pelrelio.activity.addDevice.iot_bind.WifiSelectFragment;
import com.pelrelio.activity.main.V2MainActivity;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An IoT socket (device type 2) from the QR code on it: by smart config (way 4, no "Aa" tag) or
 * by its hotspot (way 1, tag "Aa"); once bound and named it shows in the device list's IoT part.
 */
@RunWith(RobolectricTestRunner.class)
public class AddIotTest {
    /** The socket waiting for set-up in stubs/devices.json. */
    static final String SOCKET = "PWIOT7F8E9D0C1B2A";

    /** Scans the socket's code, Next on the manual, the home Wi-Fi's password: the bind engine past its Wi-Fi step. */
    static BindProcessActivity[] toBind(V2MainActivity main, String code) throws Exception {
        // Both codes take the smart tab's Next. Which bind path follows depends only on the code's
        // tag.
        ScanningQRCodeActivity2 scanner = Add4gTest.scanner(main);
        AddByDeviceQrTest.scan(scanner, code);
        BindManualActivity manual = next(scanner, BindManualActivity.class);
        shown(manual, SmartBindManualFragment.class).getView().findViewById(R.id.vNext).performClick();
        BindProcessActivity bind = next(manual, BindProcessActivity.class);
        WifiSelectFragment wifi = shown(bind, WifiSelectFragment.class);
        // The phone must be on the home Wi-Fi before the password is confirmed, as in the Wi-Fi
        // step of AddByWifiTest.
        AddFlow.phoneOn(AddFlow.HOME, "02:00:00:00:aa:01", "192.0.2.1");
        ((EditText) wifi.getView().findViewById(R.id.vPassword)).setText(AddFlow.HOME_PASSWORD);
        wifi.getView().findViewById(R.id.vOk).performClick();
        // This lets the bind engine move past the Wi-Fi step before the caller looks for the next
        // fragment.
        AppWorld.idle();
        return new BindProcessActivity[]{bind};
    }

    /** Names the socket; the results go back through the screens to the device list. */
    static void nameAndReturn(V2MainActivity main, BindProcessActivity bind, String name) throws Exception {
        AddFlow.name(name, 20);
        // The results are handed back through every open screen, down to the device list.
        AddFlow.backAll(bind);
        AddFlow.listShows(main, name);
    }

    @Test
    public void socketBySmartConfig() throws Exception {
        V2MainActivity main = AddFlow.main();
        // Ax1 is not Aa, so the socket goes by smart config (way 4).
        BindProcessActivity bind = toBind(main, "p:PW-PTS1A1#Tp#Ax1#" + SOCKET)[0];
        shown(bind, SmartConfigFragment.class);
        nameAndReturn(main, bind, "Kettle");
    }

    @Test
    public void socketByItsHotspot() throws Exception {
        V2MainActivity main = AddFlow.main();
        // Tag Aa sends the socket by its hotspot (way 1), which first asks the user to join it.
        BindProcessActivity bind = toBind(main, "p:PW-PTS1A1#Tp#Aa1#" + SOCKET)[0];
        BindApSelectFragment select = shown(bind, BindApSelectFragment.class);
        select.getView().findViewById(R.id.btn_go_setting).performClick();
        // The hotspot's name ends in the socket's last five characters.
        AddFlow.phoneOn("PWIOT-C1B2A", "02:00:00:00:dd:01", "192.0.2.130");
        AddFlow.returnTo(bind);
        // This fragment shows only after the phone has been seen on the socket's hotspot.
        shown(bind, BindApStartFragment.class);
        nameAndReturn(main, bind, "Heater");
    }
}
