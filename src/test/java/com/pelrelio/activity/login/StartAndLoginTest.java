/*
 * Drives the app's first start end to end through the Screens helpers. Robolectric only records
 * the Intents a screen starts, so each next screen is opened by hand from the Intent the previous
 * one started. Screens.closeAll closes every opened screen after each test. The first test
 * prepares an account with one bound camera in AppWorld and ends the SDK session, then walks
 * splash, guide, region choice and login to the home screen. The second leaves SDK initialisation
 * to the app's own service before a guest login.
 */
package com.pelrelio.activity.login;

import static com.pelrelio.activity.login.Screens.click;
import static com.pelrelio.activity.login.Screens.confirmDialog;
import static com.pelrelio.activity.login.Screens.open;
import static com.pelrelio.activity.login.Screens.started;
import static com.pelrelio.activity.login.Screens.type;
import static com.pelrelio.activity.login.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.main.devicelist.DeviceListFragment;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.netconfig.WebServicesHere;
import com.pelrelio.service.XmInitMsgService;
import com.nordaren.core.netconfig.ThisMachine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start of the app: splash, guide, login screen (the region asked first), logging in
 * with an account of the world, and the home screen with that account's cameras; the guest login
 * on the SDK the app initialises itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * The uuid bound to the account in the first test; the device monitor must report it as its
     * only device after login.
     */
    private static final String CAMERA = "PWCAM0A1B2C3D4E5F";

    @After
    public void close() throws Exception {
        // Runs after each test, so the screens and background work of one test cannot carry into
        // the next.
        Screens.closeAll();
    }

    @Test
    public void firstStartShowsGuideThenLoginThenHomeWithTheAccountsCameras() throws Exception {
        AppWorld.start();
        String account = AppWorld.register("secret1");
        AppWorld.login(account, "secret1");
        AppWorld.bindCamera(CAMERA);
        // The account and camera are prepared through the SDK directly, then its session is ended,
        // so the login below has to go through the login screen.
        AppWorld.sdk().xmLogout();

        open(new Intent(AppWorld.app(), V2SpalshActivity.class));
        // waitStarted polls instead of reading the recorded Intent at once, so the guide may be
        // started some time after the splash is up.
        V2GuideActivity guide = open(waitStarted(V2GuideActivity.class));
        click(guide, R.id.img_guide);
        // started reads the next recorded Intent immediately: the guide tap must have started the
        // login screen by the time click's idle returns.
        LoginActivity login = open(started(LoginActivity.class));

        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, "secret1");
        click(login, R.id.btn_login_login);
        // no region yet: the app asks for one first
        confirmDialog();
        // Confirming the dialog starts ActivityCountryChoice, whose Intent is read at once.
        ActivityCountryChoice region = open(started(ActivityCountryChoice.class));
        // Filtering by "China" narrows the list, so position 0 is expected to be that entry; the
        // second dialog confirms the choice and the chooser finishes itself.
        type(region, R.id.filter_edit, "China");
        ListView list = region.findViewById(R.id.country_lvcountry);
        shadowOf(list).performItemClick(0);
        AppWorld.idle();
        confirmDialog();
        assertTrue(region.isFinishing());

        // With a region now stored, the same tap leads to the home screen, and the login screen
        // finishes.
        click(login, R.id.btn_login_login);
        V2MainActivity main = open(waitStarted(V2MainActivity.class));
        assertTrue(login.isFinishing());
        AppWorld.waitFor("the account's cameras listed", () -> {
            // The monitor is looked up by its tag on each poll because it may not exist yet;
            // exactly one device, the camera bound above, is expected.
            DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
            return mon != null && mon.getDevices().size() == 1;
        });
        DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        assertEquals(CAMERA, mon.getDevices().get(0).getDevice().getmUuid());
        // Tab "0" is the device list; its row showing "Hall" checks that the camera reached the
        // screen, not only the monitor.
        DeviceListFragment tab = (DeviceListFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(tab.isVisible());
        AppWorld.waitFor("Hall's row shown", () -> Screens.shows(tab.getView(), "Hall"));
    }

    @Test
    public void guestLoginOnTheAppsOwnSdkInitReachesTheHomeScreen() throws Exception {
        // servers here, but the SDK not initialised: the app does it (XmInitMsgService)
        ThisMachine.pointServersHere(AppWorld.app());
        WebServicesHere.start(AppWorld.app());
        // Unlike the first test, AppWorld.start is not called here.
        LoginActivity login = Screens.loginScreen();
        Intent service;
        // Recorded service starts are consumed until the XmInitMsgService Intent appears; a null
        // from an emptied queue ends the test with an exception.
        do {
            service = shadowOf(AppWorld.app()).getNextStartedService();
        } while (!XmInitMsgService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services, so the test builds the service with the
        // recorded Intent and delivers one start command itself, then polls until the SDK reports
        // it is initialised.
        Robolectric.buildService(XmInitMsgService.class, service).create().startCommand(0, 1);
        AppWorld.waitFor("the SDK initialised", () -> AppWorld.sdk().isInited());

        // The experience button logs in as a guest: the current account must be a demo one, and
        // its list must show a "Garden" row.
        click(login, R.id.btn_login_experience);
        V2MainActivity main = open(waitStarted(V2MainActivity.class));
        assertTrue(AppWorld.sdk().xmGetCurAccount().isDemo());
        DeviceListFragment tab = (DeviceListFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        AppWorld.waitFor("the demo camera's row shown", () -> Screens.shows(tab.getView(), "Garden"));
    }
}
