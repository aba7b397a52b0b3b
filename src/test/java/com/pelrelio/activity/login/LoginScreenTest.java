/*
 * Checks the login screen's ways in and the rules around them. world starts the app for each test,
 * and close shuts the screens afterwards. The tests cover a refused password, the length a
 * password needs before the button works, local login with and without a camera hotspot, and the
 * accounts remembered from earlier logins. The last test has a lost manager connection send the
 * user back through the login screen, which then logs the same account in again. Most tests check
 * the SDK's current account alongside what the screens show.
 */
package com.pelrelio.activity.login;

import static com.pelrelio.activity.login.Screens.click;
import static com.pelrelio.activity.login.Screens.loginScreen;
import static com.pelrelio.activity.login.Screens.open;
import static com.pelrelio.activity.login.Screens.type;
import static com.pelrelio.activity.login.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TabWidget;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddFlow;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The login screen's ways in (a wrong password, the local login) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Before
    public void world() throws Exception {
        AppWorld.start();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void wrongPasswordShowsTheSdksErrorAndStaysOnTheLoginScreen() throws Exception {
        String account = AppWorld.register("secret1");
        LoginActivity login = loginScreen();
        // A refused login sets no current account and starts no screen, and the login screen stays
        // open.
        Screens.logInRefused(login, account, "secret2", R.string.incorrect_password);
        assertFalse(login.isFinishing());
        assertNull(AppWorld.sdk().xmGetCurAccount());
        assertNull(shadowOf(AppWorld.app()).getNextStartedActivity());
    }

    @Test
    public void loginButtonTakesPasswordsOfSixCharactersOrMore() throws Exception {
        LoginActivity login = loginScreen();
        View button = login.findViewById(R.id.btn_login_login);
        // The button stays unclickable until the password reaches six characters: five leaves it
        // off and six turns it on.
        assertFalse(button.isClickable());
        type(login, R.id.et_login_password, "12345");
        assertFalse(button.isClickable());
        type(login, R.id.et_login_password, "123456");
        assertTrue(button.isClickable());
    }

    @Test
    public void localLoginReachesTheHomeScreenWithoutAlarmAndMeTabs() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_local_login);
        V2MainActivity main = open(waitStarted(V2MainActivity.class));
        // Local login still sets a current account, marked as local.
        assertTrue(AppWorld.sdk().xmGetCurAccount().isLocal());
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Only the first two tabs stay visible; tabs 2 and 3 are gone.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(3).getVisibility());
        // not on a camera's hotspot: no camera
        AppWorld.idleFor(500);
        assertTrue(Screens.shows(main.findViewById(R.id.vAlarmList), main.getString(R.string.devicelist_no_camera_in_ap)));
    }

    @Test
    public void localLoginOnACamerasHotspotListsThatCamera() throws Exception {
        // The phone joins a camera's hotspot before the local login, and the home list then shows
        // that camera as Study.
        AddFlow.phoneOn("IPC365_AP-12345", "02:00:00:00:cc:01", "192.0.2.120");
        click(loginScreen(), R.id.btn_local_login);
        V2MainActivity main = open(waitStarted(V2MainActivity.class));
        AppWorld.waitFor("the Study camera listed", () -> HomeWorld.row(main, "Study") != null);
        HomeWorld.row(main, "Study").findViewById(R.id.vPlay).performClick();
        open(HomeWorld.waitStarted(V2DevicePlayActivity.class));
        AtomicInteger frames = new AtomicInteger();
        // The listener is set once the play screen is open and counts each detail-stream callback.
        // One second of idle needs to bring at least three.
        AppWorld.sdk().xmGetRealplayController().setOnGetDetailStreamListener(new OnGetDetailStreamListener() {
            public void onGetDetailStream(int width, int height, int streamCount) {
                frames.incrementAndGet();
            }

            public void onGetStream() {
            }
        });
        AppWorld.idleFor(1000);
        assertTrue("frames: " + frames.get(), frames.get() >= 3);
    }

    @Test
    public void loggedInAccountsAreListedAndCanBeRemovedFromTheList() throws Exception {
        String account = AppWorld.register("secret1");
        Screens.logIn(loginScreen(), account, "secret1");
        // Logging out brings the login screen back with the last account already typed in.
        AppWorld.sdk().xmLogout();
        AppWorld.idle();

        LoginActivity login = open(waitStarted(LoginActivity.class));
        AutoCompleteTextView field = login.findViewById(R.id.et_login_account);
        assertEquals(account, field.getText().toString());
        AppWorld.waitFor("the saved accounts listed", () -> field.getAdapter() != null);
        ListAdapter list = field.getAdapter();
        assertEquals(1, list.getCount());
        assertEquals(account, list.getItem(0));

        // The row is built from the adapter directly with a throwaway parent, so its delete button
        // can be clicked without showing the drop-down.
        View row = list.getView(0, null, new android.widget.FrameLayout(login));
        row.findViewById(R.id.btn_delete).performClick();
        // Deleting the row clears the field, empties the list and removes the account from the
        // database.
        assertEquals("", field.getText().toString());
        assertEquals(0, field.getAdapter().getCount());
        assertNull(DbAccessor.getAccountDao(login).queryByName(account));
    }

    @Test
    public void aLostManagerConnectionLogsOutAndTheLoginScreenLogsBackIn() throws Exception {
        String account = AppWorld.register("secret1");
        Screens.logIn(loginScreen(), account, "secret1");
        // The manager becomes unreachable, and the wait makes sure the SDK has seen the loss
        // before time is advanced.
        ShadowXmSysApi.setMgrReachable(false);
        AppWorld.waitFor("the manager connection lost", () -> !AppWorld.sdk().isXmMgrConnected());
        AppWorld.idleFor(300);
        // a minute without it: the SDK's monitor gives up and the home screen asks to log in again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppWorld.waitFor("the time-out dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Reachability returns before the dialog is confirmed, so the login that follows on the
        // login screen can go through.
        ShadowXmSysApi.setMgrReachable(true);
        Screens.confirmDialog();
        LoginActivity login = open(waitStarted(LoginActivity.class));
        // Confirming logs out: the login screen opens with no current account and the account name
        // filled in. It then logs that account in and opens the home screen without any tap.
        assertNull(AppWorld.sdk().xmGetCurAccount());
        assertEquals(account, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        open(waitStarted(V2MainActivity.class));
        assertEquals(account, AppWorld.sdk().xmGetCurAccount().getmUsername());
    }
}
