/*
 * Drives the logged-in home screen's "Me" tab under Robolectric. Before each test a fresh AppWorld
 * is started, a new account is registered with the password "secret1" and that account is logged
 * in through the login screen. Each test then taps a row of the tab with tapMeRow and follows the
 * screen that row starts. The tests that end a session use backOnTheLoginScreen to check that the
 * app has fully logged out. After each test every screen is closed, so the tests do not share open
 * activities.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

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

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

/** The home screen's "Me" tab: its rows, change password, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Name returned by AppWorld.register; the feedback subject, the prefilled login field and the
     * re-login checks all compare against it.
     */
    private String account;
    /**
     * Home screen returned by the login; tapMeRow clicks inside it and backOnTheLoginScreen
     * expects it to be finishing.
     */
    private V2MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        // The world must be started before register, since registering goes through its SDK.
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
        // The tab at index 3 and the fragment tag "3" refer to the same tab; if the tab order
        // changes, both values must change together.
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildAt(3).performClick();
        // Lets the tab switch and its fragment transaction run, so the lookup by tag below finds
        // an attached fragment.
        AppWorld.idle();
        UserCenterFragment me = (UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        // Fails here with a plain message rather than clicking a row of a hidden fragment.
        assertTrue(me.isVisible());
        me.getView().findViewById(row).performClick();
        // Runs the click's work so that started() and waitStarted() can see the activity it
        // launched.
        AppWorld.idle();
    }

    /**
     * Checks every sign of a finished logout: the login screen was started with EXTRA_LOGGED_OUT
     * set to true, the home screen is finishing and the SDK holds no current account. It then
     * opens the login screen so the caller can type into it.
     */
    private LoginActivity backOnTheLoginScreen() throws Exception {
        Intent intent = waitStarted(LoginActivity.class);
        assertTrue(intent.getBooleanExtra(AppConstants.EXTRA_LOGGED_OUT, false));
        assertTrue(main.isFinishing());
        assertNull(AppWorld.sdk().xmGetCurAccount());
        return open(intent);
    }

    @Test
    public void eachMeRowOpensItsScreen() throws Exception {
        // Binds a camera to the account before any row is tapped, so the rows run with one device
        // present.
        AppWorld.bindCamera("PWCAM0A1B2C3D4E5F");
        // Each pair is a row id and the activity class that tapping the row must start; every row
        // is tapped from the same home screen in turn.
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
            // The message names the screen, so a failure shows which row opened a screen that
            // finished at once.
            assertFalse(screen + " closed at once", screen.isFinishing());
        }
        // The country row is kept out of the table because it first shows a dialog, and
        // ActivityCountryChoice starts only after that dialog is confirmed.
        tapMeRow(R.id.choise_country);
        confirmDialog();
        assertFalse(open(started(ActivityCountryChoice.class)).isFinishing());
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        tapMeRow(R.id.about);
        ActivityAbout about = open(started(ActivityAbout.class));
        // The expected text matches the app version 1.0, which also appears as "Ver:1.0" in the
        // feedback mail subject.
        assertEquals("Version v1.0", ((TextView) about.findViewById(R.id.about_appname)).getText().toString());
    }

    /** The feedback mail, as a mail reader reads it: subject, text and the log files attached. */
    @Test
    public void feedbackMailCarriesSubjectTextAndLogs() throws Exception {
        tapMeRow(R.id.feedback);
        ActivityProblemFeedback feedback = open(started(ActivityProblemFeedback.class));
        click(feedback, R.id.rl_qustion_type);
        // The question types appear in the latest popup window, not in the activity, so the list
        // is looked up through the application's shadow.
        ListView types = (ListView) shadowOf(AppWorld.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Picks the item at position 2, with id 2, as the question type.
        types.performItemClick(null, 2, 2);
        type(feedback, R.id.problem_describ, "The live view stops after a minute on the Hall camera");
        click(feedback, R.id.problem_btn_send);
        waitToast(R.string.thanks_for_your_proposal);

        // Each sent mail is written as a file in mail-outbox; exactly one file is expected after a
        // single send.
        File[] sent = new File(AppWorld.app().getFilesDir(), "mail-outbox").listFiles();
        assertEquals(1, sent.length);
        // Parses the saved file as a MIME message, using a session built from empty properties.
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new FileInputStream(sent[0]));
        // The subject carries only the first 28 characters of the description ("The live view
        // stops after a mi"), while the body below carries it in full.
        assertEquals("[play] App:Pelrelio Ver:1.0  name:" + account + " subject:The live view stops after a mi", mail.getSubject());
        Multipart parts = (Multipart) mail.getContent();
        // Body part 0 is the plain text of the mail, and it ends with " content:" followed by the
        // whole description.
        String text = (String) parts.getBodyPart(0).getContent();
        assertTrue(text, text.endsWith(" content:The live view stops after a minute on the Hall camera"));
        File db = feedback.getDatabasePath("data.db");
        assertTrue(db.isFile());
        // The last body part is the app database; its bytes must equal data.db on disk.
        BodyPart attached = parts.getBodyPart(parts.getCount() - 1);
        assertEquals("data.db", attached.getFileName());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(db.toPath()), attached.getInputStream().readAllBytes()));
    }

    @Test
    public void changePasswordWhileLoggedInThenLogInWithTheNewOne() throws Exception {
        tapMeRow(R.id.modify_psw);
        ResetPswHaveLoginActivity change = open(started(ResetPswHaveLoginActivity.class));
        // The old password must be the one registered in loggedIn.
        type(change, R.id.et_reset_input_old_psw, "secret1");
        type(change, R.id.et_reset_psw, "secret2");
        type(change, R.id.et_reset_psw_re, "secret2");
        click(change, R.id.btn_reset_mod);
        waitToast(R.string.modify_psw_success);
        // A successful change ends the session, so the test is back on the login screen.
        LoginActivity login = backOnTheLoginScreen();

        // The old password is now refused with incorrect_password, while the new one logs in.
        Screens.logInRefused(login, account, "secret1", R.string.incorrect_password);
        Screens.logIn(login, account, "secret2");
    }

    @Test
    public void logOutBackToTheLoginScreenWithTheAccountFilledIn() throws Exception {
        tapMeRow(R.id.btn_log_out);
        LoginActivity login = backOnTheLoginScreen();
        // After logout the login screen keeps the account name filled in and the password field
        // empty.
        assertEquals(account, ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void deleteTheAccountThenItCannotLogIn() throws Exception {
        tapMeRow(R.id.rl_delete_account);
        Intent intent = started(DeleteAccountExplainActivity.class);
        DeleteAccountExplainActivity explain = open(intent);
        click(explain, R.id.btn_delete_account);
        // The delete needs a confirmed dialog before it reaches the server.
        confirmDialog();
        // The explain screen finishes only once the deletion is done.
        AppWorld.waitFor("account deleted", explain::isFinishing);
        // Hands the explain screen's result back to the home screen for the intent that started
        // it; the home screen reacts to it by logging out.
        returnResult(explain, main, intent);
        LoginActivity login = backOnTheLoginScreen();

        // A deleted account is refused with the_account_is_not_exist, not with a password error.
        Screens.logInRefused(login, account, "secret1", R.string.the_account_is_not_exist);
    }
}
