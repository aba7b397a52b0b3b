/*
 * Moves a camera's stream password from the default level to a custom one through the password
 * screen opened from the hub. A helper chooses the custom level, confirms the first-time tip and
 * leaves the entry panel showing. One test saves a matching password and sees the custom level
 * after the hub re-reads the camera. The other enters refused inputs and checks that the default
 * level survives.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's stream (video) password: default or custom, and the custom password's checks. */
@RunWith(RobolectricTestRunner.class)
public class StreamPasswordTest {
    @After
    public void tearDown() throws Exception {
        end();
    }

    /** The password panel of the custom level, after its first-time tip. */
    private static DeviceSettindPswActivity customPanel(DeviceSettingActivity hub) throws Exception {
        AppWorld.waitFor("password level read", () -> shown(hub).contains(hub.getString(R.string.default_encryption)));
        DeviceSettindPswActivity psw = click(hub, R.id.lay_stream_psw, DeviceSettindPswActivity.class);
        assertEquals(View.VISIBLE, psw.findViewById(R.id.iv_default_encryption_check).getVisibility());
        psw.findViewById(R.id.rev_custome_encryption).performClick();
        // The first press after choosing custom brings up the tip dialog rather than the entry
        // panel, and answer(null) only presses its OK.
        psw.findViewById(R.id.btn_makesure).performClick();
        answer(null);
        assertEquals(View.VISIBLE, psw.findViewById(R.id.lev_set_psw).getVisibility());
        return psw;
    }

    private static void enter(DeviceSettindPswActivity psw, String password, String again) throws Exception {
        ((EditText) psw.findViewById(R.id.et_reset_psw)).setText(password);
        ((EditText) psw.findViewById(R.id.et_reset_psw_re)).setText(again);
        psw.findViewById(R.id.btn_makesure).performClick();
        settle();
    }

    @Test
    public void customPasswordIsSetAndShownAfterReopening() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceSettindPswActivity psw = customPanel(hub);
        enter(psw, "stream42pw", "stream42pw");
        waitToast(R.string.reconnect_camera_suc);
        // handOver asserts that the screen is finishing, so a successful save must close the
        // password screen by itself.
        handOver(psw, hub);
        assertTrue(shown(hub).contains(hub.getString(R.string.custome_encryption)));

        hub.findViewById(R.id.lay_update_dev_info).performClick();
        AppWorld.waitFor("custom level read", () -> shown(hub).contains(hub.getString(R.string.custome_encryption)));
        psw = click(hub, R.id.lay_stream_psw, DeviceSettindPswActivity.class);
        assertEquals(View.VISIBLE, psw.findViewById(R.id.iv_custome_encryption_check).getVisibility());
    }

    @Test
    public void emptyShortOrUnmatchedPasswordIsRefused() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceSettindPswActivity psw = customPanel(hub);
        enter(psw, "", "");
        waitToast(R.string.psw_format_error);
        // Four characters are refused with the same format error as an empty entry.
        enter(psw, "ab12", "ab12");
        waitToast(R.string.psw_format_error);
        // Ten characters pass the length check but the two fields differ, so the mismatch message
        // comes instead.
        enter(psw, "stream42pw", "stream43pw");
        waitToast(R.string.the_password_does_not_match);
        assertFalse(psw.isFinishing());
        // the camera keeps its default password
        back(psw, hub);
        // back closes the screen and hands its result over; the hub then re-reads the camera's
        // info to confirm the level.
        hub.findViewById(R.id.lay_update_dev_info).performClick();
        AppWorld.waitFor("default level read", () -> shown(hub).contains(hub.getString(R.string.default_encryption)));
    }
}
