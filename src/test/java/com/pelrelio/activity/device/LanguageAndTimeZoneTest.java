/*
 * Checks the camera's voice-prompt language and time-zone screens against the stubbed device
 * library. Each test binds one camera, opens the hub and from it the combined language and
 * time-zone screen. Changes are made on the list screens through choose, and handOver passes their
 * results back. After the hub's reread, the screens show what the stub stored for the camera. One
 * test changes the phone's default time zone, and tearDown puts it back before end closes the
 * screens.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;

import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera's voice-prompt language and its time zone. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndTimeZoneTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        // Restored first, because one test sets UTC and a later test would otherwise run with that
        // phone zone.
        TimeZone.setDefault(zone);
        end();
    }

    /** Chooses the list's row at that position (as a tap on it) and presses Done. */
    private static void choose(android.app.Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(R.id.lv_setting);
        // A click on the row at that position, with no row view and the position itself as the row
        // id.
        list.performItemClick(null, position, position);
        screen.findViewById(R.id.btn_common_title_next).performClick();
        // Done counts as saved only once the screen is finishing, which handOver also asserts
        // before passing the result on.
        AppWorld.waitFor("saved and closed", screen::isFinishing);
    }

    @Test
    public void languageAndTimeZoneChangesStayOnTheCamera() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceTimeZoneWithLnaguageActivity both = click(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
        // The camera's zone starts as entry 8 of XmTimezone.TimeZoneArrays, and the screen shows
        // that entry's text.
        AppWorld.waitFor("zone read", () -> XmTimezone.TimeZoneArrays[8].equals(text(both, R.id.tv_dev_time_zone)));
        AppWorld.waitFor("language read", () -> !text(both, R.id.tv_dev_language).isEmpty());
        String language = text(both, R.id.tv_dev_language);

        DeviceTimeZoneSettingActivity zone = click(both, R.id.lay_timez_zone, DeviceTimeZoneSettingActivity.class);
        choose(zone, 20);
        handOver(zone, both);
        assertEquals(XmTimezone.TimeZoneArrays[20], text(both, R.id.tv_dev_time_zone));

        DeviceLanSettingActivity lan = click(both, R.id.lay_language, DeviceLanSettingActivity.class);
        ListView names = lan.findViewById(R.id.lv_setting);
        // Picks row 0, or row 1 when row 0 is already the camera's language, so the choice always
        // differs; for example, a shown language equal to item 0 gives other = 1.
        int other = language.equals(names.getAdapter().getItem(0)) ? 1 : 0;
        String chosen = (String) names.getAdapter().getItem(other);
        choose(lan, other);
        handOver(lan, both);
        assertEquals(chosen, text(both, R.id.tv_dev_language));
        back(both, hub);

        // The same reread as readAgain in the alarm tests: click the update row, then settle for
        // 600 ms.
        hub.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
        DeviceTimeZoneWithLnaguageActivity again = click(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
        // Both values now come from the stub's stored settings, not from the screens closed
        // earlier.
        AppWorld.waitFor("language read again", () -> chosen.equals(text(again, R.id.tv_dev_language)));
        assertEquals(XmTimezone.TimeZoneArrays[20], text(again, R.id.tv_dev_time_zone));
        assertNotEquals(language, chosen);
    }

    @Test
    public void zoneScreenOfACameraGoneOfflineSaysSoAndCloses() throws Exception {
        // a low-power camera's zone is read from the camera again on each screen
        DeviceSettingActivity hub = hub(screens(SHED));
        DeviceTimeZoneWithLnaguageActivity both = click(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
        AppWorld.waitFor("zone read", () -> !text(both, R.id.tv_dev_time_zone).isEmpty());
        // Unplugging after the first read makes the zone list screen's read fail with 50001 in the
        // stub; the test expects that screen to close and show operate_err.
        ShadowXmSysApi.setPlugged(SHED, false);
        DeviceTimeZoneSettingActivity zone = click(both, R.id.lay_timez_zone, DeviceTimeZoneSettingActivity.class);
        AppWorld.waitFor("closed", zone::isFinishing);
        Screens.waitToast(R.string.operate_err);
    }

    @Test
    public void syncSendsThePhonesZoneWhenItsNameCarriesNoOffset() throws Exception {
        // The phone's zone is UTC before the hub opens; after the sync the camera is expected to
        // hold entry 14 of TimeZoneArrays.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceTimeZoneWithLnaguageActivity both = click(hub, R.id.lay_language_timezone, DeviceTimeZoneWithLnaguageActivity.class);
        AppWorld.waitFor("zone read", () -> XmTimezone.TimeZoneArrays[8].equals(text(both, R.id.tv_dev_time_zone)));
        both.findViewById(R.id.lay_time_sync).performClick();
        // The latest dialog must carry a dialog_ok button before the wait ends, so a dialog
        // without one is waited past.
        AppWorld.waitFor("the sync question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("London's zone", () -> XmTimezone.TimeZoneArrays[14].equals(text(both, R.id.tv_dev_time_zone)));
    }
}
