/*
 * Tests the bind flow that sends the home Wi-Fi to a camera waiting for set-up, through the
 * helpers wifiStep and wifiPassword, which AddByApTest also calls. wifiStep walks from the device
 * list to the bind engine's Wi-Fi step and puts the phone on the home network; wifiPassword then
 * types a password and confirms. The three tests branch after that. An empty password raises a
 * question dialog whose cancel leaves the Wi-Fi step in place; a wrong one runs the send and
 * search phases to the config-failed screen; the right one binds, names and lists the camera.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import static com.pelrelio.activity.addDevice.AddFlow.back;
import static com.pelrelio.activity.addDevice.AddFlow.clickRow;
import static com.pelrelio.activity.addDevice.AddFlow.next;
import static com.pelrelio.activity.addDevice.AddFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Way 0 (smart link / sound wave): a camera waiting for set-up joins the phone's Wi-Fi and is bound. */
@RunWith(RobolectricTestRunner.class)
public class AddByWifiTest {

    /** The way choice's "smart" row, the manual's Next: the bind engine on its Wi-Fi step. */
    static BindProcessActivity wifiStep(V2MainActivity main, int wayRow, boolean apTab) throws Exception {
        AddDevice_ChoiceTypeActivity type = AddFlow.plus(main);
        clickRow((RecyclerView) type.findViewById(R.id.vList), 0, R.id.vAll);
        AddDeviceChoiceWayActivity way = next(type, AddDeviceChoiceWayActivity.class);
        // wayRow picks the way choice row, and the tests here pass 0; the manual then shows its
        // smart tab unless apTab switches it to its AP tab.
        clickRow((RecyclerView) way.findViewById(R.id.vList), wayRow, R.id.vAll);
        BindManualActivity manual = next(way, BindManualActivity.class);
        if (apTab) {
            manual.findViewById(R.id.vTab1).performClick();
            // This lets the tab switch finish, so the AP manual fragment is showing before it is
            // looked up.
            AppWorld.idle();
            shown(manual, ApBindManualFragment.class).getView().findViewById(R.id.vNext).performClick();
        } else {
            shown(manual, SmartBindManualFragment.class).getView().findViewById(R.id.vNext).performClick();
        }
        BindProcessActivity bind = next(manual, BindProcessActivity.class);
        shown(bind, WifiSelectFragment.class);
        // the Wi-Fi step shows the network the system announces
        AddFlow.phoneOn(AddFlow.HOME, "02:00:00:00:aa:01", "192.0.2.1");
        return bind;
    }

    /** Types the Wi-Fi password on the Wi-Fi step and confirms. */
    static void wifiPassword(BindProcessActivity bind, String password) throws Exception {
        WifiSelectFragment wifi = shown(bind, WifiSelectFragment.class);
        ((EditText) wifi.getView().findViewById(R.id.vPassword)).setText(password);
        wifi.getView().findViewById(R.id.vOk).performClick();
        // This runs pending work, so the next screen or dialog is up when callers look for it.
        AppWorld.idle();
    }

    @Test
    public void emptyWifiPasswordIsQuestionedAndCancelKeepsTheStep() throws Exception {
        V2MainActivity main = AddFlow.main();
        BindProcessActivity bind = wifiStep(main, 0, false);
        wifiPassword(bind, "");
        Dialog ask = AddFlow.dialogSaying(bind.getString(R.string.wifi_psw_null));
        AddFlow.click(ask, R.id.dialog_cancel);
        // This gives the cancelled dialog time to close before the step is checked.
        AppWorld.idleFor(200);
        assertTrue(shown(bind, WifiSelectFragment.class).isResumed());
        // No search fragment may exist at all, so cancel must stop the flow before the config
        // search is added.
        for (Fragment f : bind.getSupportFragmentManager().getFragments()) {
            assertFalse("no search started", f instanceof AddDeviceConfigSearchFragment);
        }
    }

    /** A wrong Wi-Fi password: no camera joins, so none answers; after the send and search phases the config-failed screen shows, and "another way" opens the way choice. */
    @Test
    public void noCameraAnswersShowsConfigFailedAndAnotherWay() throws Exception {
        V2MainActivity main = AddFlow.main();
        BindProcessActivity bind = wifiStep(main, 0, false);
        wifiPassword(bind, "wrongpass1");
        final AddDeviceConfigSearchFragment search = shown(bind, AddDeviceConfigSearchFragment.class);
        // "next" ends the send phase once it shows (after 30 s); the search then runs 70 s
        AddFlow.waitUpTo(40, "next", () -> search.getView().findViewById(R.id.btn_dingdong_next).isShown());
        search.getView().findViewById(R.id.btn_dingdong_next).performClick();
        // The bind activity finishing marks the end of the 70 s search, and 80 leaves a margin
        // over it.
        AddFlow.waitUpTo(80, "config failed", () -> bind.isFinishing());
        AddDeviceConfigFailuredActivity failed = next(bind, AddDeviceConfigFailuredActivity.class);
        failed.findViewById(R.id.add_device_config_err_tryagain).performClick();
        next(failed, AddDeviceChoiceWayActivity.class);
    }

    @Test
    public void cameraHearsTheWifiAndIsBoundAndNamed() throws Exception {
        V2MainActivity main = AddFlow.main();
        BindProcessActivity bind = wifiStep(main, 0, false);
        wifiPassword(bind, AddFlow.HOME_PASSWORD);
        shown(bind, AddDeviceConfigSearchFragment.class);
        AddFlow.name("Study room");
        AddFlow.waitUpTo(20, "bind closes", bind::isFinishing);
        // Result code 1 is what the bind hands back after a successful bind and naming.
        assertEquals(1, Shadows.shadowOf(bind).getResultCode());
        AddFlow.listShows(main, "Study room");
    }
}
