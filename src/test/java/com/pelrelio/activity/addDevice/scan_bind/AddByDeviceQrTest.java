/*
 * Feeds QR code texts to the scanner and checks where each one routes. scan hands a text to the
 * capture fragment's camera view as though the camera read it, and each test then follows the
 * screens the scanner opens. One test binds a camera through its hotspot after the phone has
 * joined that hotspot, and one checks the bind way and reserved string the 4G bind receives. The
 * last runs a table of codes through the same scanner, comparing the device type and bind way the
 * manual receives, and ends with a text that is no device code.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import static com.pelrelio.activity.addDevice.AddFlow.next;
import static com.pelrelio.activity.addDevice.AddFlow.shown;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindIpcApFragment;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.addDevice.iot_bind.SmartBindManualFragment;
import com.pelrelio.activity.addDevice.iot_bind.WifiSearchFragment;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.widget.lib_zxing.fragment.CaptureFragment;
import com.pelrelio.widget.qrcode.core.QRCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR code on a device, scanned by the phone, routes to a bind way: a camera's hotspot way (6)
 * binds it; a 4G camera's code leads to the 4G bind; the label and first tag pick the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AddByDeviceQrTest {

    /**
     * The capture fragment must be showing; its root view is the QR code view the text is handed
     * to.
     */
    static void scan(ScanningQRCodeActivity2 scanner, String text) throws Exception {
        CaptureFragment capture = shown(scanner, CaptureFragment.class);
        AddFlow.cameraSees((QRCodeView) capture.getView(), text);
    }

    @Test
    public void hotspotCameraQrLeadsToWay6AndBinds() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scanner = Add4gTest.scanner(main);
        // The phone joins the camera's hotspot before the scan, so the bind goes straight to the
        // camera's list of networks.
        AddFlow.phoneOn("IPC365_AP-12345", "02:00:00:00:cc:01", "192.0.2.120");
        scan(scanner, "p:PWC310-Q3-Y1#Tv#Ab1#PWCAM0C0FFEE12345");
        BindManualActivity manual = next(scanner, BindManualActivity.class);
        shown(manual, SmartBindManualFragment.class).getView().findViewById(R.id.vNext).performClick();
        BindProcessActivity bind = next(manual, BindProcessActivity.class);
        // on the camera's hotspot already: the camera lists the Wi-Fi networks it sees
        WifiSearchFragment search = shown(bind, WifiSearchFragment.class);
        final ListView networks = search.getView().findViewById(R.id.listview_wifi);
        // This waits until the list has an adapter with exactly one network in it before clicking
        // the first row.
        AppWorld.waitFor("networks", () -> networks.getAdapter() != null && networks.getAdapter().getCount() == 1);
        networks.performItemClick(null, 0, 0);
        Dialog password = AddFlow.dialogWith(R.id.dialog_content_id);
        ((EditText) password.findViewById(R.id.dialog_content_id)).setText(AddFlow.HOME_PASSWORD);
        AddFlow.click(password, R.id.dialog_ok);
        shown(bind, BindIpcApFragment.class);
        AddFlow.name("Study cam");
        AddFlow.listShows(main, "Study cam");
    }

    @Test
    public void fourGCameraQrLeadsToThe4gBind() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scanner = Add4gTest.scanner(main);
        // The scanned text is built from Add4gTest.CODE, the code that test types by hand.
        scan(scanner, "p:PWC31K-Q3-Y1#T4#A1#N" + Add4gTest.CODE);
        BindManualActivity manual = next(scanner, BindManualActivity.class);
        IPC4GBindStartActivity bind = next(manual, IPC4GBindStartActivity.class);
        BindParams params = new BindParams(bind.getIntent().getExtras());
        assertEquals(7, params.bindWay);
        // The scanned code resolves to this uuid in reservedStr, which the 4G bind is handed.
        assertEquals("PWCAM4G0A1B2C3D4E", params.reservedStr);
        AddFlow.name("Barn by code", 30);
        AddFlow.listShows(main, "Barn by code");
    }

    /** Label Tv: the first tag picks the way (Aw wired, Aa AP 1, Ab smart-AP 6, else smart 0); Tl/Tp are a lamp / socket. */
    @Test
    public void labelAndFirstTagPickTheWay() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scanner = Add4gTest.scanner(main);
        scan(scanner, "p:PWC310-Q3-Y1#Tv#Aw#X");
        BindManualActivity wired = next(scanner, BindManualActivity.class);
        AddDeviceByWiredTipActivity search = next(wired, AddDeviceByWiredTipActivity.class);
        // The wired search is finished and backed out of, so the scanner is on top again for the
        // table.
        search.finish();
        AddFlow.back(search);
        // Each row holds a scanned text, then the device type and the bind way the manual must
        // receive.
        String[][] table = {
                {"p:PWC310-Q3-Y1#Tv#Aa1#X", "0", "1"},
                {"p:PWC310-Q3-Y1#Tv#Ab1#X", "0", "6"},
                {"p:PWC310-Q3-Y1#Tv#Ao1#X", "0", "0"},
                {"p:PW-PTL1C1#Tl#Aa1#X", "1", "1"},
                {"p:PW-PTS1A1#Tp#Aa1#X", "2", "1"},
        };
        for (String[] row : table) {
            // This brings the scanner back to the front before each scan, since each scan leaves
            // it for the manual.
            AddFlow.returnTo(scanner);
            scan(scanner, row[0]);
            BindParams params = new BindParams(next(scanner, BindManualActivity.class).getIntent().getExtras());
            // Type and way are compared as one "type/way" string, with the scanned text as the
            // message, so a failure names the row.
            assertEquals(row[0], row[1] + "/" + row[2], params.deviceType + "/" + params.bindWay);
        }
        AddFlow.returnTo(scanner);
        scan(scanner, "https://example.com/not-a-device");
        // A text that is no device code opens the scan-failed screen instead of the manual.
        next(scanner, ScanFailedActivity.class);
    }
}
