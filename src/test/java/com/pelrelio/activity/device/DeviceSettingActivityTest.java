/*
 * Robolectric tests for a camera's settings hub. Each test sets up the account with own or
 * screens, then opens the hub from the device list (hubFromList) or straight (hub). It drives one
 * action and checks the result on screen as well as through the SDK or ShadowXmSysApi. tearDown's
 * end() runs after each test.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.main.HomeWorld.row;
import static com.pelrelio.activity.main.HomeWorld.list;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The camera's settings hub: reached from the device list, rename, restart, firmware upgrade, delete. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    @Test
    public void listSettingsActionOpensTheHubOfThatCamera() throws Exception {
        own(HALL, PORCH);
        V2MainActivity main = home(2);
        DeviceSettingActivity hub = hubFromList(main, "Porch");
        // Waits until the rows are read, so the content checks below see the camera's values.
        AppWorld.waitFor("settings read", () -> shown(hub).contains("Motion alarm"));
        String shown = shown(hub);
        assertEquals("Porch", text(hub, R.id.tv_device_name));
        // what the camera holds: motion alarm on, manual lamp, upright wall mount, TF-card recording
        assertTrue(shown, shown.contains("Manual") && shown.contains("Wall, upright") && shown.contains("TF card"));
    }

    @Test
    public void renameShowsTheNewNameInTheHubAndTheList() throws Exception {
        own(PORCH);
        V2MainActivity main = home(1);
        DeviceSettingActivity hub = hubFromList(main, "Porch");
        hub.findViewById(R.id.lay_rename).performClick();
        answer("Front door");
        AppWorld.waitFor("new name in the hub", () -> "Front door".equals(text(hub, R.id.tv_device_name)));
        back(hub, main);
        AppWorld.waitFor("new name in the list", () -> row(main, "Front door") != null);
        // The old name is gone too, so the rename replaced the row rather than adding one.
        assertNull(row(main, "Porch"));
    }

    @Test
    public void deleteFromTheHubRemovesTheCameraFromTheList() throws Exception {
        own(HALL, PORCH);
        V2MainActivity main = home(2);
        DeviceSettingActivity hub = hubFromList(main, "Porch");
        hub.findViewById(R.id.lay_delete_dev).performClick();
        answer(null);
        // The hub closes as soon as the delete is confirmed.
        assertTrue(hub.isFinishing());
        back(hub, main);
        // Two cameras were owned, so one row must be left, and it must be Hall.
        AppWorld.waitFor("one row left", () -> list(main).getChildCount() == 1 && row(main, "Hall") != null);
        AppWorld.Answer<List<XmDevice>> devices = new AppWorld.Answer<>();
        // Refreshing the device list through the SDK shows the delete reached the account, not
        // only the screen.
        AppWorld.sdk().xmRefreshDeviceList(devices);
        assertEquals(1, ((List<?>) devices.await()).size());
    }

    @Test
    public void restartReachesTheCamera() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        hub.findViewById(R.id.lay_reboot_dev).performClick();
        answer(null);
        // Exactly one reboot reaches the camera.
        AppWorld.waitFor("restarted", () -> ShadowXmSysApi.reboots(id) == 1);
        AppWorld.waitFor("hub closed", hub::isFinishing);
        // The hub hands result code 1001 back when it closes after the restart.
        assertEquals(1001, shadowOf(hub).getResultCode());
    }

    @Test
    public void firmwareUpgradeReachesTheCamera() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        // the camera, online with an older firmware, is offered the newer one: the hub offers the download
        AppWorld.waitFor("upgrade offered", () -> monitor().getDeviceByCameraId(id).getCover() != null);
        android.view.ViewGroup version = hub.findViewById(R.id.lay_dev_version);
        // The version layout holds a single child. A child that is not a TextView is the download
        // icon to click.
        AppWorld.waitFor("download icon", () -> version.getChildCount() == 1 && !(version.getChildAt(0) instanceof android.widget.TextView));
        version.getChildAt(0).performClick();
        waitToast(R.string.upgrade_success);
        AppWorld.Answer<String> running = new AppWorld.Answer<>();
        AppWorld.sdk().xmGetInfoManager(id).xmGetCameraVersion(running);
        // After the upgrade the camera runs the newer firmware, not the IPC_PW_V3.14.70 the
        // information screen reads before any upgrade.
        assertEquals("IPC_PW_V3.15.70", running.await());
    }

    @Test
    public void cameraInformationShowsWhatTheCameraReports() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceInfoActivity info = click(hub, R.id.lay_camera_info, DeviceInfoActivity.class);
        // The information is read after the screen opens, so the version text is waited for first.
        AppWorld.waitFor("information read", () -> "IPC_PW_V3.14.70".equals(text(info, R.id.tv_system_version)));
        assertEquals("home", text(info, R.id.tv_dev_connection_wifi));
        assertEquals("02:00:00:00:00:68", text(info, R.id.tv_mac_address));
    }
}
