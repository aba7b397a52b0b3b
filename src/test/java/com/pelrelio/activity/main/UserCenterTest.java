package com.pelrelio.activity.main;

import static com.pelrelio.activity.login.Screens.click;
import static com.pelrelio.activity.login.Screens.confirmDialog;
import static com.pelrelio.activity.login.Screens.loginScreen;
import static com.pelrelio.activity.login.Screens.open;
import static com.pelrelio.activity.login.Screens.returnResult;
import static com.pelrelio.activity.login.Screens.started;
import static com.pelrelio.activity.login.Screens.type;
import static com.pelrelio.activity.login.Screens.waitStarted;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabWidget;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.independent.ActivityCountryChoice;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.activity.more.VoiceAccessIPCTypeSelectActivity;
import com.pelrelio.base.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's "Me" tab: its rows, change password, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private String account;
    private V2MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        AppWorld.start();
        account = AppWorld.register("secret1");
        main = Screens.logIn(loginScreen(), account, "secret1");
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** Taps the "Me" tab, then that row of it. */
    private void tapMeRow(int row) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildAt(3).performClick();
        AppWorld.idle();
        UserCenterFragment me = (UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        assertTrue(me.isVisible());
        me.getView().findViewById(row).performClick();
        AppWorld.idle();
    }

    private LoginActivity backOnTheLoginScreen() throws Exception {
        Intent intent = waitStarted(LoginActivity.class);
        assertTrue(intent.getBooleanExtra(AppConstants.EXTRA_LOGGED_OUT, false));
        assertTrue(main.isFinishing());
        assertNull(AppWorld.sdk().xmGetCurAccount());
        return open(intent);
    }

    @Test
    public void eachMeRowOpensItsScreen() throws Exception {
        AppWorld.bindCamera("PWCAM0A1B2C3D4E5F");
        Object[][] rows = {
                {R.id.app_setting, ActivityAppSetting.class},
                {R.id.modify_psw, ResetPswHaveLoginActivity.class},
                {R.id.feedback, ActivityProblemFeedback.class},
                {R.id.about, ActivityAbout.class},
                {R.id.manual, ActivityManual.class},
                {R.id.vVoiceAccess, VoiceAccessIPCTypeSelectActivity.class},
                {R.id.rl_transfer_order, ActivityWebview.class},
                {R.id.rl_delete_account, DeleteAccountExplainActivity.class},
        };
        for (Object[] row : rows) {
            tapMeRow((Integer) row[0]);
            @SuppressWarnings("unchecked")
            Activity screen = open(started((Class<? extends Activity>) row[1]));
            assertFalse(screen + " closed at once", screen.isFinishing());
        }
        tapMeRow(R.id.choise_country);
        confirmDialog();
        assertFalse(open(started(ActivityCountryChoice.class)).isFinishing());
    }

    @Test
    public void changePasswordWhileLoggedInThenLogInWithTheNewOne() throws Exception {
        tapMeRow(R.id.modify_psw);
        ResetPswHaveLoginActivity change = open(started(ResetPswHaveLoginActivity.class));
        type(change, R.id.et_reset_input_old_psw, "secret1");
        type(change, R.id.et_reset_psw, "secret2");
        type(change, R.id.et_reset_psw_re, "secret2");
        click(change, R.id.btn_reset_mod);
        waitToast(R.string.modify_psw_success);
        LoginActivity login = backOnTheLoginScreen();

        Screens.logInRefused(login, account, "secret1", R.string.incorrect_password);
        Screens.logIn(login, account, "secret2");
    }

    @Test
    public void logOutBackToTheLoginScreenWithTheAccountFilledIn() throws Exception {
        tapMeRow(R.id.btn_log_out);
        LoginActivity login = backOnTheLoginScreen();
        assertEquals(account, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void deleteTheAccountThenItCannotLogIn() throws Exception {
        tapMeRow(R.id.rl_delete_account);
        Intent intent = started(DeleteAccountExplainActivity.class);
        DeleteAccountExplainActivity explain = open(intent);
        click(explain, R.id.btn_delete_account);
        confirmDialog();
        AppWorld.waitFor("account deleted", explain::isFinishing);
        returnResult(explain, main, intent);
        LoginActivity login = backOnTheLoginScreen();

        Screens.logInRefused(login, account, "secret1", R.string.the_account_is_not_exist);
    }
}
