/*
 * Robolectric tests for ONVIF/RTSP access on a camera. onvifOn opens the RTSP screen from the hub,
 * checks that the switch starts off, taps it on and waits for the fixed address to be filled.
 * enter fills and confirms the ONVIF password pair. The tests set a password and read it back
 * through ShadowXmSysApi, check that bad passwords are refused and nothing is sent, and check that
 * the hub blocks the stream-password row while RTSP is on.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ONVIF/RTSP access to the camera: the switch, the fixed address it needs, and the ONVIF password. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRtspSettingTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    private static ActivitySettingRtsp onvifOn(DeviceSettingActivity hub) throws Exception {
        // The RTSP row must be visible before it can be clicked.
        AppWorld.waitFor("RTSP row", () -> hub.findViewById(R.id.vLayoutRtsp).getVisibility() == View.VISIBLE);
        ActivitySettingRtsp rtsp = click(hub, R.id.vLayoutRtsp, ActivitySettingRtsp.class);
        PwSwitch onvif = rtsp.findViewById(R.id.vSwitch);
        // The switch must start off, so the tap below turns it on rather than off.
        assertFalse(onvif.getState());
        tap(onvif);
        // switched on, the camera keeps its address as a fixed one
        AppWorld.waitFor("address shown", () -> "192.0.2.130".equals(((EditText) rtsp.findViewById(R.id.vIpAddress)).getText().toString()));
        return rtsp;
    }

    private static void enter(ActivitySettingOnvifChangePwd pwd, String password, String again) throws Exception {
        ((EditText) pwd.findViewById(R.id.vPwd0)).setText(password);
        ((EditText) pwd.findViewById(R.id.vPwd1)).setText(again);
        pwd.findViewById(R.id.vConfirm).performClick();
        settle();
    }

    @Test
    public void onvifIsSwitchedOnWithAFixedAddressAndAPassword() throws Exception {
        int id = screens(PORCH);
        DeviceSettingActivity hub = hub(id);
        ActivitySettingRtsp rtsp = onvifOn(hub);
        // The fail tip stays hidden when the address was read.
        assertEquals(View.GONE, rtsp.findViewById(R.id.vGetFailTip).getVisibility());
        ActivitySettingOnvifChangePwd pwd = click(rtsp, R.id.vChangeOnvifPwd, ActivitySettingOnvifChangePwd.class);
        enter(pwd, "onvif2024", "onvif2024");
        waitToast(R.string.reset_psw_success);
        // A good password closes the screen once the success toast is shown.
        assertTrue(pwd.isFinishing());
        assertEquals("onvif2024", ShadowXmSysApi.onvifPassword(id));
        // Goes back to the hub, so the next click opens a fresh RTSP screen that reads the camera
        // again.
        rtsp.findViewById(R.id.btn_bar_back).performClick();

        ActivitySettingRtsp again = click(hub, R.id.vLayoutRtsp, ActivitySettingRtsp.class);
        AppWorld.waitFor("ONVIF on", () -> ((PwSwitch) again.findViewById(R.id.vSwitch)).getState());
        AppWorld.waitFor("fixed address", () -> "192.0.2.130".equals(((EditText) again.findViewById(R.id.vIpAddress)).getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.vGetFailTip).getVisibility());
    }

    @Test
    public void shortOrUnmatchedOnvifPasswordIsRefused() throws Exception {
        int id = screens(PORCH);
        ActivitySettingRtsp rtsp = onvifOn(hub(id));
        ActivitySettingOnvifChangePwd pwd = click(rtsp, R.id.vChangeOnvifPwd, ActivitySettingOnvifChangePwd.class);
        // Empty and four-character passwords both give pwd_null. Two different entries give the
        // mismatch message.
        enter(pwd, "", "");
        waitToast(R.string.pwd_null);
        enter(pwd, "onv1", "onv1");
        waitToast(R.string.pwd_null);
        enter(pwd, "onvif2024", "onvif2025");
        waitToast(R.string.the_password_does_not_match);
        assertFalse(pwd.isFinishing());
        // A null password means no refused entry reached the camera.
        assertNull(ShadowXmSysApi.onvifPassword(id));
    }

    @Test
    public void streamPasswordCannotBeChangedWhileRtspIsOn() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        ActivitySettingRtsp rtsp = onvifOn(hub);
        // RTSP is left on when going back to the hub.
        rtsp.findViewById(R.id.btn_bar_back).performClick();
        settle();
        // Waits for the stream password's level to be read, so the click hits a hub that knows
        // RTSP is on.
        AppWorld.waitFor("password level read", () -> shown(hub).contains(hub.getString(R.string.default_encryption)));
        hub.findViewById(R.id.lay_stream_psw).performClick();
        waitToast(R.string.you_have_open_rtsp_can_not_set);
    }
}
