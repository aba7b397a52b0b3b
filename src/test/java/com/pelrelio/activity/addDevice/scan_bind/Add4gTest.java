package com.pelrelio.activity.addDevice.scan_bind;

import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Way 7: a 4G camera bound by its uuid, from the 16-character code printed on it (typed) or from
 * the QR code on it (scanned); a typed code that names no camera is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class Add4gTest {
    /** The 4G camera of stubs/devices.json: its printed code. */
    static final String CODE = "4GK7M2Q9W1E3R5T6";

    /** The device list's "+", then the 4G camera type: the scanner in its 4G mode. */
    static ScanningQRCodeActivity2 scanner(V2MainActivity main) throws Exception {
        AddDevice_ChoiceTypeActivity type = AddFlow.plus(main);
        clickRow((RecyclerView) type.findViewById(R.id.vList), 1, R.id.vAll);
        return next(type, ScanningQRCodeActivity2.class);
    }

    /** Types the code in the scanner's "other way" prompt and confirms. */
    static void typeCode(ScanningQRCodeActivity2 scan, String code) throws Exception {
        scan.findViewById(R.id.vChooseOther).performClick();
        Dialog prompt = AddFlow.dialogWith(R.id.dialog_content_id);
        ((EditText) prompt.findViewById(R.id.dialog_content_id)).setText(code);
        AddFlow.click(prompt, R.id.dialog_ok);
    }

    @Test
    public void typedCodeBinds4gCamera() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scan = scanner(main);
        typeCode(scan, CODE.toLowerCase());
        BindManualActivity manual = next(scan, BindManualActivity.class);
        next(manual, IPC4GBindStartActivity.class);
        AddFlow.name("Barn camera", 30);
        AddFlow.listShows(main, "Barn camera");
    }

    @Test
    public void typedCodeOfNoCameraIsRefused() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scan = scanner(main);
        typeCode(scan, "4GK7M2Q9W1E3R5T7");
        assertEquals(scan.getString(R.string.illegal_param), AddFlow.toast());
        assertNull("no bind is started", shadowOf(AppWorld.app()).getNextStartedActivity());
        AppWorld.idle();
    }
}
