package com.pelrelio.activity.addDevice.scan_bind;

import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Way 7: a 4G camera bound by its uuid, from the 16-character code printed on it (typed) or from
 * the QR code on it (scanned); a typed code that names no camera is refused. Its row's SIM button
 * then opens the data plan purchase with its card.
 */
@RunWith(RobolectricTestRunner.class)
public class Add4gTest {
    /** The 4G camera of stubs/devices.json: its printed code. */
    static final String CODE = "4GK7M2Q9W1E3R5T6";

    /** The device list's "+", then the 4G camera type: the scanner in its 4G mode. */
    static ScanningQRCodeActivity2 scanner(V2MainActivity main) throws Exception {
        AddDevice_ChoiceTypeActivity type = AddFlow.plus(main);
        // Row 1 of the type list is the 4G camera, which goes straight to the scanner with no way
        // choice.
        clickRow((RecyclerView) type.findViewById(R.id.vList), 1, R.id.vAll);
        return next(type, ScanningQRCodeActivity2.class);
    }

    /** Types the code in the scanner's "other way" prompt and confirms. */
    static void typeCode(ScanningQRCodeActivity2 scan, String code) throws Exception {
        // The "other way" button opens a prompt in place of scanning; it is typed into and
        // confirmed.
        scan.findViewById(R.id.vChooseOther).performClick();
        Dialog prompt = AddFlow.dialogWith(R.id.dialog_content_id);
        ((EditText) prompt.findViewById(R.id.dialog_content_id)).setText(code);
        AddFlow.click(prompt, R.id.dialog_ok);
    }

    @Test
    public void typedCodeBinds4gCamera() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scan = scanner(main);
        // Typing the code in lower case still binds, so the typed code is matched without regard
        // to case.
        typeCode(scan, CODE.toLowerCase());
        BindManualActivity manual = next(scan, BindManualActivity.class);
        next(manual, IPC4GBindStartActivity.class);
        AddFlow.name("Barn camera", 30);
        AddFlow.listShows(main, "Barn camera");
    }

    @Test
    public void simButtonSendsTheCamerasCardToThePurchasePage() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scan = scanner(main);
        typeCode(scan, CODE);
        next(next(scan, BindManualActivity.class), IPC4GBindStartActivity.class);
        AddFlow.name("Barn", 30);
        // the list pulled down: Barn online, with its SIM button
        HomeWorld.pullToRefresh(main);
        // The row can be null until the refresh lands. getText() is a CharSequence, hence
        // contentEquals rather than equals.
        AppWorld.waitFor("Barn online", () -> HomeWorld.row(main, "Barn") != null && main.getString(R.string.online)
                .contentEquals(((TextView) HomeWorld.row(main, "Barn").findViewById(R.id.dev_online_text)).getText()));
        HomeWorld.row(main, "Barn").findViewById(R.id.v4G).performClick();
        next(main, ActivityCloudStoragePurchase.class);
        // the page posts its form to the store (as it logs it): the card of stubs/devices.json
        AppWorld.waitFor("the card posted", () -> ShadowLog.getLogsForTag("AAAAAEEEEE").stream()
                .anyMatch(l -> l.msg.startsWith("Mall4G postUrl") && l.msg.contains("&imsi=001010000000105&modulesn=350000000000105&")));
    }

    @Test
    public void typedCodeOfNoCameraIsRefused() throws Exception {
        V2MainActivity main = AddFlow.main();
        ScanningQRCodeActivity2 scan = scanner(main);
        // This code differs from CODE only in its last character.
        typeCode(scan, "4GK7M2Q9W1E3R5T7");
        assertEquals(scan.getString(R.string.illegal_param), AddFlow.toast());
        // Nothing is started after the refusal, so the scanner stays where it is.
        assertNull("no bind is started", shadowOf(AppWorld.app()).getNextStartedActivity());
        // Pending work is run while the test is still active.
        AppWorld.idle();
    }
}
