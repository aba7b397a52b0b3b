/*
 * Robolectric tests for the password of the camera's own hotspot. hubOnTheCamerasHotspot puts the
 * phone's Wi-Fi on the camera's hotspot SSID, opens the settings hub and waits for the
 * hotspot-password row to become visible. enter fills both fields and confirms. hotspotPassword
 * reads back what the camera holds through the SDK, so each test checks the camera and not only
 * the screen.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.nordaren.core.model.XmApPwdInfo;
import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The password of the camera's own hotspot, offered while the phone is on that hotspot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApSettingTest {
    @After
    public void tearDown() throws Exception {
        // Runs SettingsWorld.end after every test.
        end();
    }

    /** The hub of the camera, the phone being on the camera's hotspot. */
    private static DeviceSettingActivity hubOnTheCamerasHotspot(int id) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("IPC365_AP-1A2B3C");
        // The connection info is set before hub(id), so the hub already sees the phone on the
        // hotspot when it opens.
        shadowOf((WifiManager) AppWorld.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        DeviceSettingActivity hub = hub(id);
        AppWorld.waitFor("hotspot password offered", () -> hub.findViewById(R.id.lay_device_setApPsw).getVisibility() == View.VISIBLE);
        return hub;
    }

    private static void enter(DeviceApSettingActivity ap, String password, String again) throws Exception {
        ((EditText) ap.findViewById(R.id.et_reset_psw)).setText(password);
        ((EditText) ap.findViewById(R.id.et_reset_psw_re)).setText(again);
        ap.findViewById(R.id.btn_makesure).performClick();
        // Lets the click's work run, so a toast or the closing is there before the caller checks.
        settle();
    }

    private static String hotspotPassword(int id) throws Exception {
        AppWorld.Answer<XmApPwdInfo> got = new AppWorld.Answer<>();
        AppWorld.sdk().xmGetInfoManager(id).xmGetDeviceApInfo(got);
        // got.await() returns what the SDK's callback delivered, read here as an XmApPwdInfo.
        return ((XmApPwdInfo) got.await()).getPassword();
    }

    @Test
    public void hotspotPasswordIsSetOnTheCamera() throws Exception {
        int id = screens(PORCH);
        DeviceApSettingActivity ap = click(hubOnTheCamerasHotspot(id), R.id.lay_device_setApPsw, DeviceApSettingActivity.class);
        enter(ap, "porchspot77", "porchspot77");
        AppWorld.waitFor("saved and closed", ap::isFinishing);
        assertEquals("porchspot77", hotspotPassword(id));
    }

    @Test
    public void emptyShortOrUnmatchedHotspotPasswordIsRefused() throws Exception {
        int id = screens(PORCH);
        DeviceApSettingActivity ap = click(hubOnTheCamerasHotspot(id), R.id.lay_device_setApPsw, DeviceApSettingActivity.class);
        // An empty password and a four-character one both give the format error. Two different
        // entries give the mismatch message.
        enter(ap, "", "");
        waitToast(R.string.psw_format_error);
        enter(ap, "ab12", "ab12");
        waitToast(R.string.psw_format_error);
        enter(ap, "porchspot77", "porchspot78");
        waitToast(R.string.the_password_does_not_match);
        // No refused entry closes the screen.
        assertFalse(ap.isFinishing());
        // The camera still holds the password it started with, so no refused entry reached it.
        assertEquals("12345678", hotspotPassword(id));
    }
}
